package esac.archive.absi.modules.cl.vo.gwt.utils.client.url;

import com.google.gwt.http.client.URL;

public class UrlHandlerFactory {

	private static UrlHandler handler = null;

	private UrlHandlerFactory() {
		// empty
	}

	/**
	 * The default handler escapes everything a query-string value needs, including &amp;, =, +
	 * and spaces.
	 */
	public static UrlHandler getHandler() {
		if (handler == null) {
			handler = new UrlHandler() {
				@Override
				public String encode(String value) {
					return URL.encodeQueryString(value);
				}

				@Override
				public String decode(String value) {
					return URL.decodeQueryString(value);
				}
			};
		}
		return handler;
	}

}
