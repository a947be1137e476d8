// Stand-in for the host framework's JDBC adapters, which cannot be had: only what this project calls.
package com.tellelio.core.jdbc.adapter;

/**
 * The SQL that differs between databases.
 */
public interface IJdbcAdapter {
	String getCountSql(String queryTables, String queryCondition);

	/** Rows startIndex to endIndex, counted from 1. */
	String getPageQuerySql(String queryFields, String queryTables, String queryCondition, String queryOrder,
			int startIndex, int endIndex);

	String getSequenceNumberSql(String sequence);
}
