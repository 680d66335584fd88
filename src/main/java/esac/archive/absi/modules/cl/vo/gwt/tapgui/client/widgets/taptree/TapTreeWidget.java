package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.share.ShareData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TreeAction;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.view.TapTreeViewImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One table tree (view and presenter) per TAP service, one of them selected for display.
 */
public class TapTreeWidget {

	private String baseId;
	private EventBus eventBus;
	private Map<String, TapTreePresenter> presenters = new HashMap<String, TapTreePresenter>();
	/** Tables added one by one (external search results), per service */
	private Map<String, Set<String>> serviceTables = new HashMap<String, Set<String>>();
	private String selectedServer;

	public TapTreeWidget(String baseId, EventBus eventBus) {
		this.baseId = baseId;
		this.eventBus = eventBus;
	}

	/**
	 * The main service keeps baseId for its element ids; other services add their URL to it.
	 */
	public void createItem(String tapServer, TableData tableData, ShareData sharedData,
			TableRestrictionsHandler tableRestrictionsHandler, List<TreeAction> treeActions,
			boolean isMainService) {
		String id = isMainService ? baseId : baseId + TapUtils.getTapServiceNameValidForGwtId(tapServer) + "-";
		TapTreeViewImpl view = new TapTreeViewImpl(id, treeActions);
		presenters.put(tapServer, new TapTreePresenter(id, eventBus, view, tapServer, tableData,
				tableRestrictionsHandler, isMainService));
		serviceTables.put(tapServer, new HashSet<String>());
	}

	public void selectServer(String tapServer) {
		this.selectedServer = tapServer;
	}

	public Widget getSelectedView() {
		return getSelectedPresenter().getView().asWidget();
	}

	public TapTreePresenter getSelectedPresenter() {
		return presenters.get(selectedServer);
	}

	public TapTreePresenter getPresenter(String tapService) {
		return presenters.get(tapService);
	}

	public boolean hasTapService(String tapServer) {
		return presenters.containsKey(tapServer);
	}

	/**
	 * @return true only if the table was not yet recorded for that service.
	 */
	public boolean addTapServiceTable(String tapServer, String table) {
		return serviceTables.get(tapServer).add(table);
	}

	public void deleteTapService(String tapServer) {
		presenters.remove(tapServer);
		serviceTables.remove(tapServer);
	}

}
