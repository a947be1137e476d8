/*
 * Adds a SpEL-callable helper that compares two values as decimals built from their string form,
 * returning -1, 0 or 1; scale is ignored, so 1.0 and 1 compare equal.
 */
package com.fm.common.function;

import com.tellelio.core.spel.SpELFunction;

import java.math.BigDecimal;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("fmSpelFunction")
@Scope("prototype")
public class FmSpELFunction extends SpELFunction {
	
	/**
	 * 比较两个BigDecimal 返回0:相等 1:前面大于后面 -1:前面小于后面
	 * @param objStart
	 * @param objEnd
	 * @return
	 */
	public int compareBigDecimal(Object objStart, Object objEnd){
		BigDecimal start = new BigDecimal(String.valueOf(objStart));
		BigDecimal end = new BigDecimal(String.valueOf(objEnd));
		return start.compareTo(end);
	}
}
