package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results;

/**
 * One hit of the external TAP (GloTS) search: a whole TAP service or a table of one.
 */
public abstract class GlotsResult {

	private String serviceUrl;
	private String ivoid;

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public String getIvoid() {
		return ivoid;
	}

	public void setIvoid(String ivoid) {
		this.ivoid = ivoid;
	}

	public boolean isService() {
		return !isTable();
	}

	public abstract boolean isTable();

	/**
	 * Text shown for the hit in the results list.
	 */
	public abstract String getTitle();

	public abstract String getDescription();

}
