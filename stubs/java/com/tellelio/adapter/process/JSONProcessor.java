// Stand-in for the host framework's request processors, which cannot be had: only what this project calls.
package com.tellelio.adapter.process;

/**
 * JSON replies: a map written as a JSON object.
 */
public class JSONProcessor extends KValueProcessor {
}
