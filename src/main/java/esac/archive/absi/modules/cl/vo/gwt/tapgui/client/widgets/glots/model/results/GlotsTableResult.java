package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results;

/**
 * A hit that is a table of a TAP service, shown by its qualified name.
 */
public class GlotsTableResult extends GlotsResult {

	private String tableName;
	private String description;

	public GlotsTableResult() {
		super();
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean isTable() {
		return true;
	}

	@Override
	public String getTitle() {
		return tableName;
	}

}
