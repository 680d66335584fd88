package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables;

import com.google.gwt.user.client.ui.Widget;

/**
 * Optional widget shown in the table footer, next to the pager.
 */
public interface TableViewExtraOptions {

	double getWidth();

	Widget getExtraOptionsWidget();

}
