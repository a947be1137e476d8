// Stand-in for the host framework's field validators, which cannot be had: only what this project calls.
package com.tellelio.core.validation;

/**
 * A field validator: the host calls validate(attribute, input, desc) for a request field.
 */
public abstract class IFPAbstractValidation {

	public abstract boolean validate(String attribute, Object input, String desc) throws Exception;
}
