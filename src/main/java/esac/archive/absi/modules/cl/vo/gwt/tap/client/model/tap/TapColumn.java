package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap;

/**
 * Metadata of one column of a TAP result.
 */
public class TapColumn {

	private String name;
	private String description;
	private String unit;
	private String ucd;
	private String linkName;

	/**
	 * @param linkName text of the link shown for a cell whose value is a URL; null when the
	 *        column holds no URLs
	 */
	public TapColumn(String name, String description, String unit, String ucd, String linkName) {
		this.name = name;
		this.description = description;
		this.unit = unit;
		this.ucd = ucd;
		this.linkName = linkName;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUnit() {
		return unit;
	}

	public String getUcd() {
		return ucd;
	}

	public String getLinkName() {
		return linkName;
	}

}
