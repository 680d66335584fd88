/*
 * Hands out the datalink parser. A handler installed through setHandler takes precedence;
 * otherwise a single XML parser is created lazily and shared. Every getHandler call runs
 * initialize on the handler before returning it.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.parser.datalink;

public class DatalinkParserHandlerFactory {

	public static final String FORMAT_XML = "xml";
	
	private static DatalinkParserHandler defaultHandler = null;
	private static DatalinkParserHandler handler = null;
	
	private DatalinkParserHandlerFactory(){
		//empty
	}
		
	public static DatalinkParserHandler getHandler() {
		
		if (DatalinkParserHandlerFactory.handler == null){
			initDefaultHandlerIfRequired();
			defaultHandler.initialize();
			return defaultHandler;
		}else{
			handler.initialize();
			return handler;
		}
		
	}

	/**
	 * Synchronized so that concurrent first calls create only one default handler.
	 */
	private static synchronized void initDefaultHandlerIfRequired() {
		if (defaultHandler == null){
			defaultHandler = new DatalinkXmlParserHandler();
		}		
	}

	/**
	 * Passing null has the same effect as setDefaultHandler.
	 */
	public static void setHandler(DatalinkParserHandler h) {
		DatalinkParserHandlerFactory.handler= h;
	}
	
	public static void setDefaultHandler() {
		DatalinkParserHandlerFactory.handler= null;
	}
}
