/*
 * Startup runs in two steps. onModuleLoad sends one GET for the user status, built from the page's
 * base URL. Every outcome of that request ends in a call to start: a reply with any status, a
 * transport error, or a request that could not be sent. Only a 200 reply stores user details
 * first. start builds the model objects and one event bus shared by the GUI, the notifications
 * presenter and manager, and the events poller. It places the GUI on the page, then fires the
 * login event and starts polling.
 */
package esac.archive.absi.modules.cl.vo.gwt.app.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RootLayoutPanel;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.share.ShareData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.TapGui;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.SearchRadiusValue;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.DefaultTableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.notifications.NotificationsPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiArguments;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.DefaultEventsManagerChecker;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.EventsManager;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.NotificationsManager;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user.UserStatus;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.LoginEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.fade.NotificationPulsatingWidget;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.xml.UwsXmlParserHandlerFactory;

/**
 * The host's part: asks the login status, then builds the TAP GUI for the service this page comes
 * from, with the notifications icon and the server events polling.
 */
public class TapGuiEntryPoint implements EntryPoint
{
	/**
	 * The same prefix is handed to TapGui as its base id and to the notifications icon.
	 */
	private static final String BASE_ID = "tapgui-";
	/**
	 * Interval handed to DefaultEventsManagerChecker.start for polling the server events.
	 */
	private static final int EVENTS_CHECK_INTERVAL = 3000;

	public void onModuleLoad()
	{
		// The base URL serves as the TAP context, the data server URL and the root of the user
		// status URL.
		final String tapContext = GWT.getHostPageBaseURL();
		RequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.GET,
				UwsURLBuilder.buildCheckUserStatusURL(tapContext));
		try {
			builder.sendRequest(null, new RequestCallback() {
				public void onResponseReceived(Request request, Response response)
				{
					// Any status other than 200 still starts the GUI, with the user details left
					// as UserStatus already had them.
					if (response.getStatusCode() == 200) {
						UserStatus.setUserDetails(UwsXmlParserHandlerFactory.getHandler()
								.getUserDetails(response.getText()));
					}
					// start is reached in every branch, so the GUI is shown even when the status
					// check fails.
					start(tapContext);
				}

				public void onError(Request request, Throwable exception)
				{
					// A transport error is treated like an anonymous session.
					start(tapContext);
				}
			});
		} catch (RequestException e) {
			// sendRequest threw before sending, so start runs at once instead of from a callback.
			start(tapContext);
		}
	}

	private void start(String tapContext)
	{
		// One bus for every part below, so events fired by one reach the others.
		EventBus eventBus = new SimpleEventBus();
		// TapGui gives its default restrictions only to its child presenters, not to a host's
		// TableData: the tables' info popups need them.
		TableData tableData = new TableData(tapContext, null, null, new DefaultTableRestrictionsHandler());
		// ShareData wraps this same TableData, so reloading the share data reloads the tree the
		// GUI shows.
		ShareData shareData = new ShareData(tapContext, tableData);

		TapGuiArguments args = new TapGuiArguments();
		args.setEventBus(eventBus);
		args.setTapContext(tapContext);
		args.setBaseId(BASE_ID);
		args.setAppid("TAP");
		args.setAppTitle("TAP");
		args.setAppVersion("1.0");
		// The data server is the same service as the TAP context.
		args.setDataServerUrl(tapContext);
		// The Basic form's "Reset Form" puts the radius back to this default.
		args.setSearchRadiusDefaultValue(new SearchRadiusValue("5", TapGuiConstants.RadiusUnit.ARCSEC));
		// The same TableData and ShareData instances reach TapGui and, below, the notifications
		// presenter.
		args.setTableData(tableData);
		args.setShareData(shareData);
		TapGui tapGui = new TapGui(args);

		NotificationPulsatingWidget notificationsIcon = new NotificationPulsatingWidget(BASE_ID);
		FlowPanel header = new FlowPanel();
		header.add(notificationsIcon);
		// The north panel is added before the center one because a DockLayoutPanel takes its
		// center widget last.
		DockLayoutPanel page = new DockLayoutPanel(Unit.PX);
		// The header strip is 30 pixels high, per the Unit.PX layout.
		page.addNorth(header, 30);
		page.add(tapGui.getPanel());
		// RootLayoutPanel fills the browser window and resizes the page with it.
		RootLayoutPanel.get().add(page);

		// The presenter gets the same icon placed in the header and the shared ShareData.
		NotificationsPresenter notificationsPresenter = new NotificationsPresenter(tapContext, eventBus,
				shareData, notificationsIcon);
		// The existing notifications are loaded once at start; later ones come through the polled
		// events.
		new NotificationsManager(tapContext, notificationsPresenter, eventBus).loadNotifications();

		// Fired only after the GUI and presenters exist, since SimpleEventBus delivers an event
		// only to handlers already registered.
		eventBus.fireEvent(new LoginEvent("USER_STATUS_UPDATED"));
		new DefaultEventsManagerChecker().start(EVENTS_CHECK_INTERVAL,
				EventsManager.getEventsManager(tapContext, eventBus));
	}
}
