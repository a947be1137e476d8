// Stand-in for the host framework's data model, which cannot be had: only what this project calls.
package com.tellelio.core.data;

/**
 * A named element of the data model: a field, a map or a list.
 */
public interface DataElement {
	String getName();
}
