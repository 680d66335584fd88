package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.list;

/**
 * Read-only view of a list box: the presenters only read the selected item's text.
 */
public interface ListFunctions {

	int getSelectedIndex();

	String getItemText(int index);

}
