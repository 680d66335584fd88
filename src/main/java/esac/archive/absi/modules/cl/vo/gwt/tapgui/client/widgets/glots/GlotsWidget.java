/*
 * Runs the external TAP search dialog: the constructor builds the view and wires its buttons, show
 * centers it, and each button either searches, closes the dialog or announces a choice. Submit
 * sends the trimmed keywords as an uncached GET to the URL built by TapURLBuilder and fills the
 * view with the parsed hits. Accept fires one TapServiceListEvent with the selected hits, while
 * the URL button fires one TapServiceEvent for a service made from the typed URL. Both hide the
 * dialog before firing, and both ignore the click when nothing is selected or typed.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.TapGlotsResultsParser;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.View;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.events.TapServiceEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.events.TapServiceListEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsResult;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsServiceResult;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.view.GlotsResultsWidget;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.view.GlotsView;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.MessageDialogHandlerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * External TAP search: drives the GlotsView dialog. A keyword search asks the GloTS service of
 * serverUrl for matching tables; the chosen services and tables are announced on the event bus.
 */
public class GlotsWidget {

	private EventBus eventBus;
	private String serverUrl;
	private View view;

	/**
	 * @param isInternal when set, the dialog also offers adding a TAP service by its URL.
	 */
	public GlotsWidget(String appid, EventBus eventBus, String serverUrl, boolean isInternal) {
		this.eventBus = eventBus;
		this.serverUrl = serverUrl;
		GlotsResultsWidget resultsWidget = new GlotsResultsWidget(appid, eventBus);
		this.view = new GlotsView(appid, appid, resultsWidget, isInternal);
		// bind attaches handlers to the view's buttons, so it must run after the view is assigned.
		bind();
	}

	private void bind() {
		view.getSubmitButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				search(view.getKeywords().trim());
			}
		});

		view.getAcceptButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				List<GlotsResult> selected = view.getSelectedItems();
				// An empty selection leaves the dialog open and fires nothing.
				if (selected.isEmpty()) {
					return;
				}
				view.hide();
				eventBus.fireEvent(new TapServiceListEvent(selected));
			}
		});

		view.getExtTapUrlButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				String url = view.getExtTapUrl().trim();
				if (url.isEmpty()) {
					return;
				}
				// Only the service URL is set; the ivoid stays null.
				GlotsServiceResult service = new GlotsServiceResult();
				service.setServiceUrl(url);
				view.hide();
				eventBus.fireEvent(new TapServiceEvent(service));
			}
		});

		view.getClearSelectionButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				view.clearSelectedItems();
			}
		});

		view.getCancelButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				view.hide();
			}
		});
	}

	public void show() {
		view.center();
	}

	private void search(String keywords) {
		String url = TapURLBuilder.buildGlotsSearch(serverUrl, keywords);
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.GET, url);
		// The wait cursor is reset on every exit path: a response, a transport error, and the
		// exception thrown when the request cannot be sent.
		TapUtils.showWaitCursor();
		try {
			builder.sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, Response response) {
					TapUtils.showDefaultCursor();
					// Only status 200 is parsed; any other status shows the response text in a
					// dialog and does not update the results.
					if (200 == response.getStatusCode()) {
						// The parsed hits are copied into a new list before they are handed to the
						// view.
						List<GlotsResult> results = new ArrayList<GlotsResult>(
								TapGlotsResultsParser.getGlotsResults(response.getText()));
						view.updateResults(results);
					} else {
						MessageDialogHandlerFactory.getGenericMessageHandler().showMessage("Error",
								"External TAP search failed: " + response.getText(), "400px", "100px");
					}
				}

				@Override
				public void onError(Request request, Throwable exception) {
					TapUtils.showDefaultCursor();
					// Transport errors are only logged; no dialog is shown and the results stay
					// unchanged.
					Log.error("Error in external TAP search: " + exception.getMessage());
				}
			});
		} catch (RequestException e) {
			TapUtils.showDefaultCursor();
			Log.error("Error in external TAP search: " + e.getMessage());
		}
	}

}
