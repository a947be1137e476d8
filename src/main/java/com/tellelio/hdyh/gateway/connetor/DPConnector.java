/*
 * An HTTP connector that picks the target URL for each message from the header's transCode and
 * copies the headers into a plain string map. It then sends the message on a pooled connection,
 * and the connection is always released afterwards.
 */
package com.tellelio.hdyh.gateway.connetor;

import com.tellelio.core.data.DataMap;
import com.tellelio.core.util.DataMapChangeUtil;
import com.tellelio.core.util.StringUtil;
import com.tellelio.gateway.connector.HttpConnector;
import com.tellelio.gateway.connector.connect.HttpConnect;

import java.util.HashMap;
import java.util.Map;

/**
 * 定制化
 * ClassName:DPConnector <br/>
 *
 */
public class DPConnector<T extends Map> extends HttpConnector<T> {

    private Map<String, String> urlMap;

    @Override
    public Object sendAndReceive(Object message, T headMap) throws Exception {
        HttpConnect conn = (HttpConnect) this.getIdleConnect();
        try {
            String tranCode = StringUtil.getValue(headMap.get("transCode"));

            String dpUrl = url;
            // A non-blank urlMap entry for the transCode replaces the base url.
            if (urlMap != null && StringUtil.hasText(this.getUrlMap().get(tranCode))) {
                dpUrl = String.valueOf(this.getUrlMap().get(tranCode));
            }
            // When isFullUrl() is false, the URL becomes base url + transCode + suffix and
            // overrides any urlMap entry. For example, "svc/" with code "T01" and suffix ".do"
            // gives "svc/T01.do".
            if (!isFullUrl() && conn instanceof HttpConnect) {
                dpUrl = url + tranCode + this.getUriSuffix();
            }
            conn.setUrl(dpUrl);
            Map<String, String> map = new HashMap<String, String>();
            // DataMap headers are converted by DataMapChangeUtil; any other Map is copied entry by
            // entry.
            if (headMap instanceof DataMap) {
                DataMapChangeUtil.dataMapToMap((DataMap) headMap, map);
            } else {
                map.putAll(headMap);
            }
            conn.setHeadMap(map);
            return conn.sendAndReceive(message);
        } catch (Exception e) {
            throw e;
        } finally {
            // The connection returns to the pool on both success and failure.
            this.releaseConnect(conn);
        }
    }

    public Map<String, String> getUrlMap() {
        return urlMap;
    }

    public void setUrlMap(Map<String, String> urlMap) {
        this.urlMap = urlMap;
    }

}
