package esac.archive.absi.modules.cl.vo.gwt.uwsadm.client.util;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.TimeZone;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.url.UrlHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails.JobsSearchPanelFunctions;

/**
 * Builds the filter of the jobs list from the fields of the jobs filter form.
 */
public class AdmUtils {

	/**
	 * Format of the times typed in the jobs filter form (browser time zone).
	 */
	private static final DateTimeFormat FORM_TIME_FORMAT = DateTimeFormat.getFormat("dd-MMM-yyyy', 'HH:mm:ss");

	/**
	 * Format of the times sent to the server, in UTC, e.g. "2024-05-01T13:00:00Z".
	 */
	private static final DateTimeFormat SERVER_TIME_FORMAT = DateTimeFormat.getFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

	private AdmUtils() {
		//empty
	}

	/**
	 * Builds the encoded "key=value&..." filter of the jobs list from the non-blank fields of the
	 * form, e.g. "jobname=my%20job&phase=COMPLETED". Keys: jobid, jobname, owner, phase, query,
	 * start_time_min, start_time_max, end_time_min, end_time_max. Returns "" when every field is
	 * blank.
	 */
	public static String createJobsFilter(JobsSearchPanelFunctions panel) {
		StringBuilder sb = new StringBuilder();
		append(sb, "jobid", panel.getFilterByJobIdValue());
		append(sb, "jobname", panel.getFilterByJobNameValue());
		append(sb, "owner", panel.getFilterByOwnerIdValue());
		append(sb, "phase", panel.getFilterByPhaseIdValue());
		append(sb, "query", panel.getFilterByQueryValue());
		append(sb, "start_time_min", toServerTime(panel.getFilterByStartTimeInitValue()));
		append(sb, "start_time_max", toServerTime(panel.getFilterByStartTimeLimitValue()));
		append(sb, "end_time_min", toServerTime(panel.getFilterByEndTimeInitValue()));
		append(sb, "end_time_max", toServerTime(panel.getFilterByEndTimeLimitValue()));
		return sb.toString();
	}

	private static void append(StringBuilder sb, String key, String value) {
		if (value == null || value.trim().isEmpty()) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('&');
		}
		sb.append(key).append('=').append(UrlHandlerFactory.getHandler().encode(value.trim()));
	}

	/**
	 * Converts a form time to UTC server text. A time that cannot be read is sent as typed, so
	 * that the server reports it.
	 */
	private static String toServerTime(String value) {
		if (value == null || value.trim().isEmpty()) {
			return value;
		}
		try {
			return SERVER_TIME_FORMAT.format(FORM_TIME_FORMAT.parse(value.trim()), TimeZone.createTimeZone(0));
		} catch (IllegalArgumentException e) {
			return value;
		}
	}
}
