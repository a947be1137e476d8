// Stand-in for the host framework's gateway, which cannot be had: only what this project calls.
package com.tellelio.gateway.formatter;

import com.tellelio.core.data.DataElement;
import com.tellelio.core.data.DataMap;

import org.dom4j.Node;

/**
 * The base of XML formatters: an element of a reply is read into the head and data maps.
 */
public abstract class XmlFormatter1 implements IFormatter {

	public abstract void unformatElement(DataMap headMap, DataMap outDataMap, Node parentNode,
			DataElement defineElement) throws Exception;
}
