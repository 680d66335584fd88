/*
 * Stand-in for the outside ADQL editor library (esavo.cl.adqleditor), written for this project.
 */
package esavo.cl.adqleditor.client;

import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextArea;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * An ADQL text area. Ctrl+Space lists the names that complete the word before the cursor:
 * schemas, then "schema." gives its tables and "schema.table." its columns, taken from the
 * AdqlTablesDataSource given. Columns not loaded yet are asked for, and the list is shown when
 * they arrive. In the list, Enter or a double click inserts the name, Escape closes it.
 */
public class EsavoAdqlEditor extends Composite {

	private static final int MAX_VISIBLE_ITEMS = 10;

	private TextArea textArea;
	private PopupPanel popup;
	private ListBox choices;
	private AdqlTablesDataSource dataSource;

	/** Start and end of the text replaced by the chosen name */
	private int replaceStart;
	private int replaceEnd;
	/** Qualified name of the table whose columns were asked for, null if none */
	private String pendingTable;

	private AdqlTableColumnsListener columnsListener = new AdqlTableColumnsListener() {
		@Override
		public void tableColumnsDataLoaded(String qualifiedTableName) {
			if (qualifiedTableName != null && qualifiedTableName.equals(pendingTable)) {
				pendingTable = null;
				showCompletion();
			}
		}
	};

	public EsavoAdqlEditor(String baseId) {
		textArea = new TextArea();
		textArea.setSize("100%", "100%");
		textArea.getElement().getStyle().setProperty("boxSizing", "border-box");
		textArea.getElement().getStyle().setProperty("resize", "none");
		textArea.getElement().getStyle().setProperty("fontFamily", "monospace");
		textArea.addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				if (event.isControlKeyDown() && event.getNativeKeyCode() == ' ') {
					event.preventDefault();
					showCompletion();
				}
			}
		});

		choices = new ListBox();
		choices.getElement().setId(baseId + "EsavoAdqlEditor-ListBox-completion");
		choices.addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
					event.preventDefault();
					insertChoice();
				} else if (event.getNativeKeyCode() == KeyCodes.KEY_ESCAPE) {
					event.preventDefault();
					closeCompletion();
				}
			}
		});
		choices.addDoubleClickHandler(new DoubleClickHandler() {
			@Override
			public void onDoubleClick(DoubleClickEvent event) {
				insertChoice();
			}
		});

		popup = new PopupPanel(true);
		popup.getElement().setId(baseId + "EsavoAdqlEditor-PopupPanel-completion");
		popup.setWidget(choices);

		initWidget(textArea);
	}

	public String getValue() {
		return textArea.getValue();
	}

	public void setValue(String value) {
		textArea.setValue(value);
	}

	/**
	 * A plain text area lays itself out, so there is nothing to redraw; an open completion list
	 * is closed.
	 */
	public void refresh() {
		popup.hide();
	}

	public void setAdqlBackgroundColor(String color) {
		textArea.getElement().getStyle().setBackgroundColor(color);
	}

	public void setAdqlTableDataSorce(AdqlTablesDataSource dataSource) {
		this.dataSource = dataSource;
		this.pendingTable = null;
		if (dataSource != null) {
			dataSource.addTableColumnsListener(columnsListener);
		}
	}

	private void showCompletion() {
		popup.hide();
		if (dataSource == null) {
			return;
		}
		String text = textArea.getText();
		int cursor = textArea.getCursorPos();
		int start = cursor;
		while (start > 0 && isNameChar(text.charAt(start - 1))) {
			start--;
		}
		String pattern = text.substring(start, cursor);
		int lastDot = pattern.lastIndexOf('.');
		replaceStart = start + lastDot + 1;
		replaceEnd = cursor;

		List<String> names = dataSource.getKeyword(pattern);
		if ((names == null || names.isEmpty()) && isColumnPattern(pattern)) {
			String table = pattern.substring(0, lastDot);
			if (!dataSource.areTableColumnsLoaded(table)) {
				pendingTable = table;
				dataSource.loadColumnsForTable(table);
				return;
			}
		}
		if (names == null || names.isEmpty()) {
			return;
		}

		// A name can come more than once (e.g. one schema per table); it is listed once.
		Set<String> unique = new LinkedHashSet<String>(names);
		choices.clear();
		for (String name : unique) {
			choices.addItem(name);
		}
		choices.setVisibleItemCount(Math.max(2, Math.min(unique.size(), MAX_VISIBLE_ITEMS)));
		choices.setSelectedIndex(0);
		popup.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
			@Override
			public void setPosition(int offsetWidth, int offsetHeight) {
				popup.setPopupPosition(textArea.getAbsoluteLeft() + 4,
						textArea.getAbsoluteTop() + Math.max(0, textArea.getOffsetHeight() - offsetHeight - 4));
			}
		});
		choices.setFocus(true);
	}

	/**
	 * "schema.table." or "schema.table.col": two dots.
	 */
	private boolean isColumnPattern(String pattern) {
		return pattern.length() - pattern.replace(".", "").length() == 2;
	}

	private boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.';
	}

	private void insertChoice() {
		int index = choices.getSelectedIndex();
		if (index < 0) {
			return;
		}
		String name = choices.getItemText(index);
		String text = textArea.getText();
		textArea.setText(text.substring(0, replaceStart) + name + text.substring(replaceEnd));
		closeCompletion();
		textArea.setCursorPos(replaceStart + name.length());
	}

	private void closeCompletion() {
		popup.hide();
		textArea.setFocus(true);
	}

}
