/*
 * Ends the flow step by always throwing an ActionException built from a configured error code and
 * message. Either value can be literal or read from data fields. The resolved code, and a message
 * read through "#", are also stored in the data map under "errorCode" and "errorMsg".
 */
package com.fm.common.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataField;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.ActionException;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;
import com.tellelio.core.util.StringUtil;

import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

/**
 * <p>Description: “抛出异常”组件<p>
 */
public class ThrowExceptionAction extends AbstractAction{
    
    private Pattern p = Pattern.compile("#[A-Za-z0-9_]+");

    @Override
    public int execute(BlogicContext context, DataMap confMap) throws BaseException {
        
        DataMap dataMap = (DataMap)context.getDataMap();
        
        String errorCode = confMap.getElementValue("errorCode");
        
        if(!StringUtils.hasText(errorCode)){
            throw new ActionException("错误码为null");
        }
        
        //错误码赋值方式，#标记为从数据域列表中获取，否则直接使用配置值
        if(errorCode.trim().startsWith("#")){
            // The check trims, but the substring does not. The field name is the raw configured
            // text minus its first character.
            errorCode = dataMap.getElementValue(errorCode.substring(1));
        }
        
        // The code is recorded in the data map before throwing, so later handlers can read it.
        dataMap.put("errorCode", new DataField("errorCode", errorCode));
        
        String errorMsg = confMap.getElementValue("errorMsg");

        if(StringUtils.hasText(errorMsg)){
            
            //errorMsg以$开始时，去掉$后按#分割（各段可再以$开头），每段作为数据域名取值，以||拼接为提示信息
            if(errorMsg.trim().startsWith("$")){
                
                // The message without its leading '$' is split on '#' or "#$", and each piece is a
                // field name, e.g. "$a#b" and "$a#$b" read fields "a" and "b".
                String[] tips = errorMsg.trim().substring(1).split("#\\$?");
                
                String newErrorMsg = "";
                
                for(String str: tips){
                    // Example: "$a#b" with a="x" and b="y" builds "x||y||", and the trailing "||"
                    // is cut below to give "x||y".
                    newErrorMsg += dataMap.getElementValue(str)+"||";
                }
                
                if(StringUtil.hasText(newErrorMsg)){
                    newErrorMsg = newErrorMsg.substring(0, newErrorMsg.length()-2);
                }
                // In "$" mode the combined text is used only in the exception and is not stored in
                // the data map.
                throw new ActionException(errorCode, newErrorMsg);
                
            }else{//错误信息赋值方式，#标记为从数据域列表中获取，否则直接使用配置值
                if(errorMsg.trim().startsWith("#")){
                    errorMsg = dataMap.getElementValue(errorMsg.substring(1));
                    dataMap.put("errorMsg", new DataField("errorMsg", errorMsg));
                }
            }
        }
        
        // Reached for a blank message, which is passed through as is, for a literal message used
        // verbatim, and for a message read through "#".
        throw new ActionException(errorCode, errorMsg);
    }

}
