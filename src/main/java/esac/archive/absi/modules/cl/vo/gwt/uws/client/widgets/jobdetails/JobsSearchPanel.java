/*
 * Builds a GWT form for filtering jobs by id, name or owner, phase, start and end time ranges and
 * a query string, and exposes each field's current text through getters. initView creates every
 * widget, gives each a DOM id made from the caller's baseId plus a fixed prefix, and lays them out
 * in rows. All four calendar buttons share one date picker dialog: a click records which time
 * field it targets, and the dialog's callback, valueChanged, writes the formatted date into that
 * field. clearSearchForm resets every input to empty.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.date.DateTimeUtils;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.date.DatePickerDialogWidget;

import java.text.ParseException;
import java.util.Date;

/**
 * The panel is its own date picker listener, so picked dates come back through valueChanged on
 * this instance.
 */
public class JobsSearchPanel extends Composite
implements DatePickerDialogWidget.DatePickerDialogWidgetListener, JobsSearchPanelFunctions {

	/**
	 * Appended after the caller's baseId in every element id, so baseId "Main-" gives ids like
	 * "Main-JobsSearchPanel-TextBox-filterByJobId".
	 */
	private static final String GWT_BASE_ID="JobsSearchPanel-";

	private TextBox filterByJobId;
	private TextBox filterByJobName;
	private TextBox filterByOwnerId;
	private TextBox filterByQuery;
	private ListBox filterByPhaseId;
	private TextBox filterByStartTimeInit;
	private TextBox filterByEndTimeInit;
	private TextBox filterByStartTimeLimit;
	private TextBox filterByEndTimeLimit;
	private PushButton datePickerStartTimeInit;
	private PushButton datePickerEndTimeInit;
	private PushButton datePickerStartTimeLimit;
	private PushButton datePickerEndTimeLimit;

	/**
	 * One dialog serves all four time fields; which field receives the picked date depends on
	 * dateType, not on the dialog.
	 */
	private DatePickerDialogWidget datePicker;
	private enum DateType {StartTimeInit, StartTimeLimit, EndTimeInit, EndTimeLimit};
	/**
	 * Set by showDatePicker just before the dialog opens and read by valueChanged, so a date can
	 * only be routed after one of the calendar buttons has been clicked; it stays null until then.
	 */
	private DateType dateType;

	public interface Resources extends ClientBundle {
		@Source("calendar-icon_16x16.png")
		ImageResource calendarIcon();
	}
	/**
	 * GWT.create builds the bundle implementation when the app is compiled, and every calendar
	 * Image below reads the same icon from it.
	 */
	private final Resources resources = GWT.create(Resources.class);

	public JobsSearchPanel(String baseId, boolean showOwner) {
		initView(baseId, showOwner);
	}

	private void initView(String baseId, boolean showOwner) {

		// Passing this registers the panel as the listener that receives the chosen date.
		datePicker = new DatePickerDialogWidget(baseId + GWT_BASE_ID, this);
		datePicker.getElement().setId(baseId + GWT_BASE_ID + "DatePickerDialogWidget-datePicker");
		datePicker.getElement().getStyle().setZIndex(120);

		// Four separate Image objects are needed because a GWT widget can have only one parent,
		// and each push button takes its image as a child.
		final Image calendarIcon1 = new Image(resources.calendarIcon());
		calendarIcon1.getElement().setId(baseId + GWT_BASE_ID + "Image-calendarIcon1");
		final Image calendarIcon2 = new Image(resources.calendarIcon());
		calendarIcon2.getElement().setId(baseId + GWT_BASE_ID + "Image-calendarIcon2");
		final Image calendarIcon3 = new Image(resources.calendarIcon());
		calendarIcon3.getElement().setId(baseId + GWT_BASE_ID + "Image-calendarIcon3");
		final Image calendarIcon4 = new Image(resources.calendarIcon());
		calendarIcon4.getElement().setId(baseId + GWT_BASE_ID + "Image-calendarIcon4");

		filterByJobId = new TextBox();
		filterByJobId.getElement().setId(baseId + GWT_BASE_ID + "TextBox-filterByJobId");
		filterByJobName = new TextBox();
		filterByJobName.getElement().setId(baseId + GWT_BASE_ID + "TextBox-filterByJobName");
		filterByOwnerId = new TextBox();
		filterByOwnerId.getElement().setId(baseId + GWT_BASE_ID + "TextBox-filterByOwnerId");
		filterByQuery = new TextBox();
		filterByQuery.getElement().setId(baseId + GWT_BASE_ID + "TextBox-filterByQuery");
		filterByQuery.setVisibleLength(80);
		// Item 0 of this list is the empty entry, which is the default selection.
		filterByPhaseId = createPhaseList();
		filterByPhaseId.getElement().setId(baseId + GWT_BASE_ID + "ListBox-filterByPhaseId");
		filterByStartTimeInit = new TextBox();
		filterByStartTimeInit.getElement().setId(baseId + GWT_BASE_ID + "TextBox-filterByStartTimeInit");
		// The tooltip only documents the expected text format; nothing in this class checks what
		// the user types.
		filterByStartTimeInit.setTitle(getDateTimeTitle());
		filterByEndTimeInit = new TextBox();
		filterByEndTimeInit.getElement().setId(baseId + GWT_BASE_ID + "TextBox-filterByEndTimeInit");
		filterByEndTimeInit.setTitle(getDateTimeTitle());
		filterByStartTimeLimit = new TextBox();
		filterByStartTimeLimit.getElement().setId(baseId + GWT_BASE_ID + "TextBox-filterByStartTimeLimit");
		filterByStartTimeLimit.setTitle(getDateTimeTitle());
		filterByEndTimeLimit = new TextBox();
		filterByEndTimeLimit.getElement().setId(baseId + GWT_BASE_ID + "TextBox-filterByEndTimeLimit");
		filterByEndTimeLimit.setTitle(getDateTimeTitle());

		// Each button captures its own DateType, so a click on it tells the shared dialog which
		// field to fill.
		datePickerStartTimeInit = createDatePickerButton(calendarIcon1, DateType.StartTimeInit);
		datePickerStartTimeInit.getElement().setId(baseId + GWT_BASE_ID + "PushButton-datePickerStartTimeInit");
		datePickerEndTimeInit = createDatePickerButton(calendarIcon2, DateType.EndTimeInit);
		datePickerEndTimeInit.getElement().setId(baseId + GWT_BASE_ID + "PushButton-datePickerEndTimeInit");
		datePickerStartTimeLimit = createDatePickerButton(calendarIcon3, DateType.StartTimeLimit);
		datePickerStartTimeLimit.getElement().setId(baseId + GWT_BASE_ID + "PushButton-datePickerStartTimeLimit");
		datePickerEndTimeLimit = createDatePickerButton(calendarIcon4, DateType.EndTimeLimit);
		datePickerEndTimeLimit.getElement().setId(baseId + GWT_BASE_ID + "PushButton-datePickerEndTimeLimit");

		VerticalPanel vp = new VerticalPanel();
		vp.setSpacing(4);
		HorizontalPanel hpFilters1 = new HorizontalPanel();
		hpFilters1.setSpacing(4);
		hpFilters1.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		hpFilters1.add(new Label("Job"));
		hpFilters1.add(filterByJobId);
		// With showOwner the owner box sits in the first row and the job name moves to a fifth row
		// further down; without it the owner box is never attached, yet it is still cleared and
		// read, so its getter returns an empty string.
		if (showOwner) {
			hpFilters1.add(new Label("Owner"));
			hpFilters1.add(filterByOwnerId);
		}else {
			hpFilters1.add(new Label("Job Name"));
			hpFilters1.add(filterByJobName);
		}
		hpFilters1.add(new Label("Phase"));
		hpFilters1.add(filterByPhaseId);
		vp.add(hpFilters1);

		HorizontalPanel hpFilters2 = new HorizontalPanel();
		hpFilters2.setSpacing(4);
		hpFilters2.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		hpFilters2.add(new Label("Start time between (>=)"));
		hpFilters2.add(filterByStartTimeInit);
		hpFilters2.add(datePickerStartTimeInit);
		hpFilters2.add(new Label(" and (<=) "));
		hpFilters2.add(filterByStartTimeLimit);
		hpFilters2.add(datePickerStartTimeLimit);
		vp.add(hpFilters2);

		HorizontalPanel hpFilters3 = new HorizontalPanel();
		hpFilters3.setSpacing(4);
		hpFilters3.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		hpFilters3.add(new Label("End time between (>=)"));
		hpFilters3.add(filterByEndTimeInit);
		hpFilters3.add(datePickerEndTimeInit);
		hpFilters3.add(new Label(" and (<=) "));
		hpFilters3.add(filterByEndTimeLimit);
		hpFilters3.add(datePickerEndTimeLimit);
		vp.add(hpFilters3);

		HorizontalPanel hpFilters4 = new HorizontalPanel();
		hpFilters4.setSpacing(4);
		hpFilters4.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		hpFilters4.add(new Label("Query"));
		hpFilters4.add(filterByQuery);
		vp.add(hpFilters4);
		// This row exists only in owner mode, because otherwise the job name box was already
		// placed in the first row.
		if (showOwner) {
			HorizontalPanel hpFilters5 = new HorizontalPanel();
			hpFilters5.setSpacing(4);
			hpFilters5.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
			hpFilters5.add(new Label("Job Name"));
			hpFilters5.add(filterByJobName);
			vp.add(hpFilters5);
		}

		// initWidget wraps the finished layout as this composite's root and has to run before the
		// panel is attached anywhere.
		initWidget(vp);
	}

	/**
	 * dateType is final so the anonymous handler can capture it; each button therefore always
	 * opens the picker for the same field.
	 */
	private PushButton createDatePickerButton(Image img, final DateType dateType) {
		PushButton pb = new PushButton(img);

		pb.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				showDatePicker(dateType);
			}
		});

		return pb;
	}

	/**
	 * The target field is stored before the dialog is shown, because valueChanged fires later with
	 * only the date and needs this field to know where to write.
	 */
	private void showDatePicker(DateType dateType) {
		this.dateType = dateType;

		datePicker.center();
		datePicker.show();
	}

	/**
	 * The blank first entry means no phase filter; the other entries use their text as the value,
	 * so the getter returns the phase name or "".
	 */
	private ListBox createPhaseList() {
		ListBox lb = new ListBox();
		lb.addItem("");
		lb.addItem("ABORTED");
		lb.addItem("COMPLETED");
		lb.addItem("ERROR");
		lb.addItem("EXECUTING");
		lb.addItem("HELD");
		lb.addItem("PENDING");
		lb.addItem("QUEUED");
		lb.addItem("SUSPENDED");
		lb.addItem("UNKNOWN");
		return lb;
	}

	private String getDateTimeTitle() {
		return "Format: dd-MMM-yyyy, hh:mm:ss";
	}

	/**
	 * Resets the phase list to index 0, the blank entry, rather than clearing its items, so the
	 * phase choices stay available for the next search.
	 */
	@Override
	public void clearSearchForm() {
		filterByJobId.setValue("");
		filterByJobName.setValue("");
		filterByOwnerId.setValue("");
		filterByPhaseId.setSelectedIndex(0);
		filterByQuery.setValue("");
		filterByStartTimeInit.setValue("");
		filterByStartTimeLimit.setValue("");
		filterByEndTimeInit.setValue("");
		filterByEndTimeLimit.setValue("");
	}

	@Override
	public String getFilterByJobIdValue() {
		return filterByJobId.getValue();
	}

	@Override
	public String getFilterByJobNameValue() {
		return filterByJobName.getValue();
	}

	@Override
	public String getFilterByOwnerIdValue() {
		return filterByOwnerId.getValue();
	}

	/**
	 * ListBox.getValue(index) returns the value of the selected item, which addItem(String) sets
	 * equal to its text, e.g. "QUEUED" or "" for the blank entry.
	 */
	@Override
	public String getFilterByPhaseIdValue() {
		return filterByPhaseId.getValue(filterByPhaseId.getSelectedIndex());
	}

	@Override
	public String getFilterByQueryValue() {
		return filterByQuery.getValue();
	}

	@Override
	public String getFilterByStartTimeInitValue() {
		return filterByStartTimeInit.getValue();
	}

	@Override
	public String getFilterByEndTimeInitValue() {
		return filterByEndTimeInit.getValue();
	}

	@Override
	public String getFilterByStartTimeLimitValue() {
		return filterByStartTimeLimit.getValue();
	}

	@Override
	public String getFilterByEndTimeLimitValue() {
		return filterByEndTimeLimit.getValue();
	}

	/**
	 * Formats the picked date with DateTimeUtils and puts the text into the field chosen by the
	 * last calendar click. If formatting throws, the stack trace is printed and no field changes.
	 */
	@Override
	public void valueChanged(Date date) {
		String sDate;
		try {
			sDate = DateTimeUtils.parseToSimpleUwsDateRepresentation(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return;
		}
		// No default branch is needed because every DateType constant has a case here.
		switch(dateType) {
		case StartTimeInit:
			filterByStartTimeInit.setValue(sDate);
			break;
		case StartTimeLimit:
			filterByStartTimeLimit.setValue(sDate);
			break;
		case EndTimeInit:
			filterByEndTimeInit.setValue(sDate);
			break;
		case EndTimeLimit:
			filterByEndTimeLimit.setValue(sDate);
			break;
		}
	}
}
