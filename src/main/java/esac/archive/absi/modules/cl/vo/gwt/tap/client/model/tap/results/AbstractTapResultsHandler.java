/*
 * Fetches TAP query results over HTTP as JSON and loads them into a table view one page at a time.
 * Subclasses build the request URL and call fetchPage, nextPage or prevPage. fetchPage sends the
 * request asynchronously, parses the response into metadata and rows, and hands them to
 * updateView. updateView turns the column metadata into a TableViewColumnsDescription with
 * per-column delegates before setting the rows. The page index is shared state: nextPage and
 * prevPage shift it by the page size, and an error response or transport failure restores the
 * value it had when the request was sent.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.results;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableMetadata;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TapResultData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.presenter.TablePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.jobs.json.TapJsonFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.pager.PageResultsHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableRow;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewColumnsDescription;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableRowColumnDelegateHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMessageParser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandlerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Implements tap results retrieval
 * 
 */
public abstract class AbstractTapResultsHandler implements PageResultsHandler {
	private TablePresenter.View view;
	private int numResults;
	/**
	 * Offset of the current page; incResultsIndex and decResultsIndex move it by pageSize, and
	 * decResultsIndex never lets it go below 0.
	 */
	private int currentIndex;
	private int pageSize;

	/**
	 * Maps the key that TapUtils.getTableRowColumnDelegateKey builds from a column's name and UCD
	 * to the delegate for that column; it is never null after construction.
	 */
	private Map<String, TableRowColumnDelegateHandler> delegatesMap;

	public AbstractTapResultsHandler(TablePresenter.View<TableRow> view,
			int pageSize) {
		// Passes no delegates, so the other constructor substitutes an empty map and no column
		// gets a delegate.
		this(view, pageSize, null);
	}

	public AbstractTapResultsHandler(TablePresenter.View<TableRow> view,
			int pageSize,
			Map<String, TableRowColumnDelegateHandler> delegatesMap) {
		this.view = view;
		this.numResults = 0;
		this.currentIndex = 0;
		this.pageSize = pageSize;

		this.delegatesMap = delegatesMap;
		// A null map becomes an empty one so getDelegates can look up keys without a null check.
		if (this.delegatesMap == null) {
			this.delegatesMap = new HashMap<String, TableRowColumnDelegateHandler>();
		}
	}

	/**
	 * Return the current index for pagination
	 * 
	 * @return
	 */
	@Override
	public int getCurrentResultsIndex() {
		return this.currentIndex;
	}

	/**
	 * Returns the whole number of results
	 * 
	 * @return
	 */
	@Override
	public int getNumResults() {
		return this.numResults;
	}

	/**
	 * Returns the page size
	 * 
	 * @return
	 */
	@Override
	public int getPageSize() {
		return this.pageSize;
	}

	/**
	 * Updates the current result set page
	 * 
	 */
	private void incResultsIndex() {
		this.currentIndex += pageSize;
	}

	private void decResultsIndex() {
		this.currentIndex -= pageSize;
		// Clamped at 0: with currentIndex 10 and pageSize 25 the index would be -15, and it
		// becomes 0.
		if (this.currentIndex < 0) {
			this.currentIndex = 0;
		}
	}

	/**
	 * 
	 * Updates table with the provided metadata and data
	 * 
	 * @param rs
	 */
	public void updateView(TapResultData<TableRow> rs) {
		// Metadata and data results
		if (rs == null) {
			// A null result set clears the table; fetchPage passes null when the response has no
			// columns or no rows.
			view.setNoData();
			return;
		}

		TableMetadata meta = rs.getMetadata();
		if (meta != null) {
			int size = meta.getColumnCount();
			if (size > 0) {
				// Each array holds one entry per column, in metadata order.
				String[] columnNames = new String[size];
				String[] columnSubtitles = new String[size];
				String[] columnUcds = new String[size];
				String[] columnLinkNames = new String[size];
				String[] descriptions = new String[size];

				// For each metadata column, gets column name,
				// unit and ucd
				for (int i = 0; i < size; i++) {
					Log.debug("TableViewColumnsDescription - Parsing row columnName: "
							+ i);

					String columnName = meta.getColumnName(i);

					// Add the units to column subtitle
					Log.debug("TableViewColumnsDescription - Parsing row units: "
							+ i);
					String units = meta.getColumnUnits(i);

					// Null, empty or whitespace-only units leave the subtitle slot null rather
					// than empty.
					if (units != null && !units.trim().isEmpty()) {
						columnSubtitles[i] = units;
					}

					columnNames[i] = columnName;

					Log.debug("TableViewColumnsDescription - Parsing row ucd: "
							+ i);
					columnUcds[i] = meta.getColumnUcd(i);

					columnLinkNames[i] = meta.getColumnLinkName(i);

					descriptions[i] = meta.getColumnDescription(i);
				}

				Log.debug("Creating TableViewColumnsDescription");

				// Prepare gui description
				TableRowColumnDelegateHandler[] delegates = getDelegates(
						columnNames, columnUcds);
				TableViewColumnsDescription columnsDesc = new TableViewColumnsDescription(
						columnNames, columnSubtitles, columnUcds,
						columnLinkNames, descriptions, delegates);

				Log.debug("Setting metadata TableViewColumnsDescription");

				// Load table data description
				view.setMetadata(columnsDesc);

				Log.debug("TableViewColumnsDescription end");

			} else {
				// With no columns or no metadata at all the column description is cleared, but the
				// rows are still set below.
				view.setMetadata(null);
			}
		} else {
			view.setMetadata(null);
		}

		// Add data
		List<TableRow> data = rs.getData();
		// The total passed to the view is the number of rows in this response, or 0 when the list
		// is null.
		int numTotalResults = (data == null) ? 0 : data.size();

		view.setData(0, // badIndex,
				data, // rowData,
				numTotalResults);
	}

	/**
	 * Get delegates associated with column names and ucds
	 * 
	 * @param columnNames
	 * @param columnUcds
	 * @return
	 */
	private TableRowColumnDelegateHandler[] getDelegates(
			String[] columnNames, String[] columnUcds) {
		if (columnNames != null) {
			TableRowColumnDelegateHandler[] delegates = new TableRowColumnDelegateHandler[columnNames.length];
			for (int i = 0; i < columnNames.length; i++) {
				// columnUcds must be at least as long as columnNames; updateView builds both with
				// the same size.
				String key = TapUtils.getTableRowColumnDelegateKey(
						columnNames[i], columnUcds[i]);
				// Columns without a registered delegate keep a null slot, so the array always has
				// one entry per column name.
				TableRowColumnDelegateHandler delegate = delegatesMap.get(key);
				if (delegate != null) {
					delegates[i] = delegate;
				}
			}
			return delegates;

		} else {
			return null;
		}
	}

	/**
	 * 
	 * Requesting the table data to the tap server
	 * 
	 * @param url
	 * @param method
	 * @throws RequestException
	 */
	protected void fetchPage(String url,QueryConstants.HttpRequestMethod method) throws RequestException {

		// Filled only when a 200 response has columns and rows, and then passed to updateView.
		final TapResultData<TableRow> rs = new TapResultData<TableRow>();
		// nextPage and prevPage move the index once this returns; a failed request moves it back.
		final int indexBefore = this.currentIndex;

		// Request to execute
		RequestBuilder.Method httpMethod;
		if (method.equals(QueryConstants.HttpRequestMethod.POST)) {
			httpMethod = RequestBuilder.POST;
		} else {
			httpMethod = RequestBuilder.GET;
		}
	
		// Checks POST params
		String urlToUse;
		final String dataToSend;
		
		if (method.equals(QueryConstants.HttpRequestMethod.POST)) {
			httpMethod = RequestBuilder.POST;
			// For POST the query string moves into the request body: a url of "sync?a=1&b=2" is
			// sent to "sync" with the body "a=1&b=2". Without '?' the url is sent as it is, with
			// no body.
			int p = url.indexOf('?');
			if (p >= 0) {
				urlToUse = url.substring(0, p);
				dataToSend = url.substring(p + 1);
			} else {
				urlToUse = url;
				dataToSend = null;
			}
		} else {
			httpMethod = RequestBuilder.GET;
			urlToUse = url;
			dataToSend = null;
		}

		Log.debug(" Launching url: " + url);

		// Create request and set callback
		UncachedRequestBuilder builder = new UncachedRequestBuilder(
				httpMethod,
				urlToUse);

		// Set content header
		if (httpMethod == RequestBuilder.POST) {
			// The POST body is the form-encoded parameter string split off the url above.
			builder.setHeader("Content-type",
					"application/x-www-form-urlencoded");
		}

		// The call is asynchronous and returns before either callback runs, so nextPage and
		// prevPage change the index before the response is handled.
		builder.sendRequest(dataToSend, new RequestCallback() {
			public void onResponseReceived(Request request, Response response) {
				// Stays 0 when debug logging is off; the elapsed-time message below is also a
				// debug call.
				long startTimeMillis = 0;

				if (Log.isDebugEnabled()) {
					startTimeMillis = System.currentTimeMillis();
				}

				if (200 == response.getStatusCode()) {
					
					Log.debug(" Results found: code 200 ");
					
					String text = response.getText();
					// The body is wrapped in parentheses before parsing. Metadata is parsed first
					// because the row parser takes it as input.
					TableMetadata metadata = TapJsonFactory.getTapJobResultsHandler().getJobMetadata(
							"(" + text + ")");

					List<TableRow> data = TapJsonFactory.getTapJobResultsHandler().getJobData("(" + text + ")",
							metadata);

					// An empty table, with either no columns or no rows, goes through
					// updateView(null) and so ends in setNoData.
					if (metadata.getColumnCount() == 0
							|| data.size() == 0) {
						
						updateView(null);
						
					} else {
						Log.debug(" Results found: adding data ");
						
						rs.setMetadata(metadata);
						
						Log.debug(" Results found: set data ");
						
						rs.setData(data);
						
						Log.debug(" Results found: update view ");

						updateView(rs);

						Log.debug("Data added to table: " + data.size()
								+ " rows ["
								+ (System.currentTimeMillis() - startTimeMillis)
								+ " ms]");
					}

				} else {
					Log.error("Couldn't retrieve JSON ("
							+ response.getStatusText() + ")");

					// The server's error body is parsed into a message item and shown in the
					// shared error dialog rather than in the view.
					UwsErrorMsgItem errorMsgItem = UwsErrorMessageParser
							.parseTapErrorMessage(response.getText());

					UwsMessageDialogHandlerFactory.getErrorHandler()
							.showMessage(errorMsgItem);
					currentIndex = indexBefore;
				}
			}

			// Transport failures are logged and shown in the view's message; the page index moves
			// back.
			public void onError(Request request, Throwable exception) {
				Log.error(exception.getMessage());
				Log.error("Error fetching JSON data from server");
				view.setMessage("Error fetching data: " + exception.getMessage());
				currentIndex = indexBefore;
			}
		});
	}

	protected void nextPage(String url, QueryConstants.HttpRequestMethod method) throws RequestException {
		// The index moves right after the request is sent, before any response arrives, and moves
		// back if the request fails.
		fetchPage(url, method);
		incResultsIndex();
	}

	protected void prevPage(String url, QueryConstants.HttpRequestMethod method) throws RequestException {
		fetchPage(url, method);
		// Moves back one page after sending; decResultsIndex clamps the index at 0.
		decResultsIndex();
	}
	
	protected void fetchData(String url, QueryConstants.HttpRequestMethod method, int start, int size) throws RequestException {
		// Always throws, because offset-based fetching is not supported here; only the page
		// methods work.
		throw new RequestException("This handler works with 'prevPage' and 'nextPage' only");
	}
}
