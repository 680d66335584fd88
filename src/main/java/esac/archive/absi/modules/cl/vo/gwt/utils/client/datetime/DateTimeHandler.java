package esac.archive.absi.modules.cl.vo.gwt.utils.client.datetime;

import java.text.ParseException;
import java.util.Date;

/**
 * Date formatting and parsing used by the clients: UTC day/second/millisecond texts and the UWS
 * date formats.
 */
public interface DateTimeHandler {

    void initialize();

    Date addDaysUTC(String text, int days);

    String formatDaysUTC(Date date);

    String formatSecondsUTC(Date date);

    String formatMSecondsUTC(Date date);

    Date parseDaysUTC(String text);

    Date parseSecondsUTC(String text);

    Date parseMSecondsUTC(String text);

    Date parseUwsDate(String date) throws ParseException;

    String parseUwsDate(Date date) throws ParseException;

    Date parseToSimpleUwsString(String date);

    String parseToSimpleUwsDate(Date date) throws ParseException;

}
