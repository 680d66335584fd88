package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.SimpleLayoutPanel;
import com.google.gwt.user.client.ui.TabLayoutPanel;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.view.TableView;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.HasSearchResult;

/**
 * The "Results" tab: one closable inner tab per query or job. The tab title is the job alias and
 * its tooltip the ADQL query; the results table is put into the tab once it is built.
 */
public class TapGuiSearchResultsPanel extends ResizeComposite implements HasSearchResult {

	private static final String GWT_BASE_ID = "TapGuiSearchResultsPanel-";

	private String baseId;

	private TabLayoutPanel resultTabs;

	/** Incremented for every tab opened, so each tab gets unique DOM ids. */
	private int counter = 0;

	public TapGuiSearchResultsPanel(String baseId) {
		this.baseId = baseId;
		resultTabs = new TabLayoutPanel(30, Style.Unit.PX);
		initWidget(resultTabs);
	}

	@Override
	public int addResultTab(String jobAlias, String adqlQuery) {
		counter++;

		final SimpleLayoutPanel content = new SimpleLayoutPanel();
		content.getElement().setId(baseId + GWT_BASE_ID + "SimpleLayoutPanel-result-" + counter);

		Label title = new Label(jobAlias);
		title.setTitle(adqlQuery);

		Label close = new Label("x");
		close.getElement().setId(baseId + GWT_BASE_ID + "Label-close-" + counter);
		close.setTitle("Close");
		close.setStyleName("tapgui-ResultTab-close");
		close.getElement().getStyle().setCursor(Style.Cursor.POINTER);
		close.getElement().getStyle().setMarginLeft(8, Style.Unit.PX);
		close.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The click must not reach the tab, which would select the removed tab.
				event.stopPropagation();
				resultTabs.remove(content);
			}
		});

		HorizontalPanel header = new HorizontalPanel();
		header.getElement().setId(baseId + GWT_BASE_ID + "HorizontalPanel-tab-" + counter);
		header.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		header.add(title);
		header.add(close);

		resultTabs.add(content, header);
		return resultTabs.getWidgetIndex(content);
	}

	@Override
	public int getCurrentCounter() {
		return counter;
	}

	@Override
	public void addTableToResultTab(TableView<?> table, int tabIndex) {
		((SimpleLayoutPanel) resultTabs.getWidget(tabIndex)).setWidget(table);
		resultTabs.selectTab(tabIndex);
	}

}
