/*
 * Static helpers for a GWT client of UWS job services. Most methods parse notification strings of
 * the form "id[type: T, S]=message" into type codes, ids, message keys or Notification objects.
 * Others map job phase names to integer codes and back, and render job fields as plain text or
 * HTML. The last two send asynchronous GET requests for a job's phase or summary and hand the
 * result to a callback; on failure they log and show an error dialog instead. No state is kept
 * between calls.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job.JobLoadedCallback;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job.JobPhaseStatusCallback;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.bytesize.ByteSizeUtils;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.date.DateTimeUtils;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.MessageDialogHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.notification.Notification;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMessageParser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.xml.UwsXmlParserHandlerFactory;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class UwsUtils {
	
	/**
	 * Returns the first run of consecutive digits in the id, so "job12a34" gives 12. With no
	 * digits the buffer stays empty and parseLong fails, so the result is -1. A run too long for a
	 * long also gives -1.
	 */
	public static long extractNumberFromJobId(String jobid){
		StringBuilder sb = new StringBuilder();
		int size = jobid.length();
		char c;
		boolean parsingStarted = false;
		for(int i=0;i<size;i++){
			c = jobid.charAt(i);
			if(Character.isDigit(c)){
				parsingStarted = true;
				sb.append(c);
			}else{
				// Non-digits before the first digit are skipped; only a non-digit after the run
				// ends the scan.
				if(parsingStarted){
					//digits started and now a non-digit is found
					break; //done
				}
			}
		}
		try{
			return Long.parseLong(sb.toString());
		}catch(NumberFormatException nfe){
			return -1;
		}
	}

	/**
	 * A null, empty or "anonymous" id, in any letter case, counts as anonymous.
	 */
	public static boolean isAnonymous(String id){
		if (id == null){
			return true;
		}if(id.isEmpty()
			){
			return true;
		}
		return "anonymous".equalsIgnoreCase(id);
	}


	/**
	 * True as soon as any entry is a sharing notification; a null list gives false.
	 */
	public static boolean isNotificationRelatedToSharing(List<String> notifications) {
		if (notifications == null) return false;
		for (String msg : notifications){
			if (isNotificationRelatedToSharing(msg)) return true;
		}
		return false;
	}

	/**
	 * Sharing notifications are those whose type is 210, 211 or 212; the subtype is ignored. An
	 * unparsable string gives false.
	 */
	public static boolean isNotificationRelatedToSharing(String notification){
		if (notification == null) return false;
		int[] types = UwsUtils.getNotificationType(notification);
		if (types == null) return false;
		return (types[0] == 210 ||
				types[0] == 212 ||
				types[0] == 211);
	}
	
	/**
	 * 
	 * @param notification
	 * @return array with 2 elems: [0] = type; [1] = subtype
	 */
	public static int[] getNotificationType(String notification){
		if(notification == null){
			return null;
		}
		// The type block must follow this literal prefix exactly, with one space after the colon,
		// and is closed by the first ']' after it.
		final String TYPE = "[type: ";
		int typeIndexStart = notification.indexOf(TYPE);
		if(typeIndexStart < 0){
			return null;
		}
		int typeIndexEnd = notification.indexOf(']', typeIndexStart);
		if(typeIndexEnd < 0){
			return null;
		}
		String sType = notification.substring(typeIndexStart + TYPE.length(), typeIndexEnd);
		// "210, 0" splits into "210" and " 0"; each part is trimmed before parsing.
		String[] types = sType.split(",");
		try{
			int[] t = new int[2];
			t[0] = Integer.parseInt(types[0].trim());
			t[1] = Integer.parseInt(types[1].trim());
			return t;
		}catch(NumberFormatException nfe){
			return null;
		}
	}
	
	/**
	 * Returns everything from "[type: " to the end, id excluded: "n1[type: 210, 0]=text" gives
	 * "[type: 210, 0]=text". The prefix is searched only before the first '=', so a notification
	 * without a type block ahead of '=' yields null.
	 */
	public static String getNotificationMsg(String notification){
		if(notification == null){
			return null;
		}
		
		int p = notification.indexOf('=');
		if(p < 0){
			return null; //! not a valid notification (cannot parse)
		}
		String id = notification.substring(0, p);
		p = id.indexOf("[type: ");
		if(p < 0){
			return null; //! not a valid notification (cannot parse)
		}
		return notification.substring(p).trim();
	}
	
	/**
	 * Consolidates user notifications: notifications with the same
	 * type, subtype and message are collapsed into one.
	 * 
	 * @param notifications all notifications
	 * 
	 * @return consolidated list of notifications
	 */
	public static Set<String> consolidateUserNotifications(List<String> notifications) {
		if(notifications == null){
			return null;
		}
		// A TreeSet removes duplicates and keeps the keys sorted. Because each key omits the id,
		// two notifications that differ only by id collapse into one entry.
		Set<String> consolidatedNotifications = new TreeSet<>();
		for(String notification : notifications){
			int[] type = getNotificationType(notification);
			/*
			 * SYSTEM types (i.e. negative types) are skipped here
			 */
			if(type != null && type[0] > 0){ 
				String msg = getNotificationMsg(notification);
				if(msg == null || msg.isEmpty()){
					continue;
				}
				consolidatedNotifications.add(msg);
			}
		}
		return consolidatedNotifications;
	}

    /**
     * Collects the system warning notifications (type -100).
     * 
     * @param notifications all notifications
     * 
     * @return system warning notifications
     */
    public static Set<Notification> consolidateSystemWarningNotifications(List<String> notifications) {
        if(notifications == null){
            return null;
        }
        // Ordering and duplicate detection in this TreeSet come from the comparison defined by
        // Notification itself.
        Set<Notification> consolidatedNotifications = new TreeSet<>();
        for(String notificationText : notifications){
            Notification notification = getNotification(notificationText);
            if(notification != null && notification.getType() == -100){
                consolidatedNotifications.add(notification);
            }
        }
        return consolidatedNotifications;
    }
	
	/**
	 * Returns the text before the first '=', such as "n1[type: 210, 0]"; this is the id together
	 * with the type block.
	 */
	public static String getNotificationIdAndType(String notification){
		if(notification == null){
			return null;
		}
		
		int p = notification.indexOf('=');
		if(p < 0){
			return null; //! not a valid notification (cannot parse)
		}
		return notification.substring(0, p);
	}
	
	/**
	 * Builds a Notification from the three parts. For "abc[type: -100, 1]= disk full", the id is
	 * "abc", the type -100, the subtype 1, and the message "disk full", trimmed. Any parse failure
	 * yields null rather than a partly filled object.
	 */
	public static Notification getNotification(String notificationText){
		if(notificationText == null){
			return null;
		}
		int p = notificationText.indexOf('=');
		if(p < 0){
			return null; //! not a valid notification (cannot parse)
		}
		String idAndType = notificationText.substring(0, p);
		if(idAndType == null){
			return null;
		}
		
		p = idAndType.indexOf("[type: ");
		if(p < 0){
			return null; //! not a valid notification (cannot parse)
		}
		String id = idAndType.substring(0,p);
		
		// The id is set here, but the object is returned only if the type block below also parses.
		Notification n = new Notification(id);
		
		
		final String TYPE = "[type: ";
		int typeIndexStart = idAndType.indexOf(TYPE);
		if(typeIndexStart < 0){
			return null;
		}
		int typeIndexEnd = idAndType.indexOf(']', typeIndexStart);
		if(typeIndexEnd < 0){
			return null;
		}
		String sType = idAndType.substring(typeIndexStart + TYPE.length(), typeIndexEnd);
		String[] types = sType.split(",");
		try{
			int[] t = new int[2];
			t[0] = Integer.parseInt(types[0].trim());
			t[1] = Integer.parseInt(types[1].trim());
			n.setType(t[0]);
			n.setSubtype(t[1]);
			
		}catch(NumberFormatException nfe){
			return null;
		}
		
		// The message is everything after the first '=', so further '=' characters stay part of
		// the message.
		p = notificationText.indexOf('=');
		String msg = notificationText.substring(p + 1).trim();
		n.setMessage(msg);
		
		return n;
	}
	
	/**
	 * Same id extraction as getNotification, without parsing the type or the message.
	 */
	public static String getNotificationId(String notification){
		String idAndType = getNotificationIdAndType(notification);
		if(idAndType == null){
			return null;
		}
		
		
		int p = idAndType.indexOf("[type: ");
		if(p < 0){
			return null; //! not a valid notification (cannot parse)
		}
		return idAndType.substring(0,p);
	}

	/**
	 * Only the VOTable MIME type, in any case, maps to an extension; every other value, including
	 * null, gives "".
	 */
	public static String getJobFileExtension(String mimeType) {
		if(mimeType == null){
			return "";
		}
		if("application/x-votable+xml".equalsIgnoreCase(mimeType)){
			return "vot";
		}else{
			return "";
		}
	}

	/**
	 * Codes 3, 4 and 5 (ABORTED, COMPLETED, ERROR) are terminal. PENDING, QUEUED, EXECUTING,
	 * NEED_REFRESH and unknown codes are not.
	 */
	public static boolean isJobFinished(int status) {
		return status == 3 ||
			   status == 4 ||
			   status == 5;
			
	}

	/**
	 * Codes follow phase order, PENDING 0 through ERROR 5. NEED_REFRESH maps to -1, while null or
	 * any other text maps to -1000.
	 */
	public static int getJobStatusCode(String stringCode) {
		if("PENDING".equalsIgnoreCase(stringCode)){
			return 0;
		}
		if("QUEUED".equalsIgnoreCase(stringCode)){
			return 1;
		}
		if("EXECUTING".equalsIgnoreCase(stringCode)){
			return 2;
		}
		if("ABORTED".equalsIgnoreCase(stringCode)){
			return 3;
		}
		if("COMPLETED".equalsIgnoreCase(stringCode)){
			return 4;
		}
		if("ERROR".equalsIgnoreCase(stringCode)){
			return 5;
		}
		if("NEED_REFRESH".equalsIgnoreCase(stringCode)){
			return -1;
		}
		
		return -1000;
	}

	public static String getJobStatusAsString(Job job) {
		return getJobStatusAsString(job.getStatus());
	}
    
	/**
	 * Inverse of getJobStatusCode. The -1000 code for an unrecognised phase, and any other value
	 * outside -1..5, becomes "Unknown".
	 */
	public static String getJobStatusAsString(int status){
		switch(status){
		case -1: return "NEED_REFRESH";
		case 0: return "PENDING";
        case 1: return "QUEUED";
        case 3: return "ABORTED";
        case 2: return "EXECUTING";
        case 4: return "COMPLETED";
        case 5: return "ERROR";
		}
		return "Unknown";
	}

	/**
	 * A missing creation time and a formatting failure both show as "(N/A)".
	 */
	public static String getJobCreationTimeAsString(Job job) {
		Date creationTime = job.getCreationTime();
		if(creationTime == null){
			return "(N/A)";
		}else{
			String timeAsString;
			try {
				timeAsString = DateTimeUtils.parseToSimpleUwsDateRepresentation(creationTime);
			} catch (ParseException e) {
				return "(N/A)";
			}
			return timeAsString;
		}
	}

	public static String getJobSizeText(Job job) {
		return ByteSizeUtils.getProperBytesSize(job.getResultSize(), 1);
	}
	
	/**
	 * Prefixes a non-blank value with a line break, "<br/>" for HTML and "\n" for plain text, so
	 * it can be appended to existing text; blank or null gives "".
	 */
	public static String getValueToShow(boolean includeStyle, String value) {
		if(value == null || value.trim().isEmpty()){
			return "";
		}
		if(includeStyle){
			return "<br/>" + value;
		}else{
			return "\n" + value;
		}
	}

	/**
	 * A negative row count means the count is unknown and renders as "", while 0 is still shown.
	 */
	public static String getJobRowsToShow(boolean includeStyle, Job job) {
		long resultRows = job.getResultRows();
		if(includeStyle){
			return resultRows < 0 ? "" : "<span style=\"color: #336699; font-weight: bold\">Resulting rows:</span> " + resultRows;
		}else{
			return resultRows < 0 ? "" : "Resulting rows: " + resultRows;
		}
	}

	/**
	 * Unlike the row count, a size of 0 is hidden as well. The value is shown as the raw number
	 * without unit formatting.
	 */
	public static String getJobSizeToShow(boolean includeStyle, Job job) {
		long resultSize = job.getResultSize();
		if(includeStyle){
			return resultSize <= 0 ? "" : "<span style=\"color: #336699; font-weight: bold\">Resulting size:</span> " + resultSize;
		}else{
			return resultSize <= 0 ? "" : "Resulting size: " + resultSize;
		}
	}

	/**
	 * Shows end minus start, in ms below one second and otherwise in seconds. ms/1000 is long
	 * division before rounding, so 2999 ms shows as "2 s". If either time is missing, the result
	 * is "".
	 */
	public static String getJobTimeToShow(boolean includeStyle, Job job) {
		Date startTime = job.getStartTime();
		Date endTime = job.getEndTime();
		String time = "";
		if(endTime != null && startTime != null){
			long ms = endTime.getTime() - startTime.getTime();
			if(includeStyle){
				time = "<span style=\"color: #336699; font-weight: bold\">Processing time:</span> " + (ms < 1000 ? ms + " ms" :  Math.round(ms/1000) + " s");
			}else{
				time = "Processing time: " + (ms < 1000 ? ms + " ms" :  Math.round(ms/1000) + " s");
			}
		}
		return time;
	}
	
	/**
	 * Gives "42 - myquery" when a name is set and just "42" otherwise.
	 */
	public static String getJobIdToShow(Job job){
		String name  = job.getName();
		String id = job.getId();
		String nameToShow = "";
		if(name != null && !name.isEmpty()){
			nameToShow = " - " + name;
		}
		return id + nameToShow;
	}
	
	/**
	 * A name that is only whitespace counts as absent, so the id is used instead.
	 */
	public static String getJobAlias(Job job){
		String name  = job.getName();
		String id = job.getId();
		return (name != null && name.trim().length() > 0) ? name : id;
	}
	
	public static String getJobTitle(Job job) {
		String name  = job.getName();
		if (name == null) return "";
		return name;
	}
	
	/**
	 * Rewrites sharing notifications for display and returns other messages unchanged. A null or
	 * unparsable input gives null.
	 */
	public static String createTextForNotifications(String msg) {
		
		String idAndType = UwsUtils.getNotificationIdAndType(msg);
		if(idAndType == null){
			return null;
		}
		
		// The search starts after the id and type block so the colon inside "[type: " is skipped.
		// For "n1[type: 210, 0]=user:tbl", it finds the colon after "user".
		int p = msg.indexOf(':', idAndType.length());
		if(p < 0){
			return msg; //! not a valid notification (cannot parse)
		}
		
		int[] notificationTypes = UwsUtils.getNotificationType(idAndType);
		if(notificationTypes == null){
			return msg; //! not a valid notification (cannot parse)
		}
		
		String item = null;
		// Subtype 0 refers to a table; any other subtype is called an item.
		if (notificationTypes[1] == 0)
			item = "table";
		else 
			item = "item"; 
		
		String n = msg.substring(p + 1);
		// Only 210 and 212 are rewritten; 211 falls to the default, so the raw message is
		// returned. The text after the colon, "tbl" in the example, gives "New shared table: tbl".
		switch (notificationTypes[0]) {
			case 210: return "New shared " + item + ": " + n;
			case 212: return "Removed shared " + item + ": " + n;
			default: return msg;
		}
	}
	
	
	
	/**
	 * Without a callback no request is sent. On HTTP 200 the trimmed body is mapped with
	 * getJobStatusCode and passed on; an unrecognised phase arrives as -1000. On any other status
	 * the callback is not called and the server text is shown in an error dialog.
	 */
	public static void getJobPhase(String tapContext, String jobid, final JobPhaseStatusCallback callback){
		if(callback == null){
			return;
		}
		
		String url = UwsURLBuilder.buildGetJobPhase(tapContext, jobid);
		
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.GET, url);
		RequestCallback cb = new RequestCallback(){
			@Override
			public void onResponseReceived(Request req, Response response) {
				if(200 == response.getStatusCode()){
					String phase = response.getText();
					int status = getJobStatusCode(phase.trim());
					callback.jobPhaseReceived(status);
				}else{
					Log.error("HTTP header not 200 but: " + response.getStatusCode());
					Log.error("Error fetching job phase from server");
					MessageDialogHandlerFactory.getErrorHandler().showMessage("ERROR", UwsErrorMessageParser.fixErrorMessageLength(response.getText(), true));

				}
			}
			
			@Override
			public void onError(Request request, Throwable exception) {
				Log.error(exception.getMessage());
				Log.error("Error fetching job phase from server");
				MessageDialogHandlerFactory.getErrorHandler().showMessage("ERROR", UwsErrorMessageParser.fixErrorMessageLength(exception.getMessage(), true));
			}
		};
		// If the request cannot be sent, the failure is only logged: no dialog is shown and the
		// callback is never called.
		try {
			builder.sendRequest(null, cb);
		} catch (RequestException e) {
			Log.error(e.getMessage());
			Log.error("Error fetching job phase from server");
		}
	}
	
	/**
	 * Same request flow as getJobPhase, but the 200 body is job XML. That XML is parsed into a Job
	 * by the shared parser handler before it reaches the callback.
	 */
	public static void loadJob(String tapContext, String jobid, final JobLoadedCallback callback){
		if(callback == null){
			return;
		}
		
		String url = UwsURLBuilder.buildGetJobSummary(tapContext, jobid);
		
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.GET, url);
		RequestCallback cb = new RequestCallback(){
			@Override
			public void onResponseReceived(Request req, Response response) {
				if(200 == response.getStatusCode()){
					String xml = response.getText();
					Job job = UwsXmlParserHandlerFactory.getHandler().parseJobExtended(xml);
					callback.jobReceived(job);
				}else{
					Log.error("HTTP header not 200 but: " + response.getStatusCode());
					Log.error("Error fetching job details from server");
					MessageDialogHandlerFactory.getErrorHandler().showMessage("ERROR", UwsErrorMessageParser.fixErrorMessageLength(response.getText(), true));
				}
			}
			
			@Override
			public void onError(Request request, Throwable exception) {
				Log.error(exception.getMessage());
				Log.error("Error fetching job details from server");
				
				MessageDialogHandlerFactory.getErrorHandler().showMessage("ERROR", UwsErrorMessageParser.fixErrorMessageLength(exception.getMessage(), true));
			}
		};
		try {
			builder.sendRequest(null, cb);
		} catch (RequestException e) {
			Log.error(e.getMessage());
			Log.error("Error fetching job details from server");
		}
	}
}
