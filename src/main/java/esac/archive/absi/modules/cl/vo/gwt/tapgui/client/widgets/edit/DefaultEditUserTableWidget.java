/*
 * Supplies a FlexTable with the search form table style as the user table editor, with a default
 * element id built from baseId.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.edit;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;

/**
 * Default editor: a table whose element id is set by setId.
 */
public class DefaultEditUserTableWidget extends Composite implements EditUserTableWidget {

	private static final String GWT_BASE_ID = "EditUserTableWidget-";

	public DefaultEditUserTableWidget(String baseId) {
		FlexTable table = new FlexTable();
		table.addStyleName("tapgui-FlexTable-SearchFormPanel");
		table.getElement().setId(baseId + GWT_BASE_ID + "FlexTable-table");
		initWidget(table);
	}

	@Override
	public void setId(String id) {
		// The Composite's element is the table itself, so this replaces the id set in the
		// constructor.
		getElement().setId(id);
	}

}
