package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.cursor;

import com.google.gwt.dom.client.Style;

/**
 * Sets the mouse cursor of the whole page.
 */
public interface CursorHandler {

	void showCursor(Style.Cursor type);

}
