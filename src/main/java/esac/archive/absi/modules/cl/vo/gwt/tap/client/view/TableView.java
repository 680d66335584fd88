/*
 * A paged cell-table view: a status label on top, a scrollable CellTable in the centre, and a
 * pager plus an optional extra-options widget along the bottom. The constructor builds this layout
 * and attaches the table to the given TableDataProvider. Columns appear only once setMetadata
 * receives a TableViewColumnsDescription, which also sets the initial sort and installs the
 * sort-click handler. setData passes rows to the provider and sets the total row count. Sort
 * clicks update the stored column name, direction and sort id, then notify the optional
 * TableViewSortHandler. All message methods share one BackgroundFader on the label.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.view;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.ColumnSortList.ColumnSortInfo;
import com.google.gwt.user.cellview.client.SimplePager;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.Range;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.presenter.TablePresenter;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.pager.EsdcSimplePager;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.fade.BackgroundFader;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableDataProvider;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewColumnsDescription;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewExtraOptions;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewSortHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableColumnFactory;

import java.util.List;

public class TableView<T> extends Composite implements TablePresenter.View<T>  {

	/**
	 * Text the label shows at construction and again whenever setLoadingData is called.
	 */
	public static final String LOADING_DATA = "Loading...";

	CellTable<T> table;
	EsdcSimplePager pager;
	TableViewExtraOptions extraOptions;
	ScrollPanel tablePanel;
	Label msgLabel;
	TableViewColumnsDescription columnsDescriptions;
	/**
	 * Receives rows in setData and feeds them to the table registered in initView.
	 */
	TableDataProvider dataProvider; 	
	/**
	 * The sort state in these three fields is seeded from the initial sorted column in setMetadata
	 * and replaced on each sort click. It is read back through the getters.
	 */
	boolean sortAscending;
	String sortColumnName;
	String sortColumnId;
	TableViewSortHandler sortHandler;
	private BackgroundFader backGroundFader;
	
	
	public TableView (String baseId, TableViewExtraOptions extraOptions, TableDataProvider dataProvider, int pageSize)	{
		this(baseId, extraOptions, dataProvider, null, pageSize);
	}
	
	/**
	 * sortHandler may be null. Sort clicks then only update the stored sort state.
	 */
	public TableView (String baseId, TableViewExtraOptions extraOptions, TableDataProvider dataProvider, TableViewSortHandler sortHandler, int pageSize)	{
		
		this.extraOptions = extraOptions;
		this.dataProvider = dataProvider;
		this.sortHandler = sortHandler;
		initView(baseId, pageSize);
	}

	@Override
	public void setTableViewSortHandler(TableViewSortHandler sortHandler) {
		this.sortHandler = sortHandler;
	}
	
	private void initView(String baseId, int pageSize) {
		Log.debug ("Creating table view...");
		
		table = new CellTable<T> ();
		table.getElement().setId(baseId + "TableView-CellTable-table");
		table.addStyleName("esdc-gwt-vo-nowrap");
		
		table.setWidth("100%");
		
		SimplePager.Resources resources = GWT.create(SimplePager.Resources.class);
		pager = new EsdcSimplePager(
				SimplePager.TextLocation.CENTER, resources, false, 0, true);
		pager.getElement().setId(baseId + "TableView-EsdcSimplePager-pager");
		// The display is attached before setPageSize, so the page size reaches the table's visible
		// range.
		pager.setDisplay(table);
		pager.setPageSize(pageSize);

		// Add it to the root panel.
		DockLayoutPanel panel = new DockLayoutPanel(Unit.PX);
		tablePanel = new ScrollPanel();
		tablePanel.add(table);
		DockLayoutPanel southPanel = new DockLayoutPanel(Unit.PX);
		// The pager gets a fixed 250 px on the west side, and the extra-options widget fills the
		// rest of the 50 px south strip.
		southPanel.addWest (pager, 250);
		if (extraOptions != null) {
			southPanel.add(extraOptions.getExtraOptionsWidget());
		}
		panel.addSouth (southPanel, 50);
		
		msgLabel = new Label(LOADING_DATA);
		msgLabel.getElement().setId(baseId + "TableView-Label-msgLabel");
		VerticalPanel vpLabel = new VerticalPanel();
		vpLabel.getElement().setId(baseId + "TableView-LabelPanel");
		vpLabel.getElement().getStyle().setMargin(4.0, Unit.PX);
		vpLabel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		vpLabel.add(msgLabel);
		// Edge panels are added before the centre widget, because a DockLayoutPanel needs its
		// centre widget added last.
		panel.addNorth (vpLabel, 30);
		panel.add(tablePanel);

		// Attach the table to the data provider
		dataProvider.addDataDisplay(table);
		
		// The fader works on the label element that setMessage and setFadeMessage write to.
		backGroundFader = new BackgroundFader(msgLabel.getElement());

		// The panel becomes this composite's widget only after it is fully built.
		initWidget(panel);
	}

	public ScrollPanel getScrollPanel() {
		return tablePanel;
	}
	
	public void redrawTable () {
		table.redraw();
	}
	
	public void requestRedrawEvent (int start, int size) {
		// The data is cleared, and a range change event is forced even for an unchanged range, so
		// the data provider is asked to load rows from start for size again.
		table.setVisibleRangeAndClearData(new Range(start,  size), true);
	}
	
	@Override
	public Widget asWidget() {
		return this;
	}
	
	public void redraw () {
		table.redraw();
	}

	@Override
	public void setMetadata (
			TableViewColumnsDescription columnsDescriptions) {
		// The description is stored before the null check. findSortColumnId reads it later to map
		// a column index to its sort id.
		this.columnsDescriptions = columnsDescriptions;

		if (columnsDescriptions == null)
			return;

		Column sortedColumn = null;
		String initialSortedColumn = columnsDescriptions.getInitialSortedColumnName();
		int numColumns = columnsDescriptions.getNumColumns();
		boolean sortingAllowed = columnsDescriptions.isSortingAllowed();
		
		for (int i=0; i<numColumns; i++) {
			String columnName = columnsDescriptions.getColumnName(i);
			String columnSubt = columnsDescriptions.getColumnSubtitle(i);
			String description = columnsDescriptions.getDescription(i);
			
			// Build html header
		    SafeHtmlBuilder builder = new SafeHtmlBuilder();
		    // The header is a span whose tooltip is the description, or the column name when there
		    // is none. For a null description and name "ra" this gives a span titled "ra" showing
		    // "ra". Both texts are escaped before going in as a constant.
		    StringBuilder descElement = new StringBuilder("<span title=\"");
		    if (description != null)
		    	descElement.append(SafeHtmlUtils.htmlEscape(description));
		    else 
		    	descElement.append(SafeHtmlUtils.htmlEscape(columnName));
		    descElement.append("\">");
		    descElement.append(SafeHtmlUtils.htmlEscape(columnName));
		    descElement.append("</span>");
		    builder.appendHtmlConstant (descElement.toString());
		    // A non-blank subtitle is added under the name as a small grey paragraph.
		    if ((columnSubt != null) && (!columnSubt.trim().isEmpty())) {
			    builder.appendHtmlConstant("<p style=\"font-size: 85%; color: grey;\">").
				appendEscaped(columnSubt).
				appendHtmlConstant("</p>");
		    }
			
			// Construct the columns
			TableColumnFactory columnFactory = columnsDescriptions.getColumnFactory(i);
			Column column = columnFactory.getColumn();
			
			// The initial sort column is matched by exact name. If several columns share that
			// name, the last one wins.
			if ((initialSortedColumn != null) && (initialSortedColumn.equals(columnName))) {
				sortedColumn = column;
				sortAscending = columnsDescriptions.getInitialSortingAsc(i);
				sortColumnName = columnName;
				sortColumnId = columnsDescriptions.getSortId(i);
			}
			
			// A column is clickable for sorting only when the description allows sorting for the
			// whole table and for this column.
			if (( sortingAllowed) && (columnsDescriptions.getAllowSorting(i))) {
				column.setSortable(true);
				column.setDefaultSortAscending(columnsDescriptions.getInitialSortingAsc(i));
			} else {
				column.setSortable(false);
			}

			// The column name is stored on the column so that the sort event can find it again
			// through getDataStoreName.
			column.setDataStoreName(columnName);
			
			// Save column
			table.addColumn(column, builder.toSafeHtml());
			
			// Set size
			String columnSize = columnsDescriptions.getColumnSize(i); 
			if (columnSize != null) {
				table.setColumnWidth(column, columnSize);
			}
			
			// Header styles follow the same flags. With table sorting off, every header gets the
			// "sorted" style.
			if (sortingAllowed) {
				if (columnsDescriptions.getAllowSorting(i))
					table.getHeader(i).setHeaderStyleNames("esdc-gwt-vo-table-th-sorted");
				else 
					table.getHeader(i).setHeaderStyleNames("esdc-gwt-vo-table-th-unsorted");				
			} else {
				table.getHeader(i).setHeaderStyleNames("esdc-gwt-vo-table-th-sorted");
			}

		}
		
		if (sortingAllowed) {
			// Enable clickable columns
			table.addColumnSortHandler(new ColumnSortEvent.Handler() {
			      @Override
			      public void onColumnSort(ColumnSortEvent e) {
			    	  // The click reports the new direction and column. The name is turned into a
			    	  // sort id by looking up the column's index in the table.
			    	  sortAscending = e.isSortAscending();
			    	  Column c = e.getColumn();
			    	  sortColumnName = c.getDataStoreName();
			    	  sortColumnId = findSortColumnId(sortColumnName);

			    	  //keep sort icon in all table's columns
			    	  ColumnSortInfo csiNew = new ColumnSortInfo(e.getColumn(), sortAscending);
			    	  // Pushing the clicked column moves it to the front of the sort list, which
			    	  // keeps the header arrow in step with the click.
			    	  table.getColumnSortList().push(csiNew);
			    	  // sortHandler is read when the event fires, so a handler set through
			    	  // setTableViewSortHandler after setMetadata still gets the events.
			    	  if (sortHandler != null) {
			    		  //handle by external handler
			    		  sortHandler.tableViewSortChanged(sortColumnName, sortAscending, sortColumnId);
			    	  }
			      }
			});
			
			// Set Initial sort
			table.getColumnSortList().push(sortedColumn);
		}
	}
	
	/**
	 * This is a linear search by stored name. It relies on table column i matching description
	 * index i, as setMetadata adds them in that order. It returns null when no column matches.
	 */
	private String findSortColumnId (String columnName) {
		int size = table.getColumnCount();
		for (int i=0; i<size; i++) {
			Column c = table.getColumn(i);
			if (columnName.equals(c.getDataStoreName())) {
				return columnsDescriptions.getSortId(i);
			}
		}
		return null;
	}

	@Override
	public void setData(int start, List<T> data, int numTotalResults) {
		dataProvider.setData(start, data);
		
		// The row count is the full result total rather than data.size(), so the pager can page
		// beyond the rows passed in. A total of 0 shows "No results found", and any other total
		// clears the label.
		table.setRowCount(numTotalResults);
		if (numTotalResults == 0) {
			setNoData();
		} else {
			setMessage("");
		}
		
	}

	public String getSortColumnName () {
		return sortColumnName;
	}

	public boolean getSortIsAscending () {
		return sortAscending;
	}

	public String getSortColumnId() {
		return sortColumnId;
	}
	
	@Override
	public void setNoData() {
		setMessage("No results found");
	}

	@Override
	public void setLoadingData() {
		setMessage(LOADING_DATA);
	}

	@Override
	public void setMessage (String msg) {
		// Every message stops a running fade. setFadeMessage therefore sets the text first and
		// only then starts the fader.
		msgLabel.setText(msg);
		backGroundFader.cancel();
	}

	@Override
	public void setFadeMessage (String msg) {
		setMessage(msg);
		backGroundFader.start();
	}
	
	@Override
	public void cancelFadeMessage() {
		backGroundFader.cancel();
	}
}
