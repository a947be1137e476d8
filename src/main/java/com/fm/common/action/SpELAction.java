/*
 * Evaluates a configured Spring Expression Language expression and stores its string result in a
 * data field. Each "#name" token in the expression is first bound as a SpEL variable from the data
 * field of that name. Custom functions are reachable through the injected SpELFunction bean, which
 * is the evaluation root object.
 */
package com.fm.common.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataElement;
import com.tellelio.core.data.DataField;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.log.Trace;
import com.tellelio.core.spel.SpELFunction;
import com.tellelio.core.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * <p>
 * Description:SpEL组件，执行spel表达式
 * 
 */
@Component("spELAction")
@Lazy(true)
public class SpELAction extends AbstractAction {

	//spel表达式解析器
	private ExpressionParser parser = new SpelExpressionParser();
	
	//spel自定义函数类
	@Autowired
    @Qualifier("spelFunction")
    private SpELFunction spelFunction;
	
	//数据域来源查询
	private Pattern p = Pattern.compile("#[A-Za-z0-9_]+");

	/**
	 * <p>
	 * Description:SpEL Action入口函数
	 * 
	 */
	@Override
	public int execute(BlogicContext context, DataMap confMap)
			throws BaseException {

		DataMap dataMap = (DataMap) context.getDataMap();

		//spel表达式
		String expression = confMap.getElementValue("expression");

		//输出字段
		String outputField = confMap.getElementValue("outputField");

		if (!StringUtils.hasText(expression)) {
			throw new ActionException("表达式定义为null");
		}

		if (!StringUtils.hasText(outputField)) {
			throw new ActionException("输出字段定义为null");
		}

		try {

		    // A fresh context per call keeps variables from one execution out of the next. Using
		    // spelFunction as root lets the expression call its methods without a prefix.
		    StandardEvaluationContext evaluationContext = new StandardEvaluationContext(this.spelFunction);

			Matcher matcher = p.matcher(expression);
			
			while (matcher.find()) {

				// The key excludes the "#", matching SpEL's own "#name" variable syntax, so the
				// expression text is used unchanged.
				String key = expression.substring(matcher.start(0) + 1, matcher.end(0));

				DataElement dataElement = dataMap.get(key);
								
				if (dataElement instanceof DataField) {
				    // Field values are bound as strings. A blank or null value becomes "0", so
				    // numeric expressions still see a value.
				    if(StringUtil.hasText(((DataField) dataElement).getValue())){
				        evaluationContext.setVariable(key, ((DataField) dataElement).getValue());
				    }else{
				        evaluationContext.setVariable(key, "0");
				    }
					
				} else {
					// Non-DataField elements are bound as the element object itself. For a key
					// with no entry, this is whatever dataMap.get returns.
					evaluationContext.setVariable(key, dataElement);
				}

			}

			// The expression is parsed on every call. Its result goes through String.valueOf, so a
			// null result is stored as "null".
			dataMap.put(outputField,
					String.valueOf(parser.parseExpression(expression).getValue(evaluationContext)));
			
			return 0;
		} catch (Exception e) {
			Trace.log("ACTION", 3, "表达式执行异常:[{}]", new Object[]{expression, e});
			// Parse and evaluation errors are logged with the expression text, then rethrown
			// wrapped in an ActionException.
			throw new ActionException(e);
		}

	}

    /**
     * @return the spelFunction
     */
    public SpELFunction getSpelFunction() {
        return spelFunction;
    }

    /**
     * @param spelFunction the spelFunction to set
     */
    public void setSpelFunction(SpELFunction spelFunction) {
        this.spelFunction = spelFunction;
    }

}
