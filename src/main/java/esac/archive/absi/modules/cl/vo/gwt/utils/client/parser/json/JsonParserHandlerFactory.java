/*
 * Hands out a single DefaultJsonParserHandler, built on the first getHandler call and reused after
 * that.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.parser.json;

public class JsonParserHandlerFactory {

    private static JsonParserHandler handler = null;

    private JsonParserHandlerFactory() {
        // empty
    }

    public static JsonParserHandler getHandler() {
        if (handler == null) {
            handler = new DefaultJsonParserHandler();
            // Runs before the first return, so no caller receives a parser that has not been
            // initialized.
            handler.initialize();
        }
        return handler;
    }

}
