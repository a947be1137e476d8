/*
 * Builds and parses XML messages in a service/data/struct/array/field layout, driven by a
 * MessageDefine. format writes the XML body into a StringBuffer through the same group, element,
 * field and list recursion as CsbFormatter, while the definition's top-level "header" group is
 * handed to the injected CsbFormatter and returned as a map beside the XML string. unformat parses
 * a reply with dom4j and walks the definition in the other direction. Top-level groups go to
 * unformatGroup, each field or list is located by the name attribute of a data element in
 * unformatElement, and values land in headMap for header groups and "head"-pattern fields, and in
 * dataMap otherwise. Both directions cast headMap and dataMap to DataMap where they parse.
 */
package com.fm.common.gateway.formatter;

import com.fm.common.gateway.util.IFormatUtil;
import com.tellelio.core.base.SystemConf;
import com.tellelio.core.data.DataElement;
import com.tellelio.core.data.DataField;
import com.tellelio.core.data.DataList;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.flow.action.jdbc.GetSequenceNumberAction;
import com.tellelio.core.log.Trace;
import com.tellelio.core.util.SpringContextsUtil;
import com.tellelio.core.util.StringUtil;
import com.tellelio.gateway.bean.GroupMap;
import com.tellelio.gateway.bean.MessageDefine;
import com.tellelio.gateway.bean.MsgField;
import com.tellelio.gateway.bean.MsgList;
import com.tellelio.gateway.formatter.XmlFormatter1;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 
 * 定义XML格式化处理器，实现格式化和解格式化处理。
 * 
 */
public class CsbXmlFormatter extends XmlFormatter1 {

    /**
     * 系统配置
     */
    @Autowired
    @Qualifier("systemConf")
    private SystemConf systemConf;

    /**
     * 唯一序列获取实现类
     */
    @Autowired
    @Qualifier("getSequenceNumberAction")
    private GetSequenceNumberAction getSequenceNumberAction;

    /**
     * 报文头(header)的JSON格式化处理器.
     */
    private CsbFormatter csbFormatter;

    /**
     * 报文字符集
     */
    private final String encoding = "UTF-8";

    /**
     * 前置环境发送数据的根节点
     */
    private final String snd_root = "service";

    /**
     * 前置环境返回数据的系统头根节点
     */
    private final String sysHead = "sys-header";

    /**
     * 前置环境返回数据的交易头根节点
     */
    private final String appHead = "app-header";

    /**
     * 前置环境返回数据的交易体根节点
     */
    private final String appBody = "body";

    /**
     * XML报文头格式
     */
    private final String headStr = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    /**
     * 按格式化定义处理报文，结果为映射表：<br>
     * "header"：由CsbFormatter格式化的报文头<br>
     * "body"：xml字符串，格式<br>
     * &lt;?xml version="1.0" encoding="utf-8"?&gt;<br>
     * &lt;service&gt;<br>
     * ...... //各组节点及字段<br>
     * &lt;/service&gt;
     * 
     * @param headMap    转换好的报文到上下文的映射表,由流程编号之索引表头头字段集合
     * @param dataMap    转换好的报文到上下文的映射表，由流程编号只索引
     * @param msgDefine 报文定义
     * @return 返回业务报文
     */
    public Object format(Map headMap, Map dataMap, MessageDefine msgDefine) throws Exception {
        Map<String, Object> data = new HashMap<String, Object>();
        Map<String, Object> headMsg = new HashMap<String, Object>();
        // The XML is built as one string in document order; every helper below appends to this
        // same buffer.
        StringBuffer xmlMsg = new StringBuffer();
        Iterator<Entry<String, DataElement>> elementIter = msgDefine.getElementMap().entrySet().iterator();
        xmlMsg.append(headStr);
        xmlMsg.append("<" + snd_root + ">");
        while (elementIter.hasNext()) {
            Entry<String, DataElement> elementEntry = elementIter.next();
            DataElement defineElement = elementEntry.getValue();
            // The header group is not written into the XML. csbFormatter.formatGroup stores its
            // fields in headMsg under the key "header", which the result reads back later.
            // csbFormatter must be set before this runs, and the header definition must be a
            // GroupMap.
            if ("header".equals(defineElement.getName())) {
                csbFormatter.formatGroup(headMsg, (DataMap) dataMap, (GroupMap) defineElement);
                continue;
            } else {
                if (defineElement instanceof GroupMap) {
                    xmlMsg.append("<").append(defineElement.getName()).append(">");
                    // Every top-level group except body gets a data wrapper named by its xpath.
                    // For example, a group "g" with xpath "x" produces <g><data
                    // name="x"><struct>...</struct></data></g>, while body produces only
                    // <body>...</body>.
                    if (!"body".equals(defineElement.getName())) {
                        xmlMsg.append("<data name=\"").append(((GroupMap) defineElement).getXpath()).append("\">");
                        xmlMsg.append("<struct>");
                    }
                    formatGroup(xmlMsg, headMap, dataMap, (GroupMap) defineElement);
                    if (!"body".equals(defineElement.getName())) {
                        xmlMsg.append("</struct>");
                        xmlMsg.append("</data>");
                    }
                    xmlMsg.append("</").append(defineElement.getName()).append(">");
                } else {
                    // Top-level fields and lists are written directly inside <service>.
                    formatElement(xmlMsg, headMap, dataMap, defineElement);
                }
            }
        }
        xmlMsg.append("</" + snd_root + ">");
        Trace.log("FORMAT", 0, "formater's data is:{}", new Object[] { xmlMsg });
        // When the definition has no header group, the "header" entry is null.
        data.put("header", headMsg.get("header"));
        data.put("body", xmlMsg.toString());
        return data;
    }

    /**
     * 报文组节点处理
     * 
     * @param msg        报文字符串
     * @param headMap    当前菜单对应的表头字段集合
     * @param dataMap    当前菜单对应的业务字段集合
     * @param groupDefine 组节点定义
     * @throws Exception
     */
    public void formatGroup(StringBuffer msg, Map headMap, Map dataMap, GroupMap groupDefine) throws Exception {
        Iterator<Entry<String, DataElement>> defineIterator = groupDefine.entrySet().iterator();
        // A group of type "data" wraps its children in its own data/struct pair. A top-level
        // non-body group of this type therefore ends up inside two such wrappers: one from format
        // and one from here.
        if (StringUtil.hasText(groupDefine.getType()) && "data".equals(groupDefine.getType())) {
            msg.append("<data name=\"").append(groupDefine.getXpath()).append("\">");
            msg.append("<struct>");
        }
        while (defineIterator.hasNext()) {
            Entry<String, DataElement> defineEntry = defineIterator.next();
            DataElement defineElement = defineEntry.getValue();
            if (defineElement instanceof GroupMap) {
                formatGroup(msg, headMap, dataMap, (GroupMap) defineElement);
            } else {
                formatElement(msg, headMap, dataMap, defineElement);
            }
        }
        if (StringUtil.hasText(groupDefine.getType()) && "data".equals(groupDefine.getType())) {
            msg.append("</struct>");
            msg.append("</data>");
        }
    }

    /**
     * 节点处理
     * 
     * @param msg         报文字符串
     * @param headMap     当前菜单对应的表头字段集合
     * @param dataMap     当前菜单对应的业务字段集合
     * @param defineElement 字段定义
     * @throws Exception
     */
    public void formatElement(StringBuffer msg, Map headMap, Map dataMap, DataElement defineElement) throws Exception {
        if (defineElement instanceof MsgField) {
            formatField(msg, headMap, dataMap, (MsgField) defineElement);
        } else if (defineElement instanceof MsgList) {
            MsgList listDefine = (MsgList) defineElement;
            if (null != listDefine) {
                String key = listDefine.getName();
                String refName = listDefine.getRefName();
                if (StringUtil.hasText(refName))
                    key = refName;
                // Rows come from a plain java.util.List of Maps, unlike CsbFormatter, which
                // expects DataList and DataMap.
                Object listElement = dataMap.get(key);
                if (null == listElement) {
                    if (listDefine.isNeed())
                        throw new Exception(listDefine.getName() + " is need!");
                    return;
                }
                if (!(listElement instanceof List))
                    throw new Exception(key + " is undefine list, here expect of List!");
                formatList(msg, headMap, (List) listElement, listDefine);
            }
        }
    }

    /**
     * 格式化处理字段
     * 
     * @param msg       报文字符串
     * @param headMap   当前菜单对应的表头字段集合
     * @param dataMap   当前菜单对应的业务字段集合
     * @param fieldDefine 字段定义
     * @throws Exception
     */
    public void formatField(StringBuffer msg, Map headMap, Map dataMap, MsgField fieldDefine) throws Exception {
        String key = fieldDefine.getName();
        String value = fieldDefine.getValue();// 默认值
        String refName = fieldDefine.getRefName();// 上下文映射名
        String xpath = fieldDefine.getXpath();

        if (!StringUtil.hasText(refName))
            refName = fieldDefine.getName();

        Object dataElement = null;
        // A "head" pattern takes the value from headMap; every other field reads dataMap.
        if (null != fieldDefine.getPattern() && fieldDefine.getPattern().equalsIgnoreCase("head")) {
            dataElement = headMap.get(refName);
        } else {
            dataElement = dataMap.get(refName);
        }

        if (null == dataElement) {
            if (fieldDefine.isNeed() && !StringUtil.hasText(value))// 若未配置默认值，而且是必输字段，报错
                throw new Exception(fieldDefine.getName() + " is need!");
        } else if (dataElement instanceof DataElement) {
            DataField dataField = (DataField) dataElement;
            if (null != dataField && StringUtil.hasText(dataField.getValue())) {
                value = dataField.getValue();
            }
        } else if (StringUtil.hasText(dataElement)) {
            value = (String) dataElement;
        }
        // This check runs before the "needless" and bean-generated paths, so a field that may not
        // be empty must get its value from the context or its default.
        if (!fieldDefine.isEmpty() && !StringUtil.hasText(value))
            throw new Exception(fieldDefine.getName() + " is empty!");
        // With xpath "needless" and no value, no element is written for the field at all.
        if (!StringUtil.hasText(value) && StringUtil.hasText(xpath) && "needless".equals(xpath))
            return;
        // xpath形如 beanName(arg1,arg2)：由该Spring bean按参数生成字段值
        if (!StringUtil.hasText(value) && StringUtil.hasText(xpath) && xpath.indexOf("(") > 0 && xpath.indexOf(")") > 0) {
            IFormatUtil formatUtil = (IFormatUtil) SpringContextsUtil.getBean(xpath.substring(0, xpath.indexOf("(")));
            // For example, xpath "gen(a,b)" fetches bean "gen" and calls format with {"a","b"}.
            // Arguments are split on commas only, so spaces stay part of them.
            String arg = xpath.substring(xpath.indexOf("(") + 1, xpath.indexOf(")"));
            value = formatUtil.format(arg.split(","));
        }
        value = (value == null ? "" : value);

        // The scale attribute is filled from the pattern, so a head-pattern field is written with
        // scale="head". A missing length or pattern becomes "0", and a missing type becomes
        // "string".
        String length = StringUtil.hasText(fieldDefine.getLength()) ? fieldDefine.getLength() : "0";
        String pattern = StringUtil.hasText(fieldDefine.getPattern()) ? fieldDefine.getPattern() : "0";
        String type = StringUtil.hasText(fieldDefine.getType()) ? fieldDefine.getType() : "string";

        // For example, name "amt", length "12", pattern "2", type "double" and value "1.5" give
        // <data name="amt"><field length="12" scale="2" type="double">1.5</field></data>.
        msg.append("<data name=\"").append(key).append("\">");
        msg.append("<field length=\"").append(length).append("\" ");
        msg.append("scale=\"").append(pattern).append("\" ");
        msg.append("type=\"").append(type).append("\">");
        // Only the value passes through escapeXml; the name and attribute text are appended as
        // configured.
        msg.append(escapeXml(value));
        msg.append("</field></data>");
    }

    /**
     * 转义XML文本中的特殊字符
     */
    private static String escapeXml(String text) {
        // The ampersand is replaced first, so the entities added by the later replacements are not
        // escaped again; "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * 列表处理
     * 
     * @param msg         报文字符串
     * @param headMap     当前菜单对应的表头字段集合
     * @param dataList    列表字段集合
     * @param listDefine  列表定义
     * @throws Exception
     */
    public void formatList(StringBuffer msg, Map headMap, List dataList, MsgList listDefine) throws Exception {
        // Lists are written as <data name="list"><array><struct>row</struct>...</array></data>,
        // with each row filled by every child definition of the list.
        Object[] fieldDefineArray = listDefine.values().toArray();
        msg.append("<data name=\"").append(listDefine.getName()).append("\">");
        msg.append("<array>");

        // An empty list still writes <array></array>. A row that is not a Map throws after its
        // <struct> was opened, which ends format with an exception.
        for (Object rowElement : dataList) {
            msg.append("<struct>");
            if (rowElement instanceof Map) {
                Map rowMap = (Map) rowElement;
                for (Object defineObject : fieldDefineArray) {
                    formatElement(msg, headMap, rowMap, (DataElement) defineObject);
                }
                msg.append("</struct>");
            } else
                throw new Exception("List rows expect of Map");
        }

        msg.append("</array>");
        msg.append("</data>");
    }

    /**
     * 根据报文定义，解析报文，返回交易数据集合。
     * 
     * @param headMap  当前菜单对应的表头字段集合
     * @param dataMap 保存至上下文的业务字段集合
     * @param recMsg  响应报文
     * @param msgDefine  报文定义
     */
    public void unformat(Map headMap, Map dataMap, String recMsg, MessageDefine msgDefine) throws Exception {
        Trace.log("FORMAT", 0, "start to unformat:{}", new Object[] { recMsg });
        // These features turn off external general entities, external parameter entities and
        // external DTD loading for this read.
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document document = reader.read(new StringReader(recMsg));
        Element rootElement = document.getRootElement();
        Iterator<Entry<String, DataElement>> elementIter = msgDefine.getElementMap().entrySet().iterator();
        while (elementIter.hasNext()) {
            Entry<String, DataElement> elementEntry = elementIter.next();
            String key = elementEntry.getKey();
            DataElement defineElement = elementEntry.getValue();
            if (defineElement instanceof GroupMap) {
                // The child is found by the element map key, while format writes the tag from
                // getName, so reading back expects the two to match.
                Element element = rootElement.element(key);
                GroupMap defineGroup = (GroupMap) defineElement;
                String name = defineGroup.getName();
                // Fields of the body group go into dataMap; every other top-level group is written
                // into headMap.
                if (name.equals("body")) {// 数据体解析为不带data节点的组，结果存入dataMap
                    unformatGroup((DataMap) headMap, (DataMap) dataMap, element, defineGroup);
                    continue;
                } else {// 把data/struct节点作为组解析，结果存入headMap
                    // When the group or its data child is missing, element becomes null, so
                    // unformatGroup treats the group as absent and throws only if it is required.
                    // Otherwise it steps into data/struct, the same wrapper that format writes.
                    element = element == null || element.element("data") == null ? null : element.element("data").element("struct");
                    unformatGroup((DataMap) headMap, (DataMap) headMap, element, defineGroup);
                    continue;
                }
            }
            // Top-level fields and lists are searched among the data children of the root.
            unformatElement((DataMap) headMap, (DataMap) dataMap, rootElement, defineElement);
        }
        // Only headMap is logged here.
        Trace.log("DATA", 0, "data:{}", new Object[] { headMap });
    }

    /**
     * 组处理
     * 
     * @param headMap     当前菜单对应的表头字段集合
     * @param outDataMap  保存至上下文的业务字段集合
     * @param node        节点集合
     * @param defineMap   节点组定义
     * @throws Exception
     */
    public void unformatGroup(DataMap headMap, DataMap outDataMap, Node node, GroupMap defineMap) throws Exception {
        Element element = (Element) node;
        // A missing node means the whole group is absent: it throws only when the group is needed,
        // and otherwise leaves both maps unchanged.
        if (null == element) {
            if (defineMap.isNeed())
                throw new Exception(defineMap.getName() + " is need!");
            return;
        }
        Iterator<DataElement> defineIterator = defineMap.values().iterator();

        while (defineIterator.hasNext()) {
            DataElement defineElement = defineIterator.next();
            if (defineElement instanceof GroupMap) {
                // The child group's type is used as an XPath relative to this element. For type
                // "data", unformatElement runs once for each child of the matched node, with this
                // element as parent. For other types, the children named by the group's xpath are
                // each parsed as that group.
                Element e = (Element) element.selectSingleNode(((GroupMap) defineElement).getType());
                List<Element> dataList = new ArrayList<Element>();
                if ("data".equals(((GroupMap) defineElement).getType())) {
                    dataList = e.elements();
                } else {
                    dataList = e.elements(((GroupMap) defineElement).getXpath());
                }
                for (int j = 0; j < dataList.size(); j++) {
                    if ("data".equals(((GroupMap) defineElement).getType())) {
                        unformatElement(headMap, outDataMap, element, defineElement);
                    } else {
                        unformatGroup(headMap, outDataMap, dataList.get(j), (GroupMap) defineElement);
                    }
                }
                continue;
            }
            // Fields and lists inside the group are searched among this element's data children.
            unformatElement(headMap, outDataMap, element, defineElement);
        }
    }

    /**
     * 处理节点
     * 
     * @param headMap      当前菜单对应的表头字段集合
     * @param outDataMap   保存至上下文的业务字段集合
     * @param parentNode   上级节点
     * @param defineElement 节点定义
     * @throws Exception
     */
    public void unformatElement(DataMap headMap, DataMap outDataMap, Node parentNode, DataElement defineElement) throws Exception {
        Element parentElement = (Element) parentNode;
        if (null == parentElement)
            throw new Exception(defineElement.getName() + " is null!");
        Element element = null;
        // The first direct <data> child whose name attribute equals the definition name is used.
        // parentElement then points at it, so a list is searched inside that match; without a
        // match, the list is searched under the original parent.
        List<Element> elements = parentElement.elements("data");
        for (int i = 0; i < elements.size(); i++) {
            if (defineElement.getName().equals(elements.get(i).attributeValue("name"))) {
                element = elements.get(i);
                parentElement = element;
                break;
            }
        }

        if (defineElement instanceof MsgField) {
            MsgField msgField = (MsgField) defineElement;
            if (null == element) {
                if (msgField.isNeed())
                    throw new Exception(defineElement.getName() + " is need!");
                // Missing optional fields are stored as "" under refName, or under the field name
                // when no refName is configured, as unformatField does.
                String key = StringUtil.hasText(msgField.getRefName()) ? msgField.getRefName() : msgField.getName();
                if (null != msgField.getPattern() && msgField.getPattern().equalsIgnoreCase("head")) {
                    headMap.put(key, "");
                } else {
                    outDataMap.put(key, "");
                }
                return;
            }
            unformatField(headMap, outDataMap, element, msgField);
        } else if (defineElement instanceof GroupMap) {
            GroupMap msgMap = (GroupMap) defineElement;
            if (null == element) {
                if (msgMap.isNeed())
                    throw new Exception(defineElement.getName() + " is need!");
                return;
            }
            // Each <struct> under the matched data element is parsed with all child definitions
            // into the same maps, so a later struct overwrites keys set by an earlier one.
            List<Element> dataList = element.elements("struct");
            for (int j = 0; j < dataList.size(); j++) {
                Iterator<DataElement> defineIterator = msgMap.values().iterator();
                while (defineIterator.hasNext()) {
                    DataElement childDefine = defineIterator.next();
                    unformatElement(headMap, outDataMap, dataList.get(j), childDefine);
                }
            }
        } else if (defineElement instanceof MsgList) {
            MsgList listDefine = (MsgList) defineElement;
            if (null != listDefine) {
                List<Element> dataList = parentElement.elements("array");
                if (null == dataList || dataList.size() == 0) {
                    if (listDefine.isNeed())
                        throw new Exception(defineElement.getName() + " is need!");
                    return;
                } else {
                    // Only the first <array> is read; its <struct> children are the rows.
                    dataList = dataList.get(0).elements("struct");
                    for (int j = 0; j < dataList.size(); j++) {
                        // With xpath "field", each row's fields are written flat into outDataMap,
                        // so a later row overwrites an earlier one. Otherwise unformatList appends
                        // each row as a DataMap to a DataList.
                        if ("field".equals(listDefine.getXpath())) {
                            Object[] fieldDefineArray = listDefine.values().toArray();
                            for (Object object : fieldDefineArray) {
                                unformatElement(headMap, outDataMap, dataList.get(j), (DataElement) object);
                            }
                        } else {
                            unformatList(headMap, outDataMap, dataList.get(j), listDefine);
                        }
                    }
                }

            }
        }
    }

    /**
     * 解析字段节点
     * 
     * @param headMap     当前菜单对应的表头字段集合
     * @param outDataMap  保存至上下文的业务字段集合
     * @param node        节点
     * @param fieldDefine 字段定义
     * @throws Exception
     */
    public void unformatField(DataMap headMap, DataMap outDataMap, Node node, MsgField fieldDefine) throws Exception {
        String key = fieldDefine.getName();
        // The value is the trimmed text of the first child element, the <field>; its length, scale
        // and type attributes are not read back.
        Element element = ((Element) node).elements().get(0);
        String value = element.getText().trim();
        // This check runs on the received text before the default is applied, so a blank value
        // throws even when a default is configured.
        if (!fieldDefine.isEmpty() && !StringUtil.hasText(value))
            throw new Exception(fieldDefine.getName() + " is empty!");
        String defaultValue = fieldDefine.getValue();
        String refName = fieldDefine.getRefName();
        if (StringUtil.hasText(refName))
            key = refName;
        if (null != defaultValue && !StringUtil.hasText(value))
            value = defaultValue;
        value = (value == null ? "" : value);
        if (null != fieldDefine.getPattern() && fieldDefine.getPattern().equalsIgnoreCase("head")) {
            headMap.put(key, value);
        } else if (outDataMap.containsKey(key)) {
            outDataMap.setElementValue(key, value);
        } else
            outDataMap.put(key, value);
    }

    /**
     * 解析列表节点
     * 
     * @param headMap    当前菜单对应的表头字段集合
     * @param outDataMap 保存至上下文的业务字段集合
     * @param node       节点
     * @param listDefine 列表定义
     * @throws Exception
     */
    public void unformatList(DataMap headMap, DataMap outDataMap, Node node, MsgList listDefine) throws Exception {
        Object[] fieldDefineArray = listDefine.values().toArray();
        String key = listDefine.getName();
        String refName = listDefine.getRefName();
        if (StringUtil.hasText(refName))
            key = refName;

        DataList<DataElement> dList;
        // An existing list is reused so that rows accumulate: for three <struct> rows,
        // unformatElement calls this three times, the first call creates the list, and the list
        // ends with three rows.
        if (outDataMap.containsKey(key)) {
            DataElement outElement = outDataMap.get(key);
            if (!(outElement instanceof DataList))
                throw new Exception(key + " is define list, expect of DataList in context here!");

            dList = (DataList<DataElement>) outElement;
        } else {
            dList = new DataList<DataElement>();
            // A new list takes its row definition from outDataMap's define map under the same key.
            dList.setDefineMap((DataMap) outDataMap.getDefineMap().get(key));
        }

        Element element = (Element) node;
        // A struct without children adds no row, but the list is still stored, even when it is
        // empty.
        if (element.elements().size() > 0) {
            DataMap dMap = dList.createSubDataMap();
            for (int i = 0; i < fieldDefineArray.length; i++) {
                unformatElement(headMap, dMap, node, (DataElement) fieldDefineArray[i]);
            }
            dList.add(dMap);
        }
        outDataMap.put(key, dList);
    }

    public CsbFormatter getCsbFormatter() {
        return csbFormatter;
    }

    /**
     * Must be called before format whenever the definition has a top-level "header" group, since
     * format passes that group to this formatter.
     */
    public void setCsbFormatter(CsbFormatter csbFormatter) {
        this.csbFormatter = csbFormatter;
    }

}
