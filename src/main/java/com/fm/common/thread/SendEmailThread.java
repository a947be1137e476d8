/*
 * Runs the "common.sendMail" business flow once for each non-blank comma-separated address,
 * sending each one the same subject and text. The flow and log handles are fetched from the Spring
 * context when the object is built, so that context must be ready first. A BaseException from the
 * flow is logged and ends the loop, so addresses after the failing one are not sent.
 */
package com.fm.common.thread;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataField;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.flow.FlowHandle;
import com.tellelio.core.log.LogHandle;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.core.util.StringUtil;

/**
 * 发送邮件线程
 */
public class SendEmailThread implements Runnable {
    /**
     * These lookups run at construction time, not when run() is called.
     */
    private FlowHandle flowHandle = (FlowHandle) SpringContextsUtil.getBean("blFlowHandle");
    private LogHandle logHandle = (LogHandle) SpringContextsUtil.getBean("logHandle");
    private String mail_address;
    private String text;
    private String subject;
	private String sendMailBl = "common.sendMail";

	public SendEmailThread(String mail_address, String subject, String text) {
		this.mail_address = mail_address;
		this.text = text;
		this.subject = subject;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void run() {
		try {
			Trace.log("MVC", 1, "开始发送邮件！");
			BlogicContext blContext = new BlogicContext();
			// A single context and a single DataMap are built per run and reused for every
			// address.
			blContext.setMonitorId(logHandle.getFlumeLogCid());
			
			DataMap dMap = new DataMap();
			dMap.put("subject", new DataField("subject", subject));
			// A null text throws NullPointerException here. That exception is not a BaseException,
			// so it escapes run().
			dMap.put("text", new DataField("text",text.toString()));
			
			blContext.setLogicCode(sendMailBl);
			
			// For example, "p,,q" splits into "p", "" and "q". The empty part is skipped, so the
			// flow runs twice. Spaces around an address are kept as they are.
			String[] addresses = mail_address.split(",");
			for (String address : addresses) {
				if (StringUtil.hasText(address)) {
					// Only the addressee field changes on each pass, and the map is set on the
					// context again before each flow run.
					dMap.put("addressee", new DataField("addressee", address));
					blContext.setDataMap(dMap);
					flowHandle.execute(blContext);
				}
			}
		} catch (BaseException e) {
			Trace.log("MVC", 3, "发送邮件异常:", e);
		}
	}
	

}
