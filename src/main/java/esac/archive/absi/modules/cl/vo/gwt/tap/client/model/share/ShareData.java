package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.share;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user.UserStatus;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share.SharedGroup;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share.SharedItemBase;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.xml.UwsXmlParserHandlerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The sharing state of the logged user (the groups and the shared items) and the table tree that
 * depends on it; both are reloaded together.
 */
public class ShareData {

	private String tapContext;
	private TableData tableData;
	private List<SharedGroup> sharedGroups;
	private List<SharedItemBase> sharedItems;

	public ShareData(String tapContext, TableData tableData) {
		this.tapContext = tapContext;
		this.tableData = tableData;
		this.sharedGroups = new ArrayList<SharedGroup>();
		this.sharedItems = new ArrayList<SharedItemBase>();
	}

	/**
	 * Asks the server for the share data of the logged user (an anonymous user has none) and
	 * reloads the table tree.
	 * 
	 * @return true while the tree load is pending, false if one was already running
	 */
	public boolean doLoadDataFromServer() {
		if (UserStatus.isUserLogged()) {
			loadShareData(UwsURLBuilder.buildGetSharedGroups(tapContext), true);
			loadShareData(UwsURLBuilder.buildGetSharedItems(tapContext), false);
		} else {
			sharedGroups = new ArrayList<SharedGroup>();
			sharedItems = new ArrayList<SharedItemBase>();
		}
		return tableData.doLoadTableTreeFromServer();
	}

	public List<SharedGroup> getSharedGroups() {
		return sharedGroups;
	}

	public List<SharedItemBase> getSharedItems() {
		return sharedItems;
	}

	private void loadShareData(String url, final boolean groups) {
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.GET, url);
		try {
			builder.sendRequest(null, new RequestCallback() {
				public void onResponseReceived(Request request, Response response) {
					if (200 != response.getStatusCode()) {
						Log.error("Error fetching share data from server: status error: "
								+ response.getStatusCode());
						return;
					}
					String xml = response.getText();
					// The parser gives null for a document without entries.
					if (groups) {
						List<SharedGroup> list = UwsXmlParserHandlerFactory.getHandler().getSharedGroups(xml);
						sharedGroups = (list == null) ? new ArrayList<SharedGroup>() : list;
					} else {
						List<SharedItemBase> list = UwsXmlParserHandlerFactory.getHandler().getSharedResources(xml);
						sharedItems = (list == null) ? new ArrayList<SharedItemBase>() : list;
					}
				}

				public void onError(Request request, Throwable exception) {
					Log.error("Error fetching share data from server: " + exception.getMessage());
				}
			});
		} catch (RequestException e) {
			Log.error("Error fetching share data from server: " + e.getMessage());
		}
	}

}
