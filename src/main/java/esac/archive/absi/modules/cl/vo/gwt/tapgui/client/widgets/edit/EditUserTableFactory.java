/*
 * Hands out one shared creator that builds a new DefaultEditUserTableWidget for each baseId.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.edit;

/**
 * Creator of the user table editor widget.
 */
public class EditUserTableFactory {

	public interface EditUserTableCreator {
		EditUserTableWidget create(String baseId);
	}

	private static EditUserTableCreator handler = null;

	private EditUserTableFactory() {
		//empty
	}

	public static EditUserTableCreator getHandler() {
		// Built on the first call and returned unchanged afterwards.
		if (handler == null) {
			handler = new EditUserTableCreator() {
				@Override
				public EditUserTableWidget create(String baseId) {
					return new DefaultEditUserTableWidget(baseId);
				}
			};
		}
		return handler;
	}

}
