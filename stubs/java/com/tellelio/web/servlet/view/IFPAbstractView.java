// Stand-in for the host framework's views, which cannot be had: only what this project calls.
package com.tellelio.web.servlet.view;

import org.springframework.web.servlet.view.AbstractView;

public abstract class IFPAbstractView extends AbstractView {
	private String encode = "UTF-8";

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		this.encode = encode;
	}
}
