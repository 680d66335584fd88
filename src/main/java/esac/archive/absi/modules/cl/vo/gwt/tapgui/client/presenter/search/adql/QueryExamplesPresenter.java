/*
 * Fetches ADQL query examples from the server and shows them in a dialog, and copies the chosen
 * entry into the query editor. The constructor starts the request for the main service's examples
 * at once and wires the dialog buttons. selectExamplesService later either reuses that cached main
 * list or fetches the examples of an external TAP URL. Each fetch answer reaches the view through
 * populateQueryExamples, which also keeps the main list when no external service was asked for.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.adql.AdqlQueryItem;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.examples.ExamplesParser;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.url.UrlHandlerFactory;

import java.util.List;

public class QueryExamplesPresenter {
	private EventBus eventBus;
	private View view;
	
	/**
	 * Examples of the main service, filled only by a fetch with no external URL; stays null until
	 * that first answer arrives.
	 */
	private List<AdqlQueryItem> mainQueryExamples;
	
	private QueryPresenter.AdqlQueryPanelViewer queryPanelViewer;
	
	private String tapContext;
	
	public QueryExamplesPresenter(final String tapContext,
													final EventBus eventBus,
													final View view,
													final QueryPresenter.AdqlQueryPanelViewer queryPanelViewer) {
		this.tapContext = tapContext;
		this.eventBus = eventBus;
		this.view = view;
		this.queryPanelViewer = queryPanelViewer;
		loadExamples(null);
		bind();
	}
	
	/**
	 * A null tapService asks for the main service's examples; otherwise the encoded URL goes in
	 * ext_tap_url. tapContext is joined directly, so it must be empty or end with a slash for the
	 * path to be well formed.
	 */
	private void loadExamples(final String tapService) {
		String url;
		if (tapService != null) {
			url = tapContext + "tap/examples?ext_tap_url=" + UrlHandlerFactory.getHandler().encode(tapService);
		} else {
			url = tapContext + "tap/examples";
		}
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.POST, url);
		try {
			builder.sendRequest(null, new RequestCallback() {
				public void onResponseReceived(Request request, Response response) {
					// Any status other than 200 is logged and shows an empty list, so no earlier
					// service's examples stay under this one.
					if (200 == response.getStatusCode()) {
						String examples = response.getText();
						// The tapService captured by this request is passed on, so the parsed
						// items and the dialog title belong to the service this request asked for.
						List<AdqlQueryItem> queryExamples = ExamplesParser.parseExamples(examples, tapService);
						populateQueryExamples(tapService, queryExamples);
					} else {
						Log.error("Error fetching examples from server (" + response.getStatusCode() + ")");
						populateQueryExamples(tapService, null);
					}
				}
	
		        // A transport failure only logs; the dialog keeps whatever list it showed before.
		        public void onError(Request request, Throwable exception) {
		        	Log.error(exception.getMessage());
		        	Log.error("Error fetching examples from server");
		        }
			});
	    } catch (RequestException e) {
	    	Log.error(e.getMessage());
	    	Log.error("Error fetching examples from server");
	    }
	}
	
	/**
	 * Only a main-service answer, including a null list after an error, replaces the cached main
	 * list. The dialog title is null for the main service and "External TAP" otherwise.
	 */
	private void populateQueryExamples(final String tapService, List<AdqlQueryItem> queryExamples) {
		if (tapService == null) {
			this.mainQueryExamples = queryExamples;
		}
		view.setQueryExamples(queryExamples, (tapService == null) ? null : "External TAP");
	}
	
	private void bind() {
		view.getCancelButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent e) {
				view.hide();
			}
		});
		
		view.getTableHandler().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent ce) {
				// Picking a table entry copies that example into the query editor and closes the
				// dialog.
				String query = view.getExampleForEvent(ce);
				queryPanelViewer.setAdqlQuery(query);
				view.hide();
			}
		});
	}

	/**
	 * A null or empty URL shows the cached main list without a new request; any other value starts
	 * a fetch for that service.
	 */
	public void selectExamplesService(final String tapService) {
		if (tapService == null || tapService.isEmpty()) {
			view.setQueryExamples(mainQueryExamples, null);
		} else {
			loadExamples(tapService);
		}
	}
	
	public static interface View {
		void setQueryExamples(List<AdqlQueryItem> queryExamples, String extTapName);

		HasClickHandlers getCancelButton();

		void show();

		void hide();

		HasClickHandlers getTableHandler();

		String getExample(int index);

		String getExampleForEvent(ClickEvent click);
	}
	
}
