package esac.archive.absi.modules.cl.vo.gwt.utils.client.http;

import com.google.gwt.http.client.RequestBuilder;

public class HttpHandlerFactory {

	private HttpHandlerFactory() {
		// empty
	}

	/**
	 * A new handler on each call, as a handler is bound to its method and URL.
	 */
	public static HttpHandler getHandler(RequestBuilder.Method method, String url) {
		return new UncachedRequestBuilder(method, url);
	}

}
