/*
 * Generates a random numeric code of a configured length with SecureRandom and stores it as a
 * string under the configured field of the context data map.
 */
package com.tellelio.hdyh.action;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.action.AbstractAction;

import java.security.SecureRandom;
import java.util.Random;

import org.apache.commons.lang.math.NumberUtils;

/**
 *
 * 生成验证码
 *
 */
public class ValidateCodeAction extends AbstractAction {

    @Override
    public int execute(BlogicContext context, DataMap confMap) throws BaseException {
        // Default length is read from the default value of "length"; a non-numeric default becomes 0.
        int defalutLength = NumberUtils.toInt(confMap.getElementDefaultValue("length"));
        // A missing or non-numeric "length" value falls back to the default, e.g. default "6" and
        // value "abc" give 6; a length of 0 or less yields an empty code.
        int length = NumberUtils.toInt(confMap.getElementValue("length"), defalutLength);
        String field = confMap.getElementValue("field");
        DataMap dataMap = (DataMap) context.getDataMap();

        Random random = new SecureRandom();
        StringBuilder randStr = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // nextInt(10) gives 0 to 9, so adding 48 gives a code point such as 7 + 48 = 55, which
            // becomes '7' after the string round trip and the cast.
            char digit = (char) Integer.parseInt(random.nextInt(10) + 48 + "");//0-9对应的ascii码为48-57
            randStr.append(digit);
        }
        dataMap.setElementValue(field, randStr.toString());
        return 0;
    }

}
