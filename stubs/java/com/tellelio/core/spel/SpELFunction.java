// Stand-in for the host framework's SpEL functions, which cannot be had: the root object that
// expressions call their functions on; the program's own functions extend it.
package com.tellelio.core.spel;

public class SpELFunction {
}
