// Stand-in for the host framework's JDBC actions, which cannot be had: only what this project calls.
package com.tellelio.core.flow.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;

/**
 * The next value of the sequence sequenceName into outputField.
 */
public class GetSequenceNumberAction extends AbstractJDBCAction {

	public int execute(BlogicContext context, DataMap confMap) throws BaseException {
		String dataSource = confMap.getElementValue("dataSource");
		String sql = getJdbcAdapter(dataSource).getSequenceNumberSql(confMap.getElementValue("sequenceName"));
		((DataMap) context.getDataMap()).setElementValue(confMap.getElementValue("outputField"),
				getJdbcTemplate(dataSource).queryForObject(sql, String.class));
		return 0;
	}
}
