/*
 * Assigns values to data fields from a list of templates. Field names and value templates are
 * parallel lists split on the inherited separator. In each template, every "#name" token is
 * replaced with the current text of data field "name", and the result is stored in the field at
 * the same index. Pairs are processed in order, so a later template sees fields assigned by
 * earlier ones.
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
import com.tellelio.core.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 *<p>Description: 为数据域赋值
 */
@Component("fmSetFieldValueAction")
@Lazy(true)
public class SetFieldValueAction extends AbstractAction {
    
    /**
     * A token is "#" followed by one or more letters, digits or underscores. The compiled pattern
     * is shared across calls, and each call makes its own Matcher.
     */
    private Pattern p = Pattern.compile("#[A-Za-z0-9_]+");
    
    @Override
    public int execute(BlogicContext context, DataMap confMap) throws BaseException {
        
        DataMap dataMap = (DataMap)context.getDataMap();
        
        //取出数据域列表字串
        String fieldName = confMap.getElementValue("fieldName");
        // Both lists must have text, and the split counts must match, before any field is written.
        if(!StringUtils.hasText(fieldName)){
            throw new ActionException("数据域列表为null");
        }
        
        //取出值列表字串
        String fieldValue = confMap.getElementValue("fieldValue");
        if(!StringUtils.hasText(fieldValue)){
            throw new ActionException("值列表为null");
        }
        
        //将数据域列表字串分割成数组对象
        String[] fieldNames = fieldName.split(getFieldSeperatorRegex());
        
        //将值列表字串分割成数组对象
        String[] fieldValues = fieldValue.split(getFieldSeperatorRegex());
        
        if(fieldNames.length != fieldValues.length){
            throw new ActionException("数据域列表与值列表个数对不上");
        }
        
        //暂存表达式字串
        String expression = "";
        
        try{
            
            for(int i=0; i<fieldNames.length; i++){
                
                expression = fieldValues[i];
                
                // The matcher scans the original template while replacements go into the separate
                // value copy. Inserted field text is therefore never scanned for further tokens.
                Matcher matcher = p.matcher(expression);
                
                String value = fieldValues[i]; //值
                
                // Example: template "#a-#b" with a="1" and b="2" yields "1-2". When a token
                // repeats, the first match replaces every occurrence, and later matches find
                // nothing left to replace.
                while(matcher.find()){
                    
                    String key = expression.substring(matcher.start(0)+1, matcher.end(0));
                    
                    DataElement dataElement = dataMap.get(key);
                    
                    //目前只支持DataField的变量替换
                    if(dataElement instanceof DataField){
                        
                        // Only whole tokens are replaced, so "#ab" leaves "#abc" alone.
                        key = Pattern.quote("#"+key) + "(?![A-Za-z0-9_])";
                        //保证数据域字段值不为null
                        if(StringUtil.hasText(((DataField)dataElement).getValue())){
                            // quoteReplacement keeps "$" and "\\" in the field text literal
                            // instead of treating them as group references.
                            value = value.replaceAll(key, Matcher.quoteReplacement(((DataField)dataElement).getValue()));
                        
                        }else{
                            // A field that is present but blank or null removes the token, so
                            // "#a-x" with empty a becomes "-x".
                            value = value.replaceAll(key, "");
                        }
                        
                    }else{
                        // When a key is absent or not a DataField, the token is left in the value
                        // unchanged.
                        Trace.log("ACTION", 3, "数据域来源数据类型异常:[{}]，期望类型为DataField", new Object[]{key});
                    }
                }
                
                //赋值
                dataMap.setElementValue(fieldNames[i], value);
                
            }
            
            return 0;
            
        }catch(Exception e){
            Trace.log("ACTION", 3, "执行赋值组件异常:[{}]", new Object[]{expression, e});
            // Assignments made for earlier indexes before the failure remain in the data map.
            throw new ActionException(e);
        }
        
    }
    
}
