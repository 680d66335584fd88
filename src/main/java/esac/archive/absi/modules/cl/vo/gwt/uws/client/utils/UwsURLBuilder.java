/*
 * Builds the request URLs the client sends to a TAP/UWS service for login, async jobs, sharing,
 * events and notifications. Every method is static and appends its path straight onto tapContext,
 * so tapContext must already end with the separator those paths expect. Free text such as
 * credentials, job names, titles, descriptions and user ids is encoded through the handler from
 * UrlHandlerFactory. Ids such as jobid, groupId and resourceId are appended unencoded. Sharing
 * requests choose their operation by the name of a UwsConstants.ShareAction constant in the action
 * parameter.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.url.UrlHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.url.UrlHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share.SharedItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share.SharedUser;

import java.util.List;

public class UwsURLBuilder {
	
	//**************************
	//OPERATIONS ON USERS
	
    public static String buildLoginURL(String tapContext, String username, String password) {
    	// Username and password are each encoded and sent in the query string, and the URL ends
    	// with a trailing '&'.
    	return tapContext + "login?" + "username" + "="
				+ UrlHandlerFactory.getHandler().encode(username) + "&" + "password" + "="
				+ UrlHandlerFactory.getHandler().encode(password) + "&";
    }

    public static String buildLogoutURL(String tapContext) {
    	return tapContext + "logout";
    }
    
    public static String buildCheckUserStatusURL(String tapContext) {
    	return tapContext + "LoginStatus";
    }
    
    //**************************
	//OPERATIONS ON UWS JOBS
    
    public static String buildGetJobPhase(String tapContext, String jobid) {
    	return tapContext + "tap/async/" + jobid + "/phase";    	
    }
    
    public static String buildGetJobSummary(String tapContext, String jobid) {
    	return tapContext + "tap/async/" + jobid;      	
    }
  
    public static String buildGetJobResults(String tapContext, String jobid, String resultid, String format, boolean avoidContentEncoding) {
    	String formatAttr = null;    	
    	// A null, empty or whitespace-only format adds no format parameter; a non-blank format is
    	// appended without encoding.
    	if (format != null && !format.trim().isEmpty()) {
    		formatAttr = "format" + "=" + format;    		
        }
    	
    	String avoidContentEncodingAttr = null;
        
        if (avoidContentEncoding) {
        	avoidContentEncodingAttr = "AVOID_CONTENT_ENCODING" + "=true";
        }
    	
        // With no result id given, the path segment falls back to "result".
        if (resultid == null) {
        	resultid = "result";
        }
        
        // AVOID_CONTENT_ENCODING comes first and '&' is added only when both parameters exist. For
        // example, jobid "j1", resultid null, format "csv" and avoidContentEncoding true give
        // tapContext + "tap/async/j1/results/result?AVOID_CONTENT_ENCODING=true&format=csv".
        String args = "";        
        if (avoidContentEncodingAttr != null || formatAttr != null) {
        	args = "?";
        	boolean firstTime = true;
            if (avoidContentEncodingAttr != null) {
            	args += avoidContentEncodingAttr;
            	firstTime = false;
            }
            if (formatAttr != null) {
            	if (firstTime) {
            		firstTime = false;
            	} else {
            		args += "&";
            	}
            	args += formatAttr;
            }
        }
                
        return tapContext + "tap/async/" + jobid + "/results/" + resultid + args;
    }

    public static String buildRemoveJobs(String tapContext) {
    	return tapContext + "tap/deletejobs";        
    }
    
    public static String buildGetAsyncJobs(String tapContext, int start, int size,
			String order, String jobsFilter, boolean adminRole,
			boolean metadataOnly, boolean filterBySession) {
		// offset, limit and filter_by_session are always present. For example, start 0, size 20,
		// order null, jobsFilter null, no admin role, metadataOnly true and filterBySession false
		// give tapContext + "tap/jobs/async?offset=0&limit=20&filter_by_session=false".
		String url = tapContext + "tap/jobs/async?" + "offset" + "=" + start
				+ "&" + "limit" + "=" + size;

		if (order != null && !order.isEmpty()) {
			url += "&order=" + order;
		}
		
		url += "&filter_by_session=" + filterBySession;
		
		if (adminRole) {
			url += "&role=admin";
		}
		
		// metadata_only is written only as false; when metadataOnly is true the parameter is left
		// out.
		if (!metadataOnly) {
			url += "&metadata_only=false";
		}

		// jobsFilter is appended raw after '&', so it must already be a well-formed, encoded query
		// fragment.
		if (jobsFilter != null && !"".equals(jobsFilter)) {
			url += "&" + jobsFilter;
		}

		return url;
	}
    
    public static String buildJobChangeName(String tapContext, String jobid, String jobName) {
    	// Only the job name is encoded; jobid goes into the query as given.
    	String encodedJobName = UrlHandlerFactory.getHandler().encode(jobName);
    	return tapContext + "tap/admin?" + "ACTION=job_change_name" + "&"
    			+ "JOBID" + "=" + jobid + "&"
    			+ "JOBNAME" + "=" + encodedJobName;
    }
    
    //**************************
	//OPERATIONS ON SHARED GROUPS
    
    public static String buildGetSharedGroups(String tapContext) {
    	return tapContext + "tap/share?"
    			+ "action" + "=" + UwsConstants.ShareAction.GetGroups.name();
    }
    
    public static String buildGetSharedItems(String tapContext) {
    	return tapContext + "tap/share?"
    			+ "action" + "=" + UwsConstants.ShareAction.GetSharedItems.name();
    }
    
    public static String buildGetUsers(String tapContext) {
    	return tapContext + "tap/share?"
    			+ "action" + "=" + UwsConstants.ShareAction.GetUsers.name();
    }
    
	/**
	 * Sends the same CreateOrUpdateGroup action as buildUpdateSharedGroup but without group_id,
	 * and passes title and description to the encoder without a null check.
	 */
	public static String buildCreateSharedGroup(String tapContext, String title, String description) {
		UrlHandler handler = UrlHandlerFactory.getHandler();
		
		String titleEncoded = handler.encode(title);		
		String descriptionEncoded = handler.encode(description);
		
		return tapContext + "tap/share?"
				+ "action" + "=" + UwsConstants.ShareAction.CreateOrUpdateGroup.name() + "&"				
	    		+ "title" + "=" + titleEncoded + "&" 
	    		+ "description" + "="+ descriptionEncoded;
	}
	
	public static String buildUpdateSharedGroup(String tapContext, String groupId, String title, String description, List<SharedUser> users) {
		UrlHandler handler = UrlHandlerFactory.getHandler();
		
		// A null title or description becomes an empty parameter value instead of being encoded.
		String titleEncoded = (title == null) ? "" : handler.encode(title);		
		String descriptionEncoded = (description == null) ? "" : handler.encode(description);
		
		String url = tapContext + "tap/share?"
				+ "action" + "=" + UwsConstants.ShareAction.CreateOrUpdateGroup.name() + "&"
				+ "group_id" + "=" + groupId + "&"
	    		+ "title" + "=" + titleEncoded + "&" 
	    		+ "description" + "=" + descriptionEncoded;
		
		// A null list leaves out users_list entirely, while an empty list sends users_list with an
		// empty value. Each id is encoded on its own and joined by commas, so ids "a" and "b" give
		// users_list=a,b.
		if (users != null) {
			StringBuilder sb = new StringBuilder();
			boolean firstTime = true;
			for (SharedUser user: users) {
				if (firstTime) {
					firstTime = false;
				} else {
					sb.append(',');
				}
				sb.append(handler.encode(user.getId()));								
			}
			url += "&users_list=" + sb.toString();
		}
		
		return url;
	}
	
	public static String buildRemoveSharedGroup(String tapContext, String groupId) {
		return tapContext + "tap/share?"
				+ "action" + "=" + UwsConstants.ShareAction.RemoveGroup.name() + "&"
				+ "group_id" + "=" + groupId;
	}
	
	public static String buildRemoveSharedResource(String tapContext, String resourceId, int resourceType) {
		return tapContext + "tap/share?"
				+ "action" + "=" + UwsConstants.ShareAction.RemoveItem.name() + "&"
				+ "resource_id" + "=" + resourceId + "&"
				+ "resource_type" + "=" + resourceType;				
	}
	
	public static String buildUpdateSharedItem(String tapContext, String resourceId, int resourceType, 
			String title, String description, List<SharedItem> sharedItems) {
		
		UrlHandler handler = UrlHandlerFactory.getHandler();
		
		String titleEncoded = (title == null) ? "" : handler.encode(title);		
		String descriptionEncoded = (description == null) ? "" : handler.encode(description);
		
		// When resourceId is null the resource_id parameter is dropped, and the action is followed
		// directly by &resource_type.
		String url = tapContext + "tap/share?"
				+ "action" + "=" + UwsConstants.ShareAction.CreateOrUpdateItem.name()
				+ ((resourceId == null) ? "" : "&" + "resource_id" + "=" + resourceId) + "&"
	    		+ "resource_type" + "=" + resourceType + "&" 
	    		+ "title" + "=" + titleEncoded + "&"
	    		+ "description" + "=" + descriptionEncoded;		
		
		// Each entry is written as shareToId|shareType|shareMode, with entries joined by commas.
		// The whole string is then encoded again, so each shareToId passes through the encoder
		// twice while the '|' and ',' separators pass once.
		if (sharedItems != null) {
			StringBuilder sb = new StringBuilder();
			boolean firstTime = true;
			for (SharedItem sharedItem: sharedItems) {
				if (firstTime) {
					firstTime = false;
				} else {
					sb.append(',');
				}
				sb.append(handler.encode(sharedItem.getShareToId()));
				sb.append('|').append(sharedItem.getShareType());
				sb.append('|').append(sharedItem.getShareMode());
			}
		    url+= "&" + "items_list" + "=" + handler.encode(sb.toString());
		}
		
		return url;
	}
	
	//**************************
	//OPERATIONS ON EVENTS
	
	public static String buildEventsStatusRequest(String tapContext) {
		return tapContext + "tap/event";		
	}
	
	//**************************
	//OPERATIONS ON NOTIFICATIONS
	
	public static String buildNotificationsRequest(String tapContext) {
		return tapContext + "tap/notification?action=GetNotifications";		
	}
	
	public static String buildNotificationsReadRequest(String tapContext, List<String> notifications) {
		// Notification strings are reduced to ids by UwsUtils.getNotificationId, and those
		// yielding null are skipped. The remaining ids are comma-joined unencoded. An empty list,
		// or one where every entry is skipped, leaves notifications_id with an empty value.
		StringBuilder sb = new StringBuilder(tapContext + "tap/notification?action=MarkNotificationsAsRead&notifications_id=");
		boolean firstTime = true;
		for (String s: notifications) {
			String id = UwsUtils.getNotificationId(s);
			if (id == null) {
				continue;
			}
			if (firstTime) {
				firstTime = false;
			} else {
				sb.append(',');
			}
			sb.append(id);
		}
		
		return sb.toString();		
	}
}
