package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.searchfield;

import com.google.gwt.user.client.ui.Label;

/**
 * One entry of a DropdownList: shows its name and carries a value.
 */
public class ListItem extends Label {

	private String name;
	private String value;

	public ListItem(String name, String value) {
		super(name);
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

}
