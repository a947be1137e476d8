// Stand-in for the host framework's JDBC adapters, which cannot be had: the H2 one.
package com.tellelio.core.jdbc.adapter;

import com.tellelio.core.util.StringUtil;

public class H2JdbcAdapter implements IJdbcAdapter {

	public String getCountSql(String queryTables, String queryCondition) {
		return "select count(*) from " + queryTables + where(queryCondition);
	}

	public String getPageQuerySql(String queryFields, String queryTables, String queryCondition, String queryOrder,
			int startIndex, int endIndex) {
		return "select " + queryFields + " from " + queryTables + where(queryCondition)
				+ (StringUtil.hasText(queryOrder) ? " order by " + queryOrder : "") + " limit "
				+ (endIndex - startIndex + 1) + " offset " + (startIndex - 1);
	}

	public String getSequenceNumberSql(String sequence) {
		return "select next value for " + sequence;
	}

	private String where(String queryCondition) {
		return StringUtil.hasText(queryCondition) ? " where " + queryCondition : "";
	}
}
