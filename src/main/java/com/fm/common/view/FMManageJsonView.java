/*
 * Renders only the model's body map as JSON, without a head envelope. The error entries are
 * removed from the body, the injected JSON processor formats what remains, and the text is logged
 * and written to the response in the view's encoding.
 */
package com.fm.common.view;

import com.tellelio.adapter.process.Processor;
import com.tellelio.core.log.Trace;
import com.tellelio.web.servlet.view.IFPAbstractView;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component("fmManageJsonView")
public class FMManageJsonView extends IFPAbstractView {
    @Autowired
    @Qualifier("JSONProcessor")
    public Processor processor;

    public static void main(String[] args) {
    }

    /**
     * Left empty because render below does all the work and does not call this hook.
     */
    @Override
    protected void renderMergedOutputModel(Map<String, Object> model,
                                           HttpServletRequest request,
                                           HttpServletResponse response) throws Exception {
    }

    @Override
    public void render(@SuppressWarnings("rawtypes") Map model,
                       HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        response.setCharacterEncoding(this.getEncode());
        response.setContentType("application/json; charset=utf-8");
        // The body map is edited in place, so errorMsg and errorCode are also gone from the
        // model's own map after rendering.
        @SuppressWarnings("unchecked")
        Map<String, Object> bodyMap = (Map<String, Object>) model.get("body");

        if(bodyMap.containsKey("errorMsg")){
            bodyMap.remove("errorMsg");
        }
        if(bodyMap.containsKey("errorCode")){
            bodyMap.remove("errorCode");
        }

        String data = getProcessor().format(bodyMap);
        Trace.log("MVC", 1, "return json msg is :" + data);
        response.getOutputStream().write(data.getBytes(this.getEncode()));
    }

    public Processor getProcessor() {
        return processor;
    }

    public void setProcessor(Processor processor) {
        this.processor = processor;
    }
}
