package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables;

import com.google.gwt.view.client.HasData;

import java.util.List;

/**
 * Source of the rows shown by a TableView: the view attaches its table as a display and pushes
 * each page of rows through setData.
 */
public interface TableDataProvider<T> {

	/**
	 * Sets the rows of the page starting at row index start.
	 */
	void setData(int start, List<T> data);

	void addDataDisplay(HasData<T> display);

}
