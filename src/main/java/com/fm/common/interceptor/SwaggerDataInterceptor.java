/*
 * Declares an interceptor that overrides nothing, so it behaves exactly like
 * IFPInterceptorAdapter.
 */
package com.fm.common.interceptor;

import com.tellelio.web.interceptor.IFPInterceptorAdapter;

public class SwaggerDataInterceptor extends IFPInterceptorAdapter {
}
