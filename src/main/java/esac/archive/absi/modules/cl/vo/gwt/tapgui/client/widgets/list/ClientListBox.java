package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.list;

import com.google.gwt.user.client.ui.ListBox;

/**
 * A plain ListBox handed to presenters as ListFunctions.
 */
public class ClientListBox extends ListBox implements ListFunctions {

	public ClientListBox() {
		super();
	}

	public ClientListBox(boolean multipleSelection) {
		super();
		setMultipleSelect(multipleSelection);
	}

}
