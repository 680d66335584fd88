/*
 * Stripes the body rows of a FlexTable with two alternating background colours and, when asked to,
 * paints the row under the mouse in a hover colour. A row is striped when setWidget places a
 * widget in it. The mouse-out handler repaints the row with its stripe colour, which undoes the
 * hover. Rows with an index below headerRows are left unpainted.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.table2;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Widget;

/**
 * FlexTable whose rows below the first headerRows ones get alternating backgrounds, and
 * optionally the hover colour while the mouse is over them.
 */
public class FlexTableAdvanced extends FlexTable {

	private String evenRowColor;
	private String oddRowColor;
	private String hoverColor;
	private int headerRows;

	public FlexTableAdvanced(String evenRowColor, String oddRowColor, String hoverColor,
			boolean highlightOnHover, int headerRows) {
		super();
		this.evenRowColor = evenRowColor;
		this.oddRowColor = oddRowColor;
		this.hoverColor = hoverColor;
		this.headerRows = headerRows;

		if (highlightOnHover) {
			addDomHandler(new MouseOverHandler() {
				@Override
				public void onMouseOver(MouseOverEvent event) {
					int row = getRowForEvent(event);
					if (row >= FlexTableAdvanced.this.headerRows) {
						getRowFormatter().getElement(row).getStyle()
								.setBackgroundColor(FlexTableAdvanced.this.hoverColor);
					}
				}
			}, MouseOverEvent.getType());
			addDomHandler(new MouseOutHandler() {
				@Override
				public void onMouseOut(MouseOutEvent event) {
					int row = getRowForEvent(event);
					if (row >= FlexTableAdvanced.this.headerRows) {
						paintRow(row);
					}
				}
			}, MouseOutEvent.getType());
		}
	}

	/**
	 * Rows are filled after construction, so each row is painted when a widget is put into it.
	 */
	@Override
	public void setWidget(int row, int column, Widget widget) {
		super.setWidget(row, column, widget);
		if (row >= headerRows) {
			paintRow(row);
		}
	}

	private void paintRow(int row) {
		// Parity counts from the first body row: with headerRows 1, row 1 gets evenRowColor, row 2
		// oddRowColor and row 3 evenRowColor again.
		String color = ((row - headerRows) % 2 == 0) ? evenRowColor : oddRowColor;
		getRowFormatter().getElement(row).getStyle().setBackgroundColor(color);
	}

	/**
	 * Maps a mouse event to the section row index of the cell under the pointer. It returns -1
	 * when the target is not a cell, which the handlers' header check then skips as long as
	 * headerRows is zero or more.
	 */
	private int getRowForEvent(DomEvent<?> event) {
		Element td = getEventTargetCell(Event.as(event.getNativeEvent()));
		if (td == null) {
			return -1;
		}
		return TableRowElement.as(td.getParentElement()).getSectionRowIndex();
	}

}
