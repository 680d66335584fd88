/*
 * Filled field by field through its setters. Only id, retrieval type and description can be read
 * back; the access URL is only tested by hasValidUrl.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink;

/**
 * One row of a DataLink VOTable.
 */
public class DatalinkLink {

	private String id;
	private String accessUrl;
	private String retrievalType;
	private String serviceDef;
	private String errorMsg;
	private String semantics;
	private String description;
	private String contentType;
	private String contentLength;

	/**
	 * Every field starts null, so hasValidUrl is false until setAccessUrl is called.
	 */
	public DatalinkLink() {
	}

	/**
	 * @return true when the row has a non-blank access URL
	 */
	public boolean hasValidUrl() {
		// Trimming makes a URL of spaces only count as missing: "  " gives false.
		return accessUrl != null && !accessUrl.trim().isEmpty();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setAccessUrl(String accessUrl) {
		this.accessUrl = accessUrl;
	}

	public String getRetrievalType() {
		return retrievalType;
	}

	public void setRetrievalType(String retrievalType) {
		this.retrievalType = retrievalType;
	}

	public void setServiceDef(String serviceDef) {
		this.serviceDef = serviceDef;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setSemantics(String semantics) {
		this.semantics = semantics;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setContentLength(String contentLength) {
		this.contentLength = contentLength;
	}

}
