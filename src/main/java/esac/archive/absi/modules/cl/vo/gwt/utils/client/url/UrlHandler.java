package esac.archive.absi.modules.cl.vo.gwt.utils.client.url;

/**
 * Encodes and decodes one query-string parameter value.
 */
public interface UrlHandler {

	String encode(String value);

	String decode(String value);

}
