// Stand-in for the host framework's SpEL handle, which cannot be had: it hands on to Spring's SpEL.
package com.tellelio.core.spel;

import com.tellelio.core.data.DataElement;
import com.tellelio.core.data.DataField;
import com.tellelio.core.data.DataMap;

import java.util.Map;

import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * Evaluates a condition with the fields of a data map as "#name" variables.
 */
public class SpELHandle {
	private final SpelExpressionParser parser = new SpelExpressionParser();
	private SpELFunction spelFunction;

	public boolean parseExpression(String expression, DataMap dataMap) {
		StandardEvaluationContext context = new StandardEvaluationContext(spelFunction);
		for (Map.Entry<String, DataElement> entry : dataMap.entrySet()) {
			Object value = entry.getValue();
			context.setVariable(entry.getKey(), value instanceof DataField ? ((DataField) value).getValue() : value);
		}
		return Boolean.TRUE.equals(parser.parseExpression(expression).getValue(context, Boolean.class));
	}

	public void setSpelFunction(SpELFunction spelFunction) {
		this.spelFunction = spelFunction;
	}
}
