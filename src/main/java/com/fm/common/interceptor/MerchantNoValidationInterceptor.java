/*
 * Checks a request's merchant number against active customer rows in the configured data source,
 * and caches each confirmed number in a static list so later requests skip the query. A request
 * with no merchant number passes unchecked. An unknown number stops the request with error 001203.
 */
package com.fm.common.interceptor;

import com.tellelio.core.context.ClogicContext;
import com.tellelio.core.context.IContext;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.exception.InterceptorException;
import com.tellelio.core.jdbc.DataSourceHandle;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.StringUtil;
import com.tellelio.web.interceptor.IFPInterceptorAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

@Component
public class MerchantNoValidationInterceptor extends IFPInterceptorAdapter{
	@Autowired
    private DataSourceHandle dataSourceHandle;
	@Value("${dataSourceName:mainDB}")
	private String dataSourceName;
	/**
	 * A number passes only if its row has a cust_type other than '00' and a cust_state of '1'.
	 */
	private String querySql = "select cust_no from tb_cust where cust_no=? and cust_type!='00' and cust_state='1'";
	
    /**
     * Shared by all instances and requests, synchronized, and grows without bound; a merchant
     * number once found is never checked against the database again.
     */
    private static List<String> merchantNoList = Collections.synchronizedList(new ArrayList<String>());
	
    @Override
    public void preHandle(IContext context) throws BaseException {
    	ClogicContext clContext = (ClogicContext)context;

		// A blank or absent merchant_no ends the check at once, so the field is optional for each
		// request.
		if(!StringUtil.hasText(clContext.getValue("merchant_no"))) {
			return;
		}
		
		String merchant_no = String.valueOf(clContext.getValue("merchant_no"));
		// Only numbers that passed the query are ever added, so a rejected number is queried again
		// on every request that carries it.
		if(!merchantNoList.contains(merchant_no)) {
			List<String> inputList = new ArrayList<String>();
			inputList.add(merchant_no);
			
			// The mapper returns each row's index as text, because only the row count matters. One
			// matching row gives ["0"], which has size 1, so the number passes.
			List<String> countList = dataSourceHandle.querySQL(dataSourceName, querySql, inputList.toArray(), new  RowMapper<String>(){
				public String mapRow(ResultSet rs, int rowNum) throws SQLException {
					return String.valueOf(rowNum);
				}
			});
			// No rows means the number is missing or fails the type or state filter. The number is
			// logged and the request is rejected.
			if(countList.size()<=0) {
				Trace.log("INTERCEPTOR", 3, "[{}]商户号不存在！", new Object[]{merchant_no});
				throw new InterceptorException("001203","商户号不存在");
			}else {
				Trace.log("INTERCEPTOR", 1, "缓存商户号[{}]", new Object[]{merchant_no});
				merchantNoList.add(merchant_no);
			}
		}
    }
}
