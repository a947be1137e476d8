// Stand-in for the host framework's JDBC actions, which cannot be had: only what this project calls.
package com.tellelio.core.flow.action.jdbc;

import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.jdbc.DataSourceHandle;
import com.tellelio.core.jdbc.adapter.IJdbcAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * SQL steps: "#name" in SQL stands for the value of a data field and becomes a parameter.
 */
public abstract class AbstractJDBCAction extends AbstractAction {
	private static final Pattern FIELD = Pattern.compile("#([A-Za-z0-9_]+)");

	@Autowired
	private DataSourceHandle dataSourceHandle;

	/** {sql with "?" for each #name, the values in order, their types}. */
	public Object[] getSqlParamValueListAndSql(String sql, DataMap dataMap) {
		List<String> values = new ArrayList<String>();
		List<Character> types = new ArrayList<Character>();
		Matcher matcher = FIELD.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			values.add(dataMap.getElementValue(matcher.group(1)));
			types.add('S');
			matcher.appendReplacement(sb, "?");
		}
		matcher.appendTail(sb);
		return new Object[] { sb.toString(), values, types };
	}

	/** {output field names, their types}: a field is written "name" or "name:type". */
	public Object[] getFieldListAndType(String outputFields) {
		List<String> names = getFieldList(outputFields);
		char[] types = new char[names.size()];
		for (int i = 0; i < names.size(); i++) {
			String[] parts = names.get(i).split(":");
			names.set(i, parts[0]);
			types[i] = parts.length > 1 ? parts[1].charAt(0) : 'S';
		}
		return new Object[] { names, types };
	}

	/** The columns of the current row, in order, into the named fields. */
	public void fillResultIntoDataMap(String dataSource, ResultSet rs, DataMap dataMap, char[] fieldTypes,
			List<String> outputList) throws SQLException {
		for (int i = 0; i < outputList.size(); i++) {
			dataMap.setElementValue(outputList.get(i), rs.getString(i + 1));
		}
	}

	/** The current row as a new row of the list. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void fillResultIntoDataList(String dataSource, ResultSet rs, DataList dataList, char[] fieldTypes,
			List<String> outputList) throws SQLException {
		DataMap row = dataList.createSubDataMap();
		fillResultIntoDataMap(dataSource, rs, row, fieldTypes, outputList);
		dataList.add(row);
	}

	public DataSourceHandle getDataSourceHandle() {
		return dataSourceHandle;
	}

	public IJdbcAdapter getJdbcAdapter(String dataSource) {
		return dataSourceHandle.getJdbcAdapter(dataSource);
	}

	public JdbcTemplate getJdbcTemplate(String dataSource) {
		return dataSourceHandle.getJdbcTemplate(dataSource);
	}
}
