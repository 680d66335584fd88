package esac.archive.absi.modules.cl.vo.gwt.utils.client.date;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.datetime.DateTimeHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.datetime.DefaultDateTimeHandler;

import java.text.ParseException;
import java.util.Date;

/**
 * Static front end over the DateTimeHandler.
 */
public class DateTimeUtils {

	private static DateTimeHandler handler = null;

	private DateTimeUtils() {
		// empty
	}

	private static DateTimeHandler getHandler() {
		if (handler == null) {
			handler = new DefaultDateTimeHandler();
			handler.initialize();
		}
		return handler;
	}

	/**
	 * Format "dd-MMM-yyyy, HH:mm:ss", in the browser's time zone.
	 */
	public static String parseToSimpleUwsDateRepresentation(Date date) throws ParseException {
		return getHandler().parseToSimpleUwsDate(date);
	}

	/**
	 * Reads "yyyy-MM-dd" as a UTC day.
	 */
	public static Date parseDaysUTC(String text) {
		return getHandler().parseDaysUTC(text);
	}

	/**
	 * Reads a UWS date "yyyy-MM-dd'T'HH:mm:ss.SSSZ"; a trailing "Z" is accepted.
	 */
	public static Date parseUwsDate(String text) throws ParseException {
		return getHandler().parseUwsDate(text);
	}
}
