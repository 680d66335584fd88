/*
 * Connects a GWT table of jobs to paged loading. When the visible range changes, the provider
 * reports the start and length to a registered handler. Whatever loads that page then pushes the
 * rows back through setData.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.view.client.AsyncDataProvider;
import com.google.gwt.view.client.HasData;
import com.google.gwt.view.client.Range;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableDataProvider;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewChanged;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;

import java.util.List;

public class TableJobsDataProvider extends AsyncDataProvider<Job> implements TableDataProvider<Job>{

	private TableViewChanged tableViewChangedHandler;

	public void setTableViewChangeHandler( TableViewChanged tableViewChangedHandler ) {
		this.tableViewChangedHandler = tableViewChangedHandler;
	}

	@Override
	protected void onRangeChanged(HasData<Job> display) {

		Range range = display.getVisibleRange();
		int start = range.getStart();
		int size = range.getLength();

		// With no handler set, range changes are ignored and no page is requested.
		if (tableViewChangedHandler != null) {
			tableViewChangedHandler.tableViewChanged( start, size );
		}

	}
	@Override
	public void setData(int start, List<Job> data) {
		// start is the absolute row index of the first element of data, matching the start passed
		// to the handler.
		updateRowData( start, data);	

	}

}
