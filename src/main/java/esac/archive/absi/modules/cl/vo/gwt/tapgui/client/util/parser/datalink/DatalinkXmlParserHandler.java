/*
 * Parses an XML datalink response into DatalinkLink objects. The name attributes of the FIELD
 * elements give the column names. The TD cells of each TR row are matched to those names by
 * position, and recognised columns are copied onto a link. Accepted links are grouped by the
 * RETRIEVAL_TYPE parameter found in their access URL.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.parser.datalink;

import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink.DatalinkLink;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.xml.UtilsXmlParserHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatalinkXmlParserHandler implements DatalinkParserHandler {

	@Override
	public void initialize() {
		// Do nothing

	}

	@Override
	public Map<String, List<DatalinkLink>> getDatalinks(String xml, boolean ignoreInvalidItems) {
	
		// Get fields
		Document dom = XMLParser.parse(xml);
		// FIELD order defines the column index of each name; cell i of every row is read as field
		// i.
		NodeList fieldNodes = dom.getElementsByTagName("FIELD");
		List<String> fields = getFields(fieldNodes);
		
		// Get datalinks
		NodeList rowNodes = dom.getElementsByTagName("TR");
		// A LinkedHashMap keeps the groups in the order their retrieval type first appears among
		// the rows.
		Map<String, List<DatalinkLink>> datalinks = new LinkedHashMap<>();
		
		for (int i = 0; i < rowNodes.getLength(); i++) {
			Element n = (Element) rowNodes.item(i);
			DatalinkLink dataLinkLink = this.getDataLink(n, fields);
			
			// When invalid items are ignored, rows failing hasValidUrl are skipped; otherwise
			// every row is kept.
			if (!ignoreInvalidItems || dataLinkLink.hasValidUrl()){
				// link accepted: add it, grouped by retrieval type
				String retrievalType = dataLinkLink.getRetrievalType();
				// The retrieval type is null when the access URL lacks RETRIEVAL_TYPE, and such
				// links are grouped under a null key.
				List<DatalinkLink> links = datalinks.get(retrievalType);
				if (links == null) {
					links = new ArrayList<>();
					datalinks.put(retrievalType, links);
				}
				links.add(dataLinkLink);
			}			
		}
		
		return datalinks;
	}
		
	private List<String> getFields(NodeList fieldNodes) {		
		List<String> fields = new ArrayList<>();
		
		for (int i = 0; i < fieldNodes.getLength(); i++) {
			Element n = (Element) fieldNodes.item(i);
			String name = n.getAttribute("name");
			fields.add(name);
		}
		
		return fields;
	}

	private DatalinkLink getDataLink(Element tr, List<String> fields) {

		NodeList tds = tr.getElementsByTagName("TD");

		DatalinkLink datalink = new DatalinkLink();

		for (int i = 0; i < tds.getLength(); i++) {

			Node td = tds.item(i);
			String value = UtilsXmlParserHandler.parseTextNode(td);
			// A row with more TD cells than there are FIELD names makes fields.get throw
			// IndexOutOfBoundsException.
			String field = fields.get(i);

			this.setValue(value, datalink, field);

		}
		return datalink;

	}

	private void setValue(String value, DatalinkLink datalink, String field) {
		
		// Names are compared ignoring case, and columns with any other name are ignored.
		if ("id".equalsIgnoreCase(field)) {
			datalink.setId(value);
		} else if ("access_url".equalsIgnoreCase(field)) {
			datalink.setAccessUrl(value);
			
			// The retrieval type is always derived from the access URL, so it is never read as a
			// column of its own.
			datalink.setRetrievalType(this.extractRetrievalType(value));

		} else if ("service_def".equalsIgnoreCase(field)) {
			datalink.setServiceDef(value);
		} else if ("error_message".equalsIgnoreCase(field)) {
			datalink.setErrorMsg(value);
		} else if ("semantics".equalsIgnoreCase(field)) {
			datalink.setSemantics(value);
		} else if ("description".equalsIgnoreCase(field)) {
			datalink.setDescription(value);
		} else if ("content_type".equalsIgnoreCase(field)) {
			datalink.setContentType(value);
		} else if ("content_length".equalsIgnoreCase(field)) {
			datalink.setContentLength(value);
		}	
	}

	
	private String extractRetrievalType(String value) {
			
		// An empty access_url cell (an error row) is parsed as null.
		int p = value == null ? -1 : value.indexOf("RETRIEVAL_TYPE=");
		if (p < 0){
			return null;
		}
		
		// For "a?ID=1&RETRIEVAL_TYPE=CUTOUT&X=2", i is the '=' right after the key and e is the
		// following '&', giving "CUTOUT"; with no '&' after the key, the rest of the string is
		// returned.
		int i = value.indexOf('=',p+1);
		int e = value.indexOf('&',p+1);
		
		if (e < 0) {			
			return value.substring(i+1);
		}else {
			return value.substring(i+1,e);
		}
	}
	

}
