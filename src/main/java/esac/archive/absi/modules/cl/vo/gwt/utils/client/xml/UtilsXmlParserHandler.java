package esac.archive.absi.modules.cl.vo.gwt.utils.client.xml;

import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.date.DateTimeUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * Helpers over the GWT XML DOM shared by the UWS, TAP and Datalink parsers. A missing node or
 * value gives null (or -1 for numbers).
 */
public class UtilsXmlParserHandler {

	private UtilsXmlParserHandler() {
		// empty
	}

	/**
	 * The value of the node's first child, e.g. the text of &lt;uws:phase&gt;.
	 */
	public static String extractNodeValue(Node n) {
		Node child = n.getFirstChild();
		if (child == null) {
			return null;
		}
		return child.getNodeValue();
	}

	/**
	 * Reads a UWS date, "yyyy-MM-dd'T'HH:mm:ss.SSS" followed by "Z" or a numeric offset.
	 */
	public static Date extractDate(Node n) {
		String value = extractNodeValue(n);
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		try {
			return DateTimeUtils.parseUwsDate(value.trim());
		} catch (ParseException e) {
			return null;
		} catch (IllegalArgumentException e) {
			// GWT's DateTimeFormat reports text it cannot read this way.
			return null;
		}
	}

	public static long extractLong(Node n) {
		return toLong(extractNodeValue(n));
	}

	/**
	 * The text of the first element with that tag anywhere in the document.
	 */
	public static String getNodeValue(Document doc, String tagName) {
		NodeList list = doc.getElementsByTagName(tagName);
		if (list == null || list.getLength() < 1) {
			return null;
		}
		return extractNodeValue(list.item(0));
	}

	public static long getNodeValueAsLong(Document doc, String tagName) {
		return toLong(getNodeValue(doc, tagName));
	}

	public static int getNodeValueAsInt(Document doc, String tagName) {
		return (int) toLong(getNodeValue(doc, tagName));
	}

	/**
	 * The text of the first direct child element with that name.
	 */
	public static String getTextChild(Element e, String childTagName) {
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && childTagName.equals(child.getNodeName())) {
				return parseTextNode(child);
			}
		}
		return null;
	}

	/**
	 * All text and CDATA children of the node joined; null when it has none, e.g. an empty TD.
	 */
	public static String parseTextNode(Node n) {
		NodeList children = n.getChildNodes();
		StringBuilder sb = null;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			short type = child.getNodeType();
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
				if (sb == null) {
					sb = new StringBuilder();
				}
				sb.append(child.getNodeValue());
			}
		}
		return sb == null ? null : sb.toString();
	}

	private static long toLong(String value) {
		if (value == null) {
			return -1;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
