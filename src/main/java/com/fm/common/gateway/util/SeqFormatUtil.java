/*
 * Formatter that draws the next value of a database sequence, for use as a request serial number.
 */
package com.fm.common.gateway.util;

import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.jdbc.GetSequenceNumberAction;
import com.tellelio.gateway.exception.GatewayBusinessException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 
 * @description:请求流水号
 */
@Component("seqFormatUtil")
public class SeqFormatUtil implements IFormatUtil {

	@Autowired
	@Qualifier("getSequenceNumberAction")
	private  GetSequenceNumberAction getSequenceNumberAction;

	@Override
	public String format(String... param) throws BaseException {
		
		// Exactly two arguments are required, the data source name and then the sequence name; any
		// other count fails before any database access.
		if(param.length!=2) {
			throw new GatewayBusinessException("报文组装格式化序列号字段入参有误");
		}
		String dataSource = String.valueOf(param[0]);
		String sequence = String.valueOf(param[1]);
		// The data source's adapter builds the sequence SQL for that database, and the same data
		// source's template runs it; the query must yield exactly one value, which is returned as
		// a string.
		String sql = getSequenceNumberAction.getJdbcAdapter(dataSource).getSequenceNumberSql(sequence);
		JdbcTemplate jdbcTemplate = getSequenceNumberAction.getJdbcTemplate(dataSource);
		return jdbcTemplate.queryForObject(sql, String.class);
	}

}
