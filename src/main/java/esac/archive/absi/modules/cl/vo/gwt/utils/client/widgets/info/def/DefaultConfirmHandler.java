/*
 * Builds a fresh modal dialog on each confirm call. createDialog makes a titled box that holds the
 * message as HTML in a vertical panel, the delete variant adds a "Force removal" checkbox, and
 * addButtons appends centred OK and Cancel buttons below. Each button hides the dialog and then
 * calls the matching callback method. Any other message kind falls through to
 * AbstractHandlerAdapter and throws.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.AbstractHandlerAdapter;

/**
 * Asks a question in a modal dialog with OK and Cancel buttons; the dialog closes before the
 * callback runs.
 */
public class DefaultConfirmHandler extends AbstractHandlerAdapter {

	public DefaultConfirmHandler() {
	}

	@Override
	public void showConfirmMessage(String msg, final MessageConfirmDialogCallback callback) {
		final DialogBox dialog = createDialog(msg);
		// The first handler belongs to OK and the second to Cancel, matching the order of
		// addButtons' parameters.
		addButtons(dialog, new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				dialog.hide();
				callback.onOk();
			}
		}, new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				dialog.hide();
				callback.onCancel();
			}
		});
		// center both positions and shows the dialog; without this call the dialog never appears.
		dialog.center();
	}

	@Override
	public void showConfirmDeleteMessage(String msg, final MessageConfirmDeleteDialogCallback callback) {
		final DialogBox dialog = createDialog(msg);
		// The checkbox starts unchecked, so the callback gets false unless the user ticks it.
		final CheckBox force = new CheckBox("Force removal");
		force.getElement().setId("ConfirmDialog-CheckBox-force");
		((VerticalPanel) dialog.getWidget()).add(force);
		// The checkbox is read at click time and its value goes to both onOk and onCancel.
		addButtons(dialog, new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				dialog.hide();
				callback.onOk(force.getValue());
			}
		}, new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				dialog.hide();
				callback.onCancel(force.getValue());
			}
		});
		dialog.center();
	}

	private DialogBox createDialog(String msg) {
		// Arguments are autoHide false, so a click outside does not close the dialog, and modal
		// true, so the rest of the page ignores input until OK or Cancel is pressed.
		DialogBox dialog = new DialogBox(false, true);
		dialog.setText("Confirm");
		dialog.addStyleName(MessageDialog.STYLE);
		dialog.getElement().setId("ConfirmDialog-DialogBox-dialog");
		VerticalPanel panel = new VerticalPanel();
		panel.setSpacing(6);
		panel.add(new HTML(msg));
		// The panel must be the dialog's widget, because showConfirmDeleteMessage and addButtons
		// cast getWidget() to VerticalPanel to append to it.
		dialog.setWidget(panel);
		return dialog;
	}

	/**
	 * Call this after every other row has been added, since the buttons are appended at the end of
	 * the panel.
	 */
	private void addButtons(DialogBox dialog, ClickHandler okHandler, ClickHandler cancelHandler) {
		Button ok = new Button("OK", okHandler);
		ok.getElement().setId("ConfirmDialog-Button-ok");
		ok.addStyleName("esdc-gwt-vo-button-esa");
		Button cancel = new Button("Cancel", cancelHandler);
		cancel.getElement().setId("ConfirmDialog-Button-cancel");
		cancel.addStyleName("esdc-gwt-vo-button-esa");
		HorizontalPanel buttons = new HorizontalPanel();
		buttons.setSpacing(4);
		buttons.add(ok);
		buttons.add(cancel);
		VerticalPanel panel = (VerticalPanel) dialog.getWidget();
		panel.add(buttons);
		// Centres the button row within the panel's width.
		panel.setCellHorizontalAlignment(buttons, HasHorizontalAlignment.ALIGN_CENTER);
	}

}
