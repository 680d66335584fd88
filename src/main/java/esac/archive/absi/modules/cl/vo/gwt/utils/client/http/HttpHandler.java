package esac.archive.absi.modules.cl.vo.gwt.utils.client.http;

import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;

/**
 * Sends one HTTP request with a fixed method and URL.
 */
public interface HttpHandler {

	void setHeader(String header, String value);

	Request sendRequest(String requestData, RequestCallback callback) throws RequestException;

}
