package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.results;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.core.client.GWT;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.presenter.TablePresenter;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.HttpRequestMethod;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableRow;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewColumnsDescription;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewSortHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableRowColumnDelegateHandler;

/**
 * A sync TAP query's JSON answer (served from the test module's public folder as
 * testdata/<name>/tap/sync) read into the column metadata and rows of the results table.
 */
public class TapSimpleResultsHandlerTest extends GWTTestCase
{
	public String getModuleName()
	{
		return "esac.archive.absi.modules.cl.vo.gwt.TapGui";
	}

	class View implements TablePresenter.View<TableRow>
	{
		TableViewColumnsDescription metadata;
		List<TableRow> rows;
		int total = -1;
		boolean noData;

		public void setTableViewSortHandler(TableViewSortHandler sortHandler) { }
		public void setMetadata(TableViewColumnsDescription d) { metadata = d; }
		public void setData(int start, List<TableRow> data, int n) { assertEquals(0, start); rows = data; total = n; check(); }
		public void setNoData() { noData = true; check(); }
		public void setLoadingData() { }
		public void setMessage(String msg) { fail(msg); }
		public void setFadeMessage(String msg) { }
		public void cancelFadeMessage() { }
		public Widget asWidget() { return null; }
		void check() { }
	}

	private void fetch(String name, View view, Map<String, TableRowColumnDelegateHandler> delegates)
	{
		delayTestFinish(20000);
		new TablePresenter(null, view, new TapSimpleResultsHandler(GWT.getModuleBaseURL() + "testdata/" + name + "/",
				"2.1", "QUERY=SELECT * FROM cat.stars", view, HttpRequestMethod.GET, 20, delegates, false)).fetchData();
	}

	public void testColumnsAndRows()
	{
		final Column<TableRow, String> raColumn = new Column<TableRow, String>(new com.google.gwt.cell.client.TextCell()) {
			public String getValue(TableRow row) { return "RA " + row.getValue(0); }
		};
		Map<String, TableRowColumnDelegateHandler> delegates = new HashMap<String, TableRowColumnDelegateHandler>();
		delegates.put("ra#pos.eq.ra;meta.main", new TableRowColumnDelegateHandler() {
			public Column<TableRow, ?> getColumn(int columnIndex) { assertEquals(0, columnIndex); return raColumn; }
		});
		fetch("stars", new View() {
			void check()
			{
				assertEquals(3, metadata.getNumColumns());
				assertEquals("name", metadata.getColumnName(1));
				assertEquals("deg", metadata.getColumnSubtitle(0));
				assertNull(metadata.getColumnSubtitle(1));
				assertEquals("pos.eq.ra;meta.main", metadata.getColumnUcd(0));
				assertEquals("Right ascension", metadata.getDescription(0));
				assertSame(raColumn, metadata.getColumnFactory(0).getColumn());
				assertEquals(2, total);
				assertEquals("10.5", rows.get(0).getValue(0));
				assertNull(rows.get(1).getValue(0));
				assertEquals("Deneb", metadata.getColumnFactory(1).getColumn().getValue(rows.get(1)));
				assertEquals("", rows.get(1).getValue(2));
				finishTest();
			}
		}, delegates);
	}

	public void testNoRowsShowsNoData()
	{
		fetch("empty", new View() {
			void check()
			{
				assertTrue(noData);
				assertNull(metadata);
				finishTest();
			}
		}, null);
	}
}
