/*
 * At startup, gives this server a small numeric id by recording its MAC address in a shared cache
 * map from address to number. The first address gets "1", each new address gets the map's size
 * after it is inserted, and an address already present keeps its number. If no MAC address can be
 * read, the id is "0". A failure during setup is logged and leaves macNo unchanged.
 */
package com.fm.common.util;

import com.tellelio.cache.handle.CacheHandler;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.StringUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class Ipconfig {
	private String macaddr;
	/**
	 * macNo is static, so getMacNo on any instance returns the value set by the most recent init.
	 */
	private static String macNo;
	
    @Autowired
    @Qualifier(value = "cacheHandler")
	private CacheHandler cacheHandle;
    
    private final String cacheName = "contextCache";
	
	/**
	 * Formats the local interface's hardware address as upper-case two-digit hex bytes joined by
	 * hyphens, so bytes 0x0A and 0xFF give "0A-FF". Any exception, such as no interface for the
	 * local address or a null hardware address, returns "".
	 */
	public static String getMACAddress() throws Exception {     
		try {         
			InetAddress ia = InetAddress.getLocalHost();         
			byte[] mac = NetworkInterface.getByInetAddress(ia).getHardwareAddress();         
			StringBuffer sb = new StringBuffer();              
			for (int i = 0; i < mac.length; i++) {             
				if (i != 0) {                 
					sb.append("-");             }              
				// Masking with 0xFF reads the signed byte as 0 to 255, so -1 gives "ff" rather
				// than "ffffffff".
				String s = Integer.toHexString(mac[i] & 0xFF);            
				// 0 + s is string concatenation, which pads one digit, so "a" becomes "0a".
				sb.append(s.length() == 1 ? 0 + s : s);         
				}             
			return sb.toString().toUpperCase();     
		} catch (Exception e) {         
			return "";     }    
	}
	
	public String getMacaddr() {
		return macaddr;
	}

	public void setMacaddr(String macaddr) {
		this.macaddr = macaddr;
	}
	
	public String getMacNo(){
		return macNo;
	}
	
	@PostConstruct
    public void init() {
    	try {
    		//获取Mac地址
    		if(StringUtils.isBlank(macaddr)){
    			macaddr = getMACAddress();
    		}
    		if(StringUtils.isBlank(macaddr)){
    			macNo = "0";
    		}else{
    			//校验缓存中是否存在该Mac地址
    			Map<String,String> map;
    			// The cached map is used only when the cache value passes StringUtil.hasText.
    			// Otherwise a new, empty map starts the numbering.
    			if(StringUtil.hasText(cacheHandle.get(cacheName, "macNo", 4))){
    				@SuppressWarnings("unchecked")
					Map<String,String> storeMap = (Map<String,String>)cacheHandle.get(cacheName, "macNo", 4);
    				map = storeMap;
    			} else{
    				map = new HashMap<String,String>();
    			}
    			//Map为空
    			if(map.size() == 0){
    				// The map is empty here, so this stores "1".
    				map.put(macaddr, String.valueOf(map.size() + 1));
    				cacheHandle.put(cacheName, "macNo", map);
    				macNo = "1";
    			} else {
    				String storedNo = map.get(macaddr);
    				//没有该Mac地址
    				if(StringUtils.isBlank(storedNo)){
    					// For example, {A=1, B=2} plus a new address C stores C as "3" and sets
    					// macNo to "3". Numbers stay distinct only as long as entries are never
    					// removed from the cached map.
    					map.put(macaddr, String.valueOf(map.size() + 1));
	    				cacheHandle.put(cacheName, "macNo", map);
	    				macNo = String.valueOf(map.size());
    				}else{
    					macNo = storedNo;
    				}
    			} 
    		}
		} catch (Exception e) {
			Trace.log("DATA", 3, "数据初始化失败...",e);
		}
	}
}
