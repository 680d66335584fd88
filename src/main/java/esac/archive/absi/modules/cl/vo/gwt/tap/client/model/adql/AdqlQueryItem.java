package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.adql;

/**
 * One ADQL example: its description (HTML) and its query.
 */
public class AdqlQueryItem {

	private String description;
	private String query;
	private boolean externalTap;

	public AdqlQueryItem(String description, String query) {
		this.description = description;
		this.query = query;
		this.externalTap = false;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The query put into the editor.
	 */
	public String getQuery() {
		return query;
	}

	/**
	 * The query as shown in the examples list; it is the full query.
	 */
	public String getVisibleQuery() {
		return query;
	}

	/**
	 * True for an example read from an external TAP service.
	 */
	public boolean isExternalTap() {
		return externalTap;
	}

	public void setExternalTap(boolean externalTap) {
		this.externalTap = externalTap;
	}

}
