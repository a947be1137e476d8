/*
 * Runs a single update statement and returns the number of rows it changed. The SQL is either
 * given inline or, when it starts with #, loaded by name through getSql. Parameters are then
 * extracted with the inherited helper, and any dangling comma at the end of an UPDATE's SET list
 * is removed before execution. All failures are wrapped in a JdbcException.
 */
package com.fm.common.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.exception.JdbcException;
import com.tellelio.core.log.Trace;

import java.util.List;

public class SJTExecuteOneAction extends AbstractJDBCAction {

	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {

		DataMap dataMap = (DataMap) context.getDataMap();
		String dataSource = confMap.getElementValue("dataSource");
		int changeRecord = 0;

		try {
			String execSql = confMap.getElementValue("execSql");
			// Loading by name passes flag true, so an unknown name throws instead of running empty
			// SQL.
			if (execSql.startsWith("#")) {
				String sqlName = execSql.substring(1);
				execSql = super.getSql(sqlName, dataMap, true);
			}
			// The helper returns the SQL in slot 0, the parameter values in slot 1 and their type
			// codes in slot 2.
			Object[] rstObject = getSqlParamValueListAndSql(execSql, dataMap);
			execSql = handleSql((String) rstObject[0]);

			@SuppressWarnings("unchecked")
			List<String> inputList = (List<String>) rstObject[1];
			Trace.log("ACTION", 1, "executeSQL: {}, input: {}", execSql, inputList);
			
			@SuppressWarnings("unchecked")
            List<Character> typeList = (List<Character>) rstObject[2];

			// 1 执行SQL更新数据库
			if (inputList.size() > 0) {
				// Statements without placeholders use the overload that takes no parameter or type
				// lists.
				changeRecord = this.getDataSourceHandle().excuteSQL(dataSource, execSql, inputList, typeList);
			} else {
				changeRecord = this.getDataSourceHandle().excuteSQL(dataSource, execSql);
			}
		} catch (Exception e) {
			
			// 抛出SQL访问异常
			throw new JdbcException(e);
			
		}

		return changeRecord;
	}
	
	/**
	 * 去掉update语句set部分末尾多余的逗号
	 */
	private String handleSql(String execSql) {
		// Tabs and line breaks count as spaces around set and where; positions stay the same.
		String sql = execSql.toLowerCase().replaceAll("\\s", " ");
		// Positions are found in a lowercased copy and then used to cut the original text, so
		// keywords match in any letter case. For example, UPDATE t SET a=?, b=?, WHERE id=? has
		// the SET part cut to SET a=?, b=? and becomes UPDATE t SET a=?, b=? followed by the WHERE
		// clause.
		if(sql.startsWith("update")) {
			int setIndex = sql.indexOf(" set ");
			int whereIndex = sql.indexOf(" where ");
			
			String whereSql = "";
			String fieldSql = "";
			
			if(whereIndex != -1) {
				whereSql = execSql.substring(whereIndex);
				fieldSql = execSql.substring(setIndex, whereIndex);
			} else {
				fieldSql = execSql.substring(setIndex);
			}
			
			// The SET part is trimmed only when it ends in a comma; otherwise it is kept as cut.
			if(fieldSql.trim().endsWith(",")) {
				fieldSql = fieldSql.trim();
				fieldSql = fieldSql.substring(0, fieldSql.length() - 1);
			}
			
			// Extra spaces are added around the SET part, so the keywords stay separated after
			// trimming.
			StringBuffer sqlBf = new StringBuffer(execSql.substring(0, setIndex));
			sqlBf.append(" ");
			sqlBf.append(fieldSql);
			sqlBf.append(" ");
			sqlBf.append(whereSql);
			
			return sqlBf.toString();
		}
		
		return execSql;
	}
	
}
