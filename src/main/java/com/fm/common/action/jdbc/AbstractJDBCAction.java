/*
 * Base for the JDBC actions that load SQL text by name from a shared nested map bean. getSql walks
 * a dotted name through the nested maps. expressSql then expands conditional fragments written as
 * a JSON object inside braces. Each key is a SpEL expression evaluated against the data map, and
 * the fragment stored under it is spliced in only when the expression is true. The text after the
 * closing brace is processed again in the same way.
 */
package com.fm.common.action.jdbc;

import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.log.Trace;
import com.tellelio.core.spel.SpELHandle;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.core.util.StringUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public abstract class AbstractJDBCAction extends com.tellelio.core.flow.action.jdbc.AbstractJDBCAction {
	@Autowired
	@Qualifier(value = "spelHandle")
	private SpELHandle spelHandle;
	
	protected Map<String, Object> sqlMap;

	/**
	 * @return the sqlMap
	 */
	public Map<String, Object> getSqlMap() {
		// The map is fetched once from the Spring context on first use, unless a map was already
		// supplied through the setter.
		if (sqlMap == null) {
			sqlMap = (Map<String, Object>) SpringContextsUtil.getBean("sqlMap");
		}
		return sqlMap;
	}

	/**
	 * @param sqlMap the sqlMap to set
	 */
	public void setSqlMap(Map<String, Object> sqlMap) {
		this.sqlMap = sqlMap;
	}

	/**
	 * 通过sql名称获取sqlMap中对应的sql语句，名称中的点号表示逐级查找
	 * 
	 * @param flag
	 *            是否必须获取到sql，false时获取不到会返回空sql
	 * @throws ActionException
	 */
	@SuppressWarnings("unchecked")
	protected String getSql(String sqlName, DataMap dataMap, boolean flag) throws ActionException {
		String sql = "";
		// A dotted name such as user.query first looks up the map under user, then the string
		// under query. A missing intermediate node sets temp to null and ends the walk, leaving
		// sql empty.
		if (sqlName.indexOf(".") == -1) {
			sql = (String) getSqlMap().get(sqlName);
		} else {
			String[] names = sqlName.split("\\.");
			Map temp = getSqlMap();
			for (int i = 0; i < names.length; i++) {
				String name = names[i];
				if (temp == null) {
					break;
				}
				if (i < names.length - 1) {
					temp = (Map) temp.get(name);
				} else {
					sql = (String) temp.get(name);
				}
			}
		}
		// A missing node and an empty value are treated the same. With flag false, an empty string
		// is returned without any expression processing.
		if (StringUtil.hasText(sql)) {
			// sql表达式处理
			sql = expressSql(sql, dataMap);
			Trace.log("ACTION", 0, "find sql is :{}", sql);
		} else {
			if (flag) {
				throw new ActionException("sql未找到：" + sqlName);
			}
			// 为null(节点不存在时)返回空sql或者为空字符串（节点存在但是无值时）返回空sql
			return "";
		}
		return sql;
	}
	
	/**
	 * sql表达式处理
	 */
	@SuppressWarnings("deprecation")
	private String expressSql(String sql, DataMap dataMap) {
		// Only the first opening and the first closing brace are used here. For example, with
		// prefix, a block and a tail, the prefix is copied, the fragments whose keys evaluate true
		// are appended, and the tail is expanded again.
		if(sql.indexOf("{") != -1 && sql.indexOf("}") != -1) {
			StringBuffer sqlSb = new StringBuffer();
			int startIndex = sql.indexOf("{");
			int endIndex = sql.indexOf("}");
			sqlSb.append(sql.substring(0, startIndex));
			
			String sqlObject = sql.substring(startIndex, endIndex + 1);
			// Tabs and line breaks become spaces before parsing, so fragments written over several
			// lines still form valid JSON strings.
			sqlObject = sqlObject.replaceAll("[\\t\\n\\r]", " ");
			
			JSONObject jsonObject = new JSONObject(sqlObject);
			
			Iterator<String> keys = jsonObject.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				boolean result = spelHandle.parseExpression(key, dataMap);
				if(result) {
					sqlSb.append(jsonObject.get(key));
				}
			}
			
			String endSql = sql.substring(endIndex + 1);
			// The recursion handles each later block in turn. It ends when the remaining text has
			// no brace pair.
			sqlSb.append(expressSql(endSql, dataMap));
			
			return sqlSb.toString();
		} else {
			return sql;
		}
	}
}
