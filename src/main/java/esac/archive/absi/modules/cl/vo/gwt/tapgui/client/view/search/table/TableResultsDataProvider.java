/*
 * Holds table rows in a GWT ListDataProvider, which pushes them to every display registered
 * through addDataDisplay. setData replaces the whole list with the given rows and ignores the
 * start offset, so each call shows only the latest batch.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.table;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.view.client.HasData;
import com.google.gwt.view.client.ListDataProvider;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableDataProvider;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableRow;

import java.util.List;

public class TableResultsDataProvider implements TableDataProvider<TableRow> {

	private ListDataProvider<TableRow> dataProvider = new ListDataProvider<TableRow>();

	@Override
	public void setData(int start, List<TableRow> data) {

		dataProvider.getList().clear();
		
		for (TableRow row: data){
			dataProvider.getList().add(row);
		}
		
		Log.debug("List row number: " + dataProvider.getList().size());
	}

	@Override
	public void addDataDisplay(HasData<TableRow> display) {
		dataProvider.addDataDisplay(display);
	}

}
