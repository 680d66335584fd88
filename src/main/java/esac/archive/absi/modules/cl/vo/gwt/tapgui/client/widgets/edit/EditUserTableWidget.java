package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.edit;

import com.google.gwt.user.client.ui.IsWidget;

/**
 * Editor of the column metadata of user tables.
 */
public interface EditUserTableWidget extends IsWidget {

	/**
	 * Sets the DOM id of the widget's element.
	 */
	void setId(String id);

}
