/*
 * Checks that the seqFormatUtil bean gives the next value of a database sequence as text when
 * called with a database and a sequence name, and refuses a call with a single argument.
 */
package com.fm.common.gateway.util;

import static org.junit.Assert.assertEquals;
import static support.WebApp.bean;

import com.tellelio.gateway.exception.GatewayBusinessException;

import org.junit.Test;

public class SeqFormatUtilTest {

	/**
	 * Two calls give consecutive values; the one-argument call at the end must throw the expected
	 * GatewayBusinessException.
	 */
	@Test(expected = GatewayBusinessException.class)
	public void nextValueOfTheSequenceAsTextOnlyForTwoArguments() throws Exception {
		IFormatUtil seq = bean("seqFormatUtil");
		long first = Long.parseLong(seq.format("mainDB", "seq_trans"));
		assertEquals(String.valueOf(first + 1), seq.format("mainDB", "seq_trans"));
		seq.format("mainDB");
	}
}
