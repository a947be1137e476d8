/*
 * Runs a query meant to return one row and copies that row's columns into the context data map,
 * using the names and types parsed from outputFields. The SQL is either inline or, when it starts
 * with #, loaded by name through getSql and expanded. Returns the number of rows the query
 * produced. The caller can therefore tell 0 rows from more than 1, even though only the first row
 * is copied.
 */
package com.fm.common.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.exception.FillResultException;
import com.tellelio.core.exception.JdbcException;
import com.tellelio.core.log.Trace;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * 单条记录查询动作，结果填入DataMap<br>
 * 
 */
public class SJTQueryOneAction extends AbstractJDBCAction {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int execute(final BlogicContext context, final DataMap confMap) throws BaseException {

		final DataMap dataMap = (DataMap) context.getDataMap();
		String dataSource = confMap.getElementValue("dataSource");
		int recordNum = 0;
		try {
			// 1 参数解析
			String querySql = confMap.getElementValue("querySql");
			// Loading by name passes flag true, so an unknown name throws instead of running empty
			// SQL.
			if (querySql.startsWith("#")) {
				String sqlName = querySql.substring(1);
				querySql = super.getSql(sqlName, dataMap, true);
			}
			final String outputFields = confMap.getElementValue("outputFields"); // 输出字段列表
			
			// Parameters are extracted after the named SQL has been expanded, so placeholders
			// inside spliced fragments are bound too.
			Object[] rstObject = getSqlParamValueListAndSql(querySql, dataMap);
			querySql = (String) rstObject[0];
			@SuppressWarnings("unchecked")
			List<String> inputList = (List<String>) rstObject[1];
			Trace.log("JDBC", 1, "querySQL: {}, input: {}", querySql, inputList);

			// 4 构造查询结果输出字段名称列表及其字段类型
			rstObject = getFieldListAndType(outputFields);
			// Slot 0 holds the output field names and slot 1 their type codes, and the fill helper
			// uses them to write each column.
			final List<String> outputList = (List<String>) rstObject[0];
			final char[] fieldTypes = (char[]) rstObject[1];				
			Trace.log("JDBC", 0, "outputList: {}, fieldTypes: {}", outputList, Arrays.toString(fieldTypes));

			// 5 数据库查询
			List<String> countList = this.getDataSourceHandle().querySQL(dataSource, querySql, inputList.toArray(),
					new RowMapper<String>() {
						@Override
						public String mapRow(ResultSet rs, int rowNum) throws SQLException {
							// Only row 0 is copied. Later rows are logged at a higher level and
							// counted, but the values already written stay in place.
							if (rowNum > 0) {
								Trace.log("JDBC", 3, "resultSet more than 1 rows!");
								return 0 + "";
							}
							try {
								fillResultIntoDataMap(dataSource, rs, dataMap, fieldTypes, outputList);
								return 0 + "";
							} catch (Exception e) {
								throw new FillResultException(e);
							}
						}
					});

			// For example, a query returning 3 rows yields 3 here, although only the first row's
			// values were written.
			recordNum = countList.size();
		} catch (Exception e) {
			
			// 抛出SQL访问异常
			throw new JdbcException(e);
			
		}

		return recordNum;
	}

}
