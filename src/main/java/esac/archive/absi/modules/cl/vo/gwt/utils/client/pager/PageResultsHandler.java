package esac.archive.absi.modules.cl.vo.gwt.utils.client.pager;

import com.google.gwt.http.client.RequestException;

/**
 * A paged data source: it fetches one page at a time and pushes it to its view.
 */
public interface PageResultsHandler {

	int getCurrentResultsIndex();

	int getNumResults();

	int getPageSize();

	void nextPage() throws RequestException;

	void prevPage() throws RequestException;

	boolean fetchData(int start, int size, String order, String jobsFilter, boolean filterBySession)
			throws RequestException;

}
