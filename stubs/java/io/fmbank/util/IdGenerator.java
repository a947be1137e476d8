// Stand-in for the bank's id library, which cannot be had: unique, increasing ids.
package io.fmbank.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids from the clock in microseconds, each larger than the last one given.
 */
public class IdGenerator {
	private final AtomicLong last = new AtomicLong();

	public long nextId() {
		long now = System.currentTimeMillis() * 1000;
		return last.updateAndGet(previous -> Math.max(previous + 1, now));
	}
}
