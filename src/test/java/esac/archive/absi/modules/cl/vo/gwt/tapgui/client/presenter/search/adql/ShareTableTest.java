/*
 * Builds the whole TapGui into the page, with its table tree served from the module's test data
 * and a known user set in UserStatus. It then ticks a table and presses the share button, and
 * checks that a ShareEvent with that table reaches the bus given in the arguments. The table data
 * loads asynchronously, so the test waits with delayTestFinish and does its clicks and assertions
 * in a TableDataListener that ends the test.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.InputElement;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.ui.RootPanel;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.TapGui;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.DefaultTableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiArguments;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user.UserDetails;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user.UserStatus;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.ShareEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.ShareEventHandler;

/**
 * With one user table ticked in the tree, the "Share table" button fires ShareEvent with
 * that table on the host's event bus (the share dialog is the host's). The tree comes from
 * testdata/share/tap/tables in the test module's public folder; the user is alice.
 */
public class ShareTableTest extends GWTTestCase {
	public String getModuleName() {
		return "esac.archive.absi.modules.cl.vo.gwt.TapGui";
	}

	/**
	 * Widget ids carry prefixes such as the base id, so elements are matched by the end of their
	 * id. The first match is returned; with none, the caller's chained call throws and the test
	 * fails.
	 */
	private static Element byIdEnd(String tag, String idEnd) {
		NodeList<Element> all = Document.get().getElementsByTagName(tag);
		for (int i = 0; i < all.getLength(); i++) {
			if (all.getItem(i).getId().endsWith(idEnd)) {
				return all.getItem(i);
			}
		}
		return null;
	}

	/** A left click as the browser gives it to a PushButton: over, down, up. */
	private static void press(Element e) {
		Document d = Document.get();
		e.dispatchEvent(d.createMouseOverEvent(0, 0, 0, 0, 0, false, false, false, false, NativeEvent.BUTTON_LEFT, null));
		e.dispatchEvent(d.createMouseDownEvent(0, 0, 0, 0, 0, false, false, false, false, NativeEvent.BUTTON_LEFT));
		e.dispatchEvent(d.createMouseUpEvent(0, 0, 0, 0, 0, false, false, false, false, NativeEvent.BUTTON_LEFT));
	}

	public void testShareButtonFiresShareEventWithTheTickedTable() {
		UserDetails alice = new UserDetails();
		alice.setId("alice");
		// The user is set before the GUI is built, because the tree offers ticks only on that
		// user's own tables.
		UserStatus.setUserDetails(alice);
		// The TAP context points into the module's public folder, so the tree request resolves to
		// files under testdata/share/.
		String ctx = GWT.getModuleBaseURL() + "testdata/share/";
		SimpleEventBus bus = new SimpleEventBus();
		final List<String> shared = new ArrayList<String>();
		bus.addHandler(ShareEvent.TYPE, new ShareEventHandler() {
			public void onEvent(ShareEvent event) { shared.add(event.getTableName()); }
		});
		DefaultTableRestrictionsHandler restrictions = new DefaultTableRestrictionsHandler();
		// The same restrictions handler goes to TableData and to the arguments, so both work from
		// one set of restrictions.
		TableData tableData = new TableData(ctx, null, null, restrictions);
		TapGuiArguments args = new TapGuiArguments();
		args.setEventBus(bus);
		args.setTapContext(ctx);
		// This base id becomes part of every element id, which is why byIdEnd matches on the end
		// of the id.
		args.setBaseId("t-");
		args.setAppid("TAP");
		args.setAppVersion("1.0");
		args.setTableRestrictionsHandler(restrictions);
		args.setTableData(tableData);
		RootPanel.get().add(new TapGui(args).getPanel());

		// If the listener never fires, the test fails after 30 seconds rather than hanging.
		delayTestFinish(30000);
		tableData.addTableListener(new TableData.TableDataListener() {
			public void tableDataLoaded() {
				// the tree has ticks for the user's own tables only
				InputElement tick = byIdEnd("span", "DefaultTreeItemWidget-CheckBox-selected").getFirstChildElement().cast();
				tick.click();
				press(byIdEnd("div", "PushButton-shareButton"));
				// The bus calls its handler during the press, so the event is already recorded
				// here; exactly one table name is expected.
				assertEquals("[user_alice.mine]", shared.toString());
				finishTest();
			}
		});
	}
}
