package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.view.TableView;

/**
 * The results area: every query or job opens its own tab holding a results table.
 */
public interface HasSearchResult {

	/**
	 * Opens a new results tab.
	 * 
	 * @param jobAlias title of the tab
	 * @param adqlQuery query whose results the tab shows
	 * @return index of the new tab
	 */
	int addResultTab(String jobAlias, String adqlQuery);

	/**
	 * @return the counter of the last tab opened, unique for each tab
	 */
	int getCurrentCounter();

	void addTableToResultTab(TableView<?> table, int tabIndex);

}
