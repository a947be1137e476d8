/*
 * Runs a paged query and appends the rows of one page to a list already present in the data map.
 * The query parts come either from four nested sqlMap entries under a # name or straight from the
 * configuration. The data source's JDBC adapter first builds a count query; the total is
 * optionally stored, and then the page query is run. Returns the number of rows fetched for the
 * page, or 0 when there is nothing to fetch.
 */
package com.fm.common.action.jdbc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.exception.FillResultException;
import com.tellelio.core.exception.JdbcException;
import com.tellelio.core.jdbc.adapter.IJdbcAdapter;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.RowMapper;

/**
 * 数据库分页查询动作
 * 
 */
@Lazy(value = true)
public class SJTQueryMultPageAction extends AbstractJDBCAction {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int execute(BlogicContext context, DataMap confMap) throws BaseException {

		DataMap dataMap = (DataMap) context.getDataMap();
		String dataSource = confMap.getElementValue("dataSource");
		int recordNum = 0;
		try {
				
			// 1 参数解析
			String sqlName = confMap.getElementValue("sqlName"); // sql名称
			String queryFields = ""; // 查询字段列表
			String queryTables = ""; // 查询表名
			String queryCondition = ""; // 查询条件
			String queryOrder = ""; // 排序条件
			// Fields and tables must exist, while the condition and order may be absent and then
			// come back as empty strings.
			if (StringUtil.hasText(sqlName) && sqlName.startsWith("#")) {
				queryFields = super.getSql(sqlName.substring(1) + ".queryFields", dataMap, true);
				queryTables = super.getSql(sqlName.substring(1) + ".queryTables", dataMap, true);
				queryCondition = super.getSql(sqlName.substring(1) + ".queryCondition", dataMap, false);
				queryOrder = super.getSql(sqlName.substring(1) + ".queryOrder", dataMap, false);
			} else {
				queryFields = confMap.getElementValue("queryFields"); // 查询字段列表
				queryTables = confMap.getElementValue("queryTables"); // 查询表名
				queryCondition = confMap.getElementValue("queryCondition"); // 查询条件
				queryOrder = confMap.getElementValue("queryOrder"); // 排序条件
			}
			String pageNo = confMap.getElementValue("pageNo"); // 页码
			String pageSize = confMap.getElementValue("pageSize"); // 页长
			String totalSize = confMap.getElementValue("totalSize"); // 总记录数
			String listName = confMap.getElementValue("listName"); // 输出列表名称
			String outputFields = confMap.getElementValue("outputFields"); // 输出字段名称

			// 2 参数处理(从DataMap根据名称取得)
			// (1) 析取查询条件
			if (queryCondition.startsWith("#")) {
				// A condition starting with # names a data map element that holds the condition
				// text.
				queryCondition = dataMap.getElementValue(queryCondition.substring(1));
			}
			// (2) 页索引范围计算
			String pageNoValue = dataMap.getElementValue(pageNo);
			// pageNo and pageSize are data map element names, and an empty value falls back to
			// that element's default. A non-numeric value fails to parse and is wrapped as a
			// JdbcException.
			pageNoValue = (StringUtils.isEmpty(pageNoValue)) ? dataMap.getElementDefaultValue(pageNo) : pageNoValue;
			String pageSizeValue = dataMap.getElementValue(pageSize);
			pageSizeValue = (StringUtils.isEmpty(pageSizeValue)) ? dataMap.getElementDefaultValue(pageSize)
					: pageSizeValue;
			int pNo = Integer.parseInt(pageNoValue);
			int pSize = Integer.parseInt(pageSizeValue);
			// The page is a 1-based, inclusive row range: page 3 with size 10 covers rows 21 to
			// 30.
			final int startIndex = (pNo - 1) * pSize + 1;
			final int endIndex = (pNo) * pSize;

			// 3 数据库查询数量
			IJdbcAdapter jdbcAdapter = this.getJdbcAdapter(dataSource);

			// (1) 构造查询语句
			String countSql = jdbcAdapter.getCountSql(queryTables, queryCondition);
			// Parameters are extracted after the adapter has built the SQL, so placeholders in the
			// condition are bound to values as well.
			Object[] rstObject = getSqlParamValueListAndSql(countSql, dataMap);
			countSql = (String) rstObject[0];
			@SuppressWarnings("unchecked")
			List<String> inputList = (List<String>) rstObject[1];

			Trace.log("JDBC", 1, "countSQL: {}, inputList: {}", countSql, inputList);

			// (2) 执行查询
			int tSize = this.getDataSourceHandle().queryCountSQL(dataSource, countSql, inputList.toArray());
			// The total is written before either early return, so the caller still receives the
			// count when the page turns out empty.
			if (StringUtil.hasText(totalSize)) {
				dataMap.setElementValue(totalSize, String.valueOf(tSize));
			}

			if (tSize <= 0) {
				return recordNum;
			}
			
			// (3) 判断
			if (startIndex > tSize) {
				// A page past the end fetches nothing: with 25 rows, page 4 of size 10 starts at
				// 31, so 0 is returned.
				return 0;
			}

			// 4 数据库查询
			// (1) 构建查询语句
			String querySql = jdbcAdapter.getPageQuerySql(queryFields, queryTables, queryCondition, queryOrder,
					startIndex, endIndex);
			rstObject = getSqlParamValueListAndSql(querySql, dataMap);
			querySql = (String) rstObject[0];
			inputList = (List<String>) rstObject[1];
						
			Trace.log("JDBC", 1, "querySQL: {}, input: {}", querySql, inputList);

			// (2) 构造输出列表及其字段类型
			rstObject = getFieldListAndType(outputFields);
			final List<String> outputList = (List<String>) rstObject[0];
			final char[] fieldTypes = (char[]) rstObject[1];
			Trace.log("JDBC", 0, "outputList: {}, fieldTypes: {}", outputList,
					Arrays.toString(fieldTypes));
			
			// The list is taken from the data map as it is and is not created here; rows are
			// appended to whatever it already holds.
			final DataList dataList = (DataList) dataMap.get(listName);

			// (3) 执行查询
			List<String> countList = this.getDataSourceHandle().querySQL(dataSource, querySql, inputList.toArray(),
					new RowMapper<String>() {
						@Override
						public String mapRow(ResultSet rs, int rowNum) throws SQLException {
							try {
								// Each row is added to the shared list by the inherited fill
								// helper. The mapper returns only a marker, so the size of the
								// result equals the number of rows on the page.
								fillResultIntoDataList(dataSource, rs,dataList, fieldTypes, outputList);
								return "0";
							} catch (Exception e) {
								throw new FillResultException(e);
							}
						}
					});

			// This value is the number of rows on the page, not the total stored above.
			recordNum = countList.size();
		} catch (Exception e) {
			
			// 抛出SQL访问异常
			throw new JdbcException(e);
			
		}
		return recordNum;
	}

}
