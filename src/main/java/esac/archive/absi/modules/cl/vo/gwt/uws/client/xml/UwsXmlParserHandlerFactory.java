package esac.archive.absi.modules.cl.vo.gwt.uws.client.xml;

public class UwsXmlParserHandlerFactory {

	private static UwsXmlParserHandler defaultHandler = null;
	private static UwsXmlParserHandler handler = null;

	private UwsXmlParserHandlerFactory() {
		//empty
	}

	/**
	 * Returns the handler given to setHandler if there is one, else a lazily built
	 * UwsDefaultXmlParserHandler; either way initialize() runs on every call.
	 */
	public static UwsXmlParserHandler getHandler() {
		if (handler == null) {
			if (defaultHandler == null) {
				defaultHandler = new UwsDefaultXmlParserHandler();
			}
			defaultHandler.initialize();
			return defaultHandler;
		}
		handler.initialize();
		return handler;
	}

	public static void setHandler(UwsXmlParserHandler h) {
		UwsXmlParserHandlerFactory.handler = h;
	}
}
