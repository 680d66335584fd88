package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.date;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.datepicker.client.DatePicker;

import java.util.Date;

/**
 * Dialog holding a calendar. Picking a day closes the dialog and passes the day (at 00:00:00) to
 * the listener. Clicking outside closes it without a value.
 */
public class DatePickerDialogWidget extends DialogBox {

	public interface DatePickerDialogWidgetListener {
		void valueChanged(Date date);
	}

	private DatePicker datePicker;

	public DatePickerDialogWidget(String baseId, final DatePickerDialogWidgetListener listener) {
		super(true, false);
		setText("Select a date");

		datePicker = new DatePicker();
		datePicker.getElement().setId(baseId + "DatePickerDialogWidget-DatePicker-datePicker");
		datePicker.addValueChangeHandler(new ValueChangeHandler<Date>() {
			@Override
			public void onValueChange(ValueChangeEvent<Date> event) {
				hide();
				// cleared so that the same day can be picked again next time
				datePicker.setValue(null, false);
				listener.valueChanged(event.getValue());
			}
		});

		setWidget(datePicker);
	}

}
