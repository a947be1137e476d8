/*
 * Applies the inherited pattern check only when StringUtil.hasText finds text in the input; input
 * without text passes as valid.
 */
package com.fm.common.validation;

import com.tellelio.core.util.StringUtil;
import com.tellelio.core.validation.PatternValidation;

public class FmPatternValidation extends PatternValidation {

    @Override
    public boolean validate(String attribute, Object input, String desc)
            throws Exception {
        if(StringUtil.hasText(input)){
            return super.validate(attribute, input, desc);
        }
        return true;
    }

}
