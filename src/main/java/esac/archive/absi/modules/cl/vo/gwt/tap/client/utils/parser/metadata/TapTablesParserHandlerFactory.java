package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.xml.TapTablesXmlParserHandler;

/**
 * Gives the parser of a TAP service's tables description for a format.
 */
public class TapTablesParserHandlerFactory {

	public static final String FORMAT_XML = "xml";

	private static TapTablesParserHandler xmlHandler = null;

	private TapTablesParserHandlerFactory() {
	}

	/**
	 * Only "xml" is known; any other format gives null.
	 */
	public static TapTablesParserHandler getHandler(String format) {
		if (!FORMAT_XML.equals(format)) {
			return null;
		}
		if (xmlHandler == null) {
			xmlHandler = new TapTablesXmlParserHandler();
		}
		xmlHandler.initialize();
		return xmlHandler;
	}

}
