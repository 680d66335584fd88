package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables;

import com.google.gwt.cell.client.SafeHtmlCell;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.cellview.client.Column;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableColumnFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableRowColumnDelegateHandler;

/**
 * Describes the columns of a TableView: header texts, how each column is built, its width and how
 * it sorts. Any array given as null leaves that property null for every column.
 */
public class TableViewColumnsDescription {

	private String[] columnNames;
	private String[] columnSubtitles;
	private String[] columnUcds;
	private String[] descriptions;
	private TableColumnFactory[] columnFactories;
	private String[] columnSizes;
	private String[] sortIds;
	private boolean sortingAllowed;
	private String initialSortedColumnName;
	private boolean initialSortingAsc;

	/**
	 * TAP results: one column per name showing the TableRow cell of the same index, no sorting.
	 * A non-null delegate builds its column instead; otherwise a non-null link name shows the cell
	 * value as a link with that text.
	 */
	public TableViewColumnsDescription(String[] columnNames, String[] columnSubtitles, String[] columnUcds,
			String[] columnLinkNames, String[] descriptions, TableRowColumnDelegateHandler[] delegates) {
		this.columnNames = columnNames;
		this.columnSubtitles = columnSubtitles;
		this.columnUcds = columnUcds;
		this.descriptions = descriptions;
		this.sortingAllowed = false;
		this.columnFactories = new TableColumnFactory[columnNames.length];
		for (int i = 0; i < columnNames.length; i++) {
			if (delegates != null && delegates[i] != null) {
				columnFactories[i] = new ColumnHolder(delegates[i].getColumn(i));
			} else if (get(columnLinkNames, i) != null) {
				columnFactories[i] = new ColumnHolder(createLinkColumn(i, columnLinkNames[i]));
			} else {
				columnFactories[i] = new ColumnHolder(createTextColumn(i));
			}
		}
	}

	/**
	 * Columns built by the given factories. A column is sortable when its sort id is not null;
	 * initialSortedColumnName (or null for none) is shown sorted at start, all columns sorting
	 * first in the initialSortingAsc direction.
	 */
	public TableViewColumnsDescription(String[] columnNames, String[] columnSubtitles,
			TableColumnFactory[] columnFactories, String[] columnSizes, String[] sortIds,
			String initialSortedColumnName, boolean initialSortingAsc) {
		this.columnNames = columnNames;
		this.columnSubtitles = columnSubtitles;
		this.columnFactories = columnFactories;
		this.columnSizes = columnSizes;
		this.sortIds = sortIds;
		this.sortingAllowed = true;
		this.initialSortedColumnName = initialSortedColumnName;
		this.initialSortingAsc = initialSortingAsc;
	}

	private static String get(String[] values, int i) {
		return (values == null) ? null : values[i];
	}

	private static Column<TableRow, String> createTextColumn(final int index) {
		return new Column<TableRow, String>(new TextCell()) {
			@Override
			public String getValue(TableRow row) {
				return row.getValue(index);
			}
		};
	}

	private static Column<TableRow, SafeHtml> createLinkColumn(final int index, final String linkName) {
		return new Column<TableRow, SafeHtml>(new SafeHtmlCell()) {
			@Override
			public SafeHtml getValue(TableRow row) {
				String value = row.getValue(index);
				if (value == null || value.isEmpty()) {
					return SafeHtmlUtils.EMPTY_SAFE_HTML;
				}
				return new SafeHtmlBuilder().appendHtmlConstant("<a href=\"")
						.appendEscaped(UriUtils.sanitizeUri(value))
						.appendHtmlConstant("\" target=\"_blank\">").appendEscaped(linkName)
						.appendHtmlConstant("</a>").toSafeHtml();
			}
		};
	}

	/**
	 * Holds an already built column.
	 */
	private static class ColumnHolder implements TableColumnFactory {
		private Column column;

		ColumnHolder(Column column) {
			this.column = column;
		}

		@Override
		public Column getColumn() {
			return column;
		}
	}

	public String getInitialSortedColumnName() {
		return initialSortedColumnName;
	}

	public int getNumColumns() {
		return columnNames.length;
	}

	public boolean isSortingAllowed() {
		return sortingAllowed;
	}

	public String getColumnName(int i) {
		return columnNames[i];
	}

	public String getColumnSubtitle(int i) {
		return get(columnSubtitles, i);
	}

	public String getColumnUcd(int i) {
		return get(columnUcds, i);
	}

	public String getDescription(int i) {
		return get(descriptions, i);
	}

	public TableColumnFactory getColumnFactory(int i) {
		return columnFactories[i];
	}

	public boolean getInitialSortingAsc(int i) {
		return initialSortingAsc;
	}

	public String getSortId(int i) {
		return get(sortIds, i);
	}

	public boolean getAllowSorting(int i) {
		return get(sortIds, i) != null;
	}

	public String getColumnSize(int i) {
		return get(columnSizes, i);
	}

}
