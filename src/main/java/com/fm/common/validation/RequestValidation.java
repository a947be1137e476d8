/*
 * A required-field check: input in which StringUtil.hasText finds no text fails with
 * ValidationException code SYEC0003, whose message names the field by desc. Anything else returns
 * true.
 */
package com.fm.common.validation;

import com.tellelio.core.exception.ValidationException;
import com.tellelio.core.util.StringUtil;
import com.tellelio.core.validation.IFPAbstractValidation;

public class RequestValidation extends IFPAbstractValidation {

    @Override
    public boolean validate(String attribute, Object input, String desc)
            throws Exception {
        if(!StringUtil.hasText(input)){
            throw new ValidationException("SYEC0003", "["+desc+"]不能为空");
        }
        return true;
    }

}
