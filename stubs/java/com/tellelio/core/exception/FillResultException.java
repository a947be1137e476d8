// Stand-in for the host framework's exceptions, which cannot be had: only what this project calls.
package com.tellelio.core.exception;

/**
 * Thrown from a row mapper when a result cannot be filled into the data map.
 */
public class FillResultException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FillResultException(Throwable cause) {
		super(cause);
	}
}
