package esac.archive.absi.modules.cl.vo.gwt.utils.client.http;

import com.google.gwt.http.client.RequestBuilder;

/**
 * A RequestBuilder whose answers are not taken from the browser or proxy cache: every request
 * carries no-cache headers.
 */
public class UncachedRequestBuilder extends RequestBuilder implements HttpHandler {

	public UncachedRequestBuilder(Method httpMethod, String url) {
		super(httpMethod, url);
		setHeader("Cache-Control", "no-cache");
		setHeader("Pragma", "no-cache");
		setHeader("If-Modified-Since", "Thu, 01 Jan 1970 00:00:00 GMT");
	}

}
