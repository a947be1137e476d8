/*
 * Turns a message definition plus context data into a nested Java map for a JSON message, walking
 * the definition's element map in order. Groups become nested maps under their name through
 * formatGroup, which recurses into child groups. Fields and lists go through formatElement, which
 * hands them to formatField and formatList; formatList calls formatElement again for each row, so
 * lists can nest. Each field is looked up in the current DataMap by refName or name, falls back to
 * its configured value, and is converted according to its type. At the end the "body" entry is
 * turned into a JSONObject, while the other top-level entries stay plain maps or values.
 */
package com.fm.common.gateway.formatter;

import com.tellelio.core.data.DataElement;
import com.tellelio.core.data.DataField;
import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.StringUtil;
import com.tellelio.gateway.bean.GroupMap;
import com.tellelio.gateway.bean.MessageDefine;
import com.tellelio.gateway.bean.MsgField;
import com.tellelio.gateway.bean.MsgList;
import com.tellelio.gateway.formatter.JsonFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 定义JSON格式化处理器，实现格式化处理。
 */
public class CsbFormatter extends JsonFormatter {

    /**
     * 按格式化定义处理报文，结果为报文数据映射表，其中"body"节点转换为JSONObject。
     * 
     * @param headMap  转换好的报文到上下文的映射表,由流程编号之索引表头头字段集合
     * @param dataMap  转换好的报文到上下文的映射表，由流程编号只索引
     * @param msgDefine 报文定义
     * @return Map类型报文
     */
    public Object format(Map headMap, Map dataMap, MessageDefine msgDefine) throws Exception {
        
        // Collects the top-level entries, keyed by group or field name; a later element with the
        // same name replaces an earlier one.
        Map<String, Object> msg = new HashMap<String,Object>();
        Iterator<Entry<String, DataElement>> elementIter = msgDefine.getElementMap().entrySet().iterator();
        int index = 0;
        
        while (elementIter.hasNext()) {
            Entry<String, DataElement> elementEntry = elementIter.next();
            DataElement defineElement = elementEntry.getValue();
            if (defineElement instanceof GroupMap) {
                formatGroup(msg, (DataMap) dataMap, (GroupMap) defineElement);
            } else {
                formatElement(msg, (DataMap) dataMap, defineElement);
            }
            
        }
        Trace.log("FORMAT", 1, "format data :{}", new Object[] { msg.toString() });
        // Only the "body" entry is replaced by a JSONObject built from its map; "header" and other
        // top-level entries are returned as they were built.
        JSONObject body = JSONObject.fromObject((Map) msg.get("body"));
        msg.put("body", body);
        return msg;
    }

    /**
     * Gathers the group's children into a fresh map and stores it under the group name, so nested
     * groups become nested maps; for example, a group "header" holding field "id" yields
     * {"header":{"id":...}} in the caller's map.
     */
    public void formatGroup(Map<String, Object> map, DataMap dataMap, GroupMap groupDefine) throws Exception {
        Iterator<Entry<String, DataElement>> defineIterator = groupDefine.entrySet().iterator();
        List<GroupMap> childList = new ArrayList<GroupMap>();
        String refName = groupDefine.getName();
        Map<String, Object> mapValue = new HashMap<String, Object>();
        
        while (defineIterator.hasNext()) {
            Entry<String, DataElement> defineEntry = defineIterator.next();
            DataElement defineElement = defineEntry.getValue();
            if (defineElement instanceof GroupMap) {
                formatGroup(mapValue, dataMap, (GroupMap) defineElement);
            } else {
                formatElement(mapValue, dataMap, defineElement);
            }
        }
        map.put(refName, mapValue);
    }

    public void formatElement(Map<String, Object> map, DataMap dataMap, DataElement defineElement) throws Exception {
        if (defineElement instanceof MsgField) {
            formatField(map, dataMap, (MsgField) defineElement);
        } else if (defineElement instanceof MsgList) {
            MsgList listDefine = (MsgList) defineElement;
            if (null != listDefine) {
                String key = listDefine.getName();
                String refName = listDefine.getRefName();
                if (StringUtil.hasText(refName))
                    key = refName;
                // The list is looked up by refName when one is configured, otherwise by name; an
                // absent optional list adds no entry at all.
                DataElement listElement = dataMap.get(key);
                if (null == listElement) {
                    if (listDefine.isNeed())
                        throw new Exception(listDefine.getName() + " is need!");
                    return;
                }
                if (!(listElement instanceof DataList))
                    throw new Exception(key + " is undefine list, here expect of DataList!");
                formatList(map, (DataList<DataElement>) listElement, listDefine);
            }
        }
    }
    
       /**
     * 格式化处理字段
     * 
     * @param map       报文数据映射表
     * @param dataMap   当前菜单对应的业务字段集合
     * @param fieldDefine 字段定义
     * @throws Exception
     */
    public void formatField(Map<String, Object> map, DataMap dataMap, MsgField fieldDefine) throws Exception {
        // value starts as the configured default and is replaced only by a non-blank context
        // value.
        String key = fieldDefine.getName();
        String value = fieldDefine.getValue();
        String refName = fieldDefine.getRefName();
        String type = fieldDefine.getType();
        if (!StringUtil.hasText(refName))
            refName = fieldDefine.getName();

        DataElement dataElement = dataMap.get(refName);
        if (null == dataElement) {
            // A missing context entry is an error only for a needed field without a default;
            // otherwise the default, possibly null, carries on.
            if (fieldDefine.isNeed() && !StringUtil.hasText(value))
                throw new Exception(fieldDefine.getName() + " is need!");
        } else {
            if (!(dataElement instanceof DataField))
                throw new Exception(key + " is define field, expect of DataField in context here!");
            DataField dataField = (DataField) dataElement;
            // A blank context value does not override the default.
            if (null != dataField && StringUtil.hasText(dataField.getValue())) {
                value = dataField.getValue();
            }
        }
        // The empty check runs after the default has been merged in, so a configured default
        // satisfies a field that may not be empty.
        if (!fieldDefine.isEmpty() && !StringUtil.hasText(value))
            throw new Exception(fieldDefine.getName() + " is empty!");
        value = (value == null ? "" : value);
        if ("int".equals(type)) {
            // A blank value becomes 0; non-numeric text makes Integer.parseInt throw
            // NumberFormatException.
            map.put(key, StringUtil.hasText(value) ? Integer.parseInt(value) : 0);
        } else if ("list".equals(type)) {
            JSONArray list = new JSONArray();
            if (StringUtil.hasText(value)) {
                // Brackets are stripped wherever they occur, and the rest is split on commas into
                // string elements; "[a,b]" gives ["a","b"], while "a, b" keeps the space in " b".
                // A blank value gives an empty array.
                value = value.replace("[", "").replace("]", "");
                Object[] values =  value.split(",");
                for (int i=0;i<values.length;i++) {
                    list.add(values[i]);
                }
            }
            map.put(key, list);
        } else if ("map".equals(type)) {
            JSONObject jsonObject = new JSONObject();
            if (StringUtil.hasText(value)) {
                jsonObject = JSONObject.fromObject(value);
            }
            // A blank value or an empty JSON object leaves the key out of the map entirely, unlike
            // the other types, which always write the key.
            if (!jsonObject.isEmpty()) {
                map.put(key, jsonObject);
            }
        } else {
            map.put(key, value);
        }
    }

    /**
     * 列表处理
     * 
     * @param map         报文数据映射表
     * @param dataList    列表字段集合
     * @param listDefine  列表定义
     * @throws Exception
     */
    public void formatList(Map<String, Object> map, DataList<DataElement> dataList, MsgList listDefine) throws Exception {
        Object[] fieldDefineArray = listDefine.values().toArray();
        List<Map<String,Object>> listValue = new ArrayList();
        // Rows are stored under the list's name even when the lookup in formatElement used its
        // refName.
        String refName = listDefine.getName();
        for (DataElement rowElement : dataList) {
            Map<String,Object> mapValue = new HashMap<String,Object>();
            if (rowElement instanceof DataMap) {
                DataMap rowMap = (DataMap) rowElement;
                
                for (Object defineObject : fieldDefineArray) {
                    // Every child definition of the list is applied to each row, with the row as
                    // the data map, so nested fields and lists are resolved against that row.
                    formatElement(mapValue, rowMap, (DataElement) defineObject);
                }
                listValue.add(mapValue);
            } else
                throw new Exception("DataList rows expect of DataMap");
        }
        map.put(refName, listValue);
    }
}
