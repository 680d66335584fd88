/*
 * Converts between Date values and text for a fixed set of patterns, and treats plain day, second
 * and millisecond text as UTC. Parsing appends a "+0000" offset to the text and reads it with a
 * pattern that ends in Z. Formatting builds a formatter from the matching pattern and writes in a
 * zero-offset time zone, so text from a format method reads back through the matching parse
 * method. The UWS methods handle ISO-style timestamps with a trailing Z, and a day-month-year form
 * with a month name.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.datetime;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.user.datepicker.client.CalendarUtil;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.date.DateTimeUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * @see DateTimeHandler
 */
public class DefaultDateTimeHandler implements DateTimeHandler {

    public static DateTimeFormat DATE_FORMAT_DD = DateTimeFormat.getFormat("yyyy-MM-dd");

    private static DateTimeFormat DATE_FORMAT_DD_TIMEZONE = DateTimeFormat.getFormat("yyyy-MM-ddZ");
    private static DateTimeFormat DATE_FORMAT_SS = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");
    private static DateTimeFormat DATE_FORMAT_SS_TIMEZONE = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ssZ");
    private static DateTimeFormat DATE_FORMAT_SSS = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private static DateTimeFormat DATE_FORMAT_SSS_TIMEZONE = DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss.SSSZ");

    private static DateTimeFormat UWS_FORMAT_DATE_RFC_822 =
            DateTimeFormat.getFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    private static DateTimeFormat UWS_FORMAT_SIMPLE_DATE_822 =
            DateTimeFormat.getFormat("dd-MMM-yyyy', 'HH:mm:ss");

    @Override
    public void initialize() {
    }

    @Override
    public Date addDaysUTC(String text, int days) {
        // The text is parsed by DateTimeUtils, not by this class's own parser.
        // CalendarUtil.addDaysToDate then changes that same Date in place, so the returned object
        // is the parsed one shifted by days, which may be negative.
        Date date = DateTimeUtils.parseDaysUTC(text);
        CalendarUtil.addDaysToDate(date, days);
        return date;
    }

    @Override
    public String formatDaysUTC(Date date) {
        // Only the pattern string of the shared formatter is used here. formatUTC builds a
        // formatter from it and applies a zero offset, so the day shown is the UTC day.
        return formatUTC(date, DATE_FORMAT_DD.getPattern());
    }

    @Override
    public String formatSecondsUTC(Date date) {
        return formatUTC(date, DATE_FORMAT_SS.getPattern());
    }

    @Override
    public String formatMSecondsUTC(Date date) {
        return formatUTC(date, DATE_FORMAT_SSS.getPattern());
    }

    @Override
    public Date parseDaysUTC(String text) {
        return parseUTC(text, DATE_FORMAT_DD_TIMEZONE);
    }

    @Override
    public Date parseSecondsUTC(String text) {
        return parseUTC(text, DATE_FORMAT_SS_TIMEZONE);
    }

    @Override
    public Date parseMSecondsUTC(String text) {
        return parseUTC(text, DATE_FORMAT_SSS_TIMEZONE);
    }

    @Override
    public Date parseUwsDate(String date) throws ParseException {
        // The Z letter in the pattern reads a numeric offset, so a trailing "Z" is first replaced
        // by "+0000": "...T10:15:00.000Z" becomes "...T10:15:00.000+0000". Text that already
        // carries a numeric offset is parsed as it is.
        if (date.endsWith("Z")) {
            String d = date.substring(0, date.length() - 1) + "+0000";
            return UWS_FORMAT_DATE_RFC_822.parse(d);
        }
        return UWS_FORMAT_DATE_RFC_822.parse(date);
    }

    @Override
    public String parseUwsDate(Date date) throws ParseException {
        return formatUTC(date, UWS_FORMAT_DATE_RFC_822.getPattern());
    }

    @Override
    public Date parseToSimpleUwsString(String date) throws IllegalArgumentException {
        return UWS_FORMAT_SIMPLE_DATE_822.parse(date);
    }

    @Override
    public String parseToSimpleUwsDate(Date date) throws ParseException {
        // Unlike the other formatters, this one passes no time zone, so the output follows the
        // formatter's default zone rather than UTC.
        return UWS_FORMAT_SIMPLE_DATE_822.format(date);
    }

    // ----------------------------------------------- PRIVATE FUNCTIONS ----------------------------------------
    private static String format(Date date, String format, TimeZone timeZone) {
        DateTimeFormat dtformat = DateTimeFormat.getFormat(format);
        return dtformat.format(date, timeZone);
    }

    private static String formatUTC(Date date, String format) {
        // An offset of zero minutes gives UTC output.
        TimeZone timeZone = TimeZone.createTimeZone(0);
        return format(date, format, timeZone);
    }


    /**
     * The given format must end in Z. Text in the pattern's shape without an offset becomes that
     * text plus "+0000", which matches the trailing Z. Text that already has an offset, or that
     * does not fit the pattern, makes parse throw IllegalArgumentException.
     */
    private static Date parseUTC(String text, DateTimeFormat format) {

        // Force to be parsed in UTC
        return format.parse(text + "+0000");
    }

}
