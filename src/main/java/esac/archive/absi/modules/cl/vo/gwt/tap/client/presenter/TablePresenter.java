package esac.archive.absi.modules.cl.vo.gwt.tap.client.presenter;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.user.client.ui.IsWidget;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.pager.PageResultsHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewColumnsDescription;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewSortHandler;

import java.util.List;

/**
 * Joins a table view to the handler that fetches its data. The handler puts the data it gets
 * into the view itself; this presenter starts the fetches and shows a request that could not be
 * sent.
 */
public class TablePresenter {

	public interface View<T> extends IsWidget {

		void setTableViewSortHandler(TableViewSortHandler sortHandler);

		void setMetadata(TableViewColumnsDescription columnsDescriptions);

		void setData(int start, List<T> data, int numTotalResults);

		void setNoData();

		void setLoadingData();

		void setMessage(String msg);

		void setFadeMessage(String msg);

		void cancelFadeMessage();
	}

	private View view;
	private PageResultsHandler handler;

	/**
	 * The event bus is not used.
	 */
	public TablePresenter(EventBus eventBus, View view, PageResultsHandler handler) {
		this.view = view;
		this.handler = handler;
	}

	/**
	 * Fetches the next page of the handler.
	 */
	public void fetchData() {
		view.setLoadingData();
		try {
			handler.nextPage();
		} catch (RequestException e) {
			view.setMessage("Error fetching data: " + e.getMessage());
		}
	}

	/**
	 * Fetches the rows start..start+size-1 in the given order. The view keeps its message until
	 * the handler updates it.
	 * 
	 * @return what the handler returns; false if the request could not be sent
	 */
	public boolean fetchData(int start, int size, String order, String jobsFilter, boolean filterBySession) {
		try {
			return handler.fetchData(start, size, order, jobsFilter, filterBySession);
		} catch (RequestException e) {
			view.setMessage("Error fetching data: " + e.getMessage());
			return false;
		}
	}

}
