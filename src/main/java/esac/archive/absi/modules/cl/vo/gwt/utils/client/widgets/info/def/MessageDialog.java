package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Modal dialog with a title, an html message and an OK button that closes it.
 */
public class MessageDialog extends DialogBox {

	public static final String STYLE = "esdc-gwt-vo-MessageDialog";

	/**
	 * width and height size the message area; null leaves it to the message.
	 */
	public MessageDialog(String title, String msg, String width, String height) {
		super(false, true);
		setText(title);
		addStyleName(STYLE);
		getElement().setId("MessageDialog-DialogBox-dialog");

		ScrollPanel msgPanel = new ScrollPanel(new HTML(msg));
		if (width != null) {
			msgPanel.setWidth(width);
		}
		if (height != null) {
			msgPanel.setHeight(height);
		}

		Button ok = new Button("OK");
		ok.getElement().setId("MessageDialog-Button-ok");
		ok.addStyleName("esdc-gwt-vo-button-esa");
		ok.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				hide();
			}
		});

		VerticalPanel panel = new VerticalPanel();
		panel.setSpacing(6);
		panel.add(msgPanel);
		panel.add(ok);
		panel.setCellHorizontalAlignment(ok, HasHorizontalAlignment.ALIGN_CENTER);
		setWidget(panel);
	}

	/**
	 * Shows the dialog in the middle of the window.
	 */
	public static MessageDialog show(String title, String msg, String width, String height) {
		MessageDialog dialog = new MessageDialog(title, msg, width, height);
		dialog.center();
		return dialog;
	}

}
