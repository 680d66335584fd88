package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.textbox;

import com.google.gwt.user.client.ui.TextBox;

/**
 * Text box of the target name field. getText returns only what the user typed.
 */
public class DefaultTextBox extends TextBox {

	public DefaultTextBox() {
		super();
	}

}
