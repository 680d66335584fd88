package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBar;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBarFactory;

/**
 * What the cross-match, edit-user-table, send-to-VOSpace and upload-user-table dialogs share: a
 * form table under a title row, then a hidden progress label and bar, then the submit and close
 * buttons. The dialog covers the page behind it while it is open.
 */
abstract class ProgressFormDialog extends DialogBox {

	private static final String BUTTON_HEIGHT = "30px";

	private HorizontalPanel progressPanel;
	private Label progressLabel;
	private ProgressBar progressBar;

	private Button submitButton;
	private Button cancelButton;

	protected ProgressFormDialog() {
		super();
		setGlassEnabled(true);
		// Places the dialog above page elements with a lower z-index.
		this.getElement().getStyle().setZIndex(100);
	}

	static Button createButton(String text, String id, String width) {
		Button button = new Button(text);
		button.getElement().setId(id);
		button.setSize(width, BUTTON_HEIGHT);
		button.setStyleName("google-button-esa");
		return button;
	}

	/**
	 * The form table with its title row (the dialog icon and a label), spanning colSpan columns.
	 * id is the prefix of the element ids.
	 */
	protected FlexTable createFormTable(ImageResource icon, String title, String id, int colSpan) {
		Label titleLabel = new Label(title);
		titleLabel.setStyleName("tapgui-Label-XXL");

		FlexTable titlePanel = new FlexTable();
		titlePanel.setCellPadding(0);
		titlePanel.setCellSpacing(5);
		HTMLTable.CellFormatter cellFormatter = titlePanel.getCellFormatter();
		cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		cellFormatter.setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_MIDDLE);
		titlePanel.setWidget(0, 0, new Image(icon));
		titlePanel.setWidget(0, 1, titleLabel);
		titlePanel.getElement().setId(id + "Widget-titlePanel");

		FlexTable table = new FlexTable();
		table.setCellPadding(2);
		table.addStyleName("tapgui-FlexTable-SearchFormPanel");
		setCentredRow(table, 0, titlePanel, colSpan);
		return table;
	}

	/**
	 * Adds, from the given row on, the hidden progress row and the row of the submit and close
	 * buttons, and shows the table as the dialog's content.
	 */
	protected void setForm(FlexTable table, int row, int colSpan, String id, Button submitButton) {
		this.submitButton = submitButton;
		cancelButton = createButton("Close", id + "Button-cancelButton", "80px");

		progressLabel = new Label();
		progressLabel.getElement().setId(id + "Label-progressLabel");
		progressBar = ProgressBarFactory.getProgressBarCreator().createProgressBar(180, 15);
		progressPanel = new HorizontalPanel();
		progressPanel.setSpacing(4);
		progressPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		progressPanel.add(progressLabel);
		progressPanel.add((Widget) progressBar);
		progressPanel.setVisible(false);
		setCentredRow(table, row, progressPanel, colSpan);

		HorizontalPanel buttonsPanel = new HorizontalPanel();
		buttonsPanel.setSpacing(10);
		buttonsPanel.add(submitButton);
		buttonsPanel.add(cancelButton);
		setCentredRow(table, row + 1, buttonsPanel, colSpan);

		setWidget(table);
	}

	/**
	 * Puts the widget alone in the row, spanning colSpan columns, centred.
	 */
	private static void setCentredRow(FlexTable table, int row, Widget widget, int colSpan) {
		table.setWidget(row, 0, widget);
		FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();
		if (colSpan > 1) {
			cellFormatter.setColSpan(row, 0, colSpan);
		}
		cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_CENTER);
	}

	public HasClickHandlers getSubmitButton() {
		return submitButton;
	}

	public HasClickHandlers getCancelButton() {
		return cancelButton;
	}

	public void enableSubmitButton(boolean enabled) {
		submitButton.setEnabled(enabled);
	}

	public void setProgressBarVisible(boolean isVisible) {
		progressPanel.setVisible(isVisible);
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressLabel(String label) {
		progressLabel.setText(label);
	}

}
