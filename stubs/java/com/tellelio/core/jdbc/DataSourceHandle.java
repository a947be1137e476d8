// Stand-in for the host framework's data source handle, which cannot be had: it hands on to Spring's JdbcTemplate.
package com.tellelio.core.jdbc;

import com.tellelio.core.jdbc.adapter.IJdbcAdapter;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * SQL on the data sources named in the wiring; a blank name means "mainDB".
 */
public class DataSourceHandle {
	private Map<String, DataSource> dataSources;
	private IJdbcAdapter jdbcAdapter;

	public JdbcTemplate getJdbcTemplate(String dataSource) {
		return new JdbcTemplate(dataSources.get(dataSource == null || dataSource.isEmpty() ? "mainDB" : dataSource));
	}

	public IJdbcAdapter getJdbcAdapter(String dataSource) {
		return jdbcAdapter;
	}

	public int excuteSQL(String dataSource, String sql, List<String> inputList, List<Character> typeList) {
		return getJdbcTemplate(dataSource).update(sql, inputList.toArray());
	}

	public int excuteSQL(String dataSource, String sql) {
		return getJdbcTemplate(dataSource).update(sql);
	}

	public int queryCountSQL(String dataSource, String sql, Object[] args) {
		return getJdbcTemplate(dataSource).queryForObject(sql, Integer.class, args);
	}

	public <T> List<T> querySQL(String dataSource, String sql, Object[] args, RowMapper<T> rowMapper) {
		return getJdbcTemplate(dataSource).query(sql, rowMapper, args);
	}

	public void setDataSources(Map<String, DataSource> dataSources) {
		this.dataSources = dataSources;
	}

	public void setJdbcAdapter(IJdbcAdapter jdbcAdapter) {
		this.jdbcAdapter = jdbcAdapter;
	}
}
