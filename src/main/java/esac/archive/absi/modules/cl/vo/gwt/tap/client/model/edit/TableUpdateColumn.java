package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.edit;

/**
 * The edited metadata of one column of a user table, as sent to the TableTool servlet.
 */
public class TableUpdateColumn {

	private String name;
	private String ucd;
	private String utype;
	private boolean indexed;
	private String flags;

	/**
	 * @param flags flag ids joined by commas, e.g. "ra" or "flux,mag" (see
	 *        TapConstants.TABLE_TOOL_PARAM_TAP_TABLE_FLAG_ID_*); empty for none
	 */
	public TableUpdateColumn(String name, String ucd, String utype, boolean indexed, String flags) {
		this.name = name;
		this.ucd = ucd;
		this.utype = utype;
		this.indexed = indexed;
		this.flags = flags;
	}

	public String getName() {
		return name;
	}

	public String getUcd() {
		return ucd;
	}

	public String getUtype() {
		return utype;
	}

	public boolean isIndexed() {
		return indexed;
	}

	public String getFlags() {
		return flags;
	}

}
