/*
 * Runs the results presenter against canned TAP answers and checks what it pushes to a recording
 * view. Each test overrides View.check, which runs once the presenter has delivered rows or
 * reported no data, asserts on the recorded state and ends the asynchronous test.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.results;

import java.util.List;

import com.google.gwt.core.client.GWT;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.presenter.TablePresenter;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.HttpRequestMethod;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableRow;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewColumnsDescription;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewSortHandler;

/**
 * A sync TAP query's JSON answer (served from the test module's public folder as
 * testdata/<name>/tap/sync) read into the column metadata and rows of the results table.
 */
public class TapSimpleResultsHandlerTest extends GWTTestCase {
	public String getModuleName() { return "esac.archive.absi.modules.cl.vo.gwt.testmodules.Stateless"; }

	/**
	 * Records the metadata, rows and total that the presenter delivers; total starts at -1 so an
	 * unset value is visible.
	 */
	class View implements TablePresenter.View<TableRow> {
		TableViewColumnsDescription metadata;
		List<TableRow> rows;
		int total = -1;
		boolean noData;

		public void setTableViewSortHandler(TableViewSortHandler sortHandler) { }
		public void setMetadata(TableViewColumnsDescription d) { metadata = d; }
		public void setData(int start, List<TableRow> data, int n) {
			// Only the first page is requested, so every delivery must start at row 0.
			assertEquals(0, start);
			rows = data;
			total = n;
			check();
		}
		public void setNoData() {
			noData = true;
			check();
		}
		public void setLoadingData() { }
		/**
		 * Any message from the presenter means the load failed, so it fails the test at once.
		 */
		public void setMessage(String msg) { fail(msg); }
		public void setFadeMessage(String msg) { }
		public void cancelFadeMessage() { }
		public Widget asWidget() { return null; }
		void check() { }
	}

	private void fetch(String name, View view) {
		// The test fails if finishTest is not reached within 20 seconds.
		delayTestFinish(20000);
		new TablePresenter(null, view, new TapSimpleResultsHandler(GWT.getModuleBaseURL() + "testdata/" + name + "/",
				"2.1", "QUERY=SELECT * FROM cat.stars", view, HttpRequestMethod.GET, 20, null, false)).fetchData();
	}

	public void testColumnsAndRows() {
		fetch("stars", new View() {
			void check() {
				assertEquals(3, metadata.getNumColumns());
				assertEquals("deg", metadata.getColumnSubtitle(0));
				assertNull(metadata.getColumnSubtitle(1));
				assertEquals("Right ascension", metadata.getDescription(0));
				// The total reported by the presenter, not just the page size, must equal the 2
				// rows of the sample.
				assertEquals(2, total);
				assertEquals("10.5", rows.get(0).getValue(0));
				// A missing value in the answer is kept as null rather than turned into text.
				assertNull(rows.get(1).getValue(0));
				assertEquals("Deneb", metadata.getColumnFactory(1).getColumn().getValue(rows.get(1)));
				finishTest();
			}
		});
	}

	public void testNoRowsShowsNoData() {
		fetch("empty", new View() {
			void check() {
				assertTrue(noData);
				// With no rows, no column metadata must have been set.
				assertNull(metadata);
				finishTest();
			}
		});
	}
}
