/*
 * Provides one CursorHandler, built on first use, that changes the cursor style of the document
 * body.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.cursor;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.RootPanel;

public class CursorHandlerFactory {

	private static CursorHandler handler = null;

	private CursorHandlerFactory() {
		// empty
	}

	/**
	 * The default handler sets the cursor on the page body.
	 */
	public static CursorHandler getHandler() {
		if (handler == null) {
			handler = new CursorHandler() {
				@Override
				public void showCursor(Style.Cursor type) {
					// The style goes on the body element only, so elements that set their own
					// cursor style keep it.
					RootPanel.getBodyElement().getStyle().setCursor(type);
				}
			};
		}
		return handler;
	}

}
