package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBar;

/**
 * Pieces built alike by the cross-match, edit-user-table, send-to-VOSpace and upload-user-table
 * dialogs: title row, progress row, buttons and the form table with its centred rows.
 */
final class DialogParts {

	private static final String BUTTON_HEIGHT = "30px";

	private DialogParts() {
	}

	/**
	 * Title row: the dialog icon and a label.
	 */
	static Widget createTitlePanel(ImageResource icon, String title, String id) {
		Label titleLabel = new Label(title);
		titleLabel.setStyleName("tapgui-Label-XXL");

		FlexTable panel = new FlexTable();
		panel.setCellPadding(0);
		panel.setCellSpacing(5);
		HTMLTable.CellFormatter cellFormatter = panel.getCellFormatter();
		cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		cellFormatter.setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);
		panel.setWidget(0, 0, new Image(icon));
		panel.setWidget(0, 1, titleLabel);
		panel.getElement().setId(id);
		return panel;
	}

	/**
	 * Hidden panel with the progress label and bar side by side.
	 */
	static HorizontalPanel createProgressPanel(Label progressLabel, ProgressBar progressBar) {
		HorizontalPanel progressPanel = new HorizontalPanel();
		progressPanel.setSpacing(4);
		progressPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		progressPanel.add(progressLabel);
		progressPanel.add((Widget) progressBar);
		progressPanel.setVisible(false);
		return progressPanel;
	}

	static Button createButton(String text, String id, String width) {
		Button button = new Button(text);
		button.getElement().setId(id);
		button.setSize(width, BUTTON_HEIGHT);
		button.setStyleName("google-button-esa");
		return button;
	}

	static HorizontalPanel createButtonsPanel(Button submitButton, Button cancelButton) {
		HorizontalPanel buttonsPanel = new HorizontalPanel();
		buttonsPanel.setSpacing(10);
		buttonsPanel.add(submitButton);
		buttonsPanel.add(cancelButton);
		return buttonsPanel;
	}

	static FlexTable createFormTable() {
		FlexTable table = new FlexTable();
		table.setCellPadding(2);
		table.addStyleName("tapgui-FlexTable-SearchFormPanel");
		return table;
	}

	/**
	 * Puts the widget alone in the row, spanning colSpan columns, centred.
	 */
	static void setCentredRow(FlexTable table, int row, Widget widget, int colSpan) {
		table.setWidget(row, 0, widget);
		FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();
		if (colSpan > 1) {
			cellFormatter.setColSpan(row, 0, colSpan);
		}
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
	}

}
