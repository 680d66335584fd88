package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.edit.EditTableUpdate;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.edit.TableUpdateColumn;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.url.UrlHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Manage All URLs for the TAP GWT Module **/
public class TapURLBuilder {

	public static String buildGetTapCapabilities(String tapContext) {
		return tapContext + "tap";
	}

	/**
	 * Only the job id is encoded. The result id is always "result". For example, offset 40 and
	 * page size 20 end the URL with "RESULTS_OFFSET=40&PAGESIZE=20&ALL_STRINGS=true".
	 */
	public static String buildGetTranslationToJson(String context, String jobid, int resultsOffset,
			int pageSize) {

		return context + TapConstants.TRANSLATION_SERVLET + "?"
				+ TapConstants.TRANSLATION_JOBID + "="
				+ UrlHandlerFactory.getHandler().encode(jobid) + "&"
				+ TapConstants.TRANSLATION_RESULTID + "=result&"
				+ TapConstants.TRANSLATION_RESULTS_OFFSET + "=" + resultsOffset
				+ "&" + TapConstants.TRANSLATION_PAGE_SIZE + "=" + pageSize + "&"
				+ TapConstants.TRANSLATION_ALL_STRINGS + "=true";
	}
	
	/**
	 * Convenience overload that always requests JSON.
	 */
	public static String buildGetSimpleResults(String context, String urlEncodedAdqlQuery, String softwareVersion, 
			boolean avoidContentEncoding) {
		return buildGetSimpleResults(context, urlEncodedAdqlQuery, softwareVersion, "json", 
				avoidContentEncoding);
	}

	/**
	 * Only the software version is encoded here. The query goes into the map unchanged, so the
	 * caller must pass it already encoded.
	 */
	public static String buildGetSimpleResults(String context, String urlEncodedAdqlQuery,
			String softwareVersion, String format, boolean avoidContentEncoding) {
		
		Map<String, String> params = buildGetSimpleResultsParameters(
				urlEncodedAdqlQuery, UrlHandlerFactory.getHandler().encode(softwareVersion), format, avoidContentEncoding);
		StringBuilder sb = new StringBuilder(getSyncUrl(context) + "?");
		String join = "";
		// Parameters come out in HashMap iteration order, not insertion order, so their position
		// in the URL is unspecified. The empty initial join keeps a '&' from appearing right after
		// the '?'.
		for (String param: params.keySet()) {
			sb.append(join).append(param).append("=").append(params.get(param));
			join = "&";
		}
		
		return sb.toString();
	}

	public static String getSyncUrl(String context) {
		return context + "tap/sync";
	}
	
	/**
	 * Returns the parameter map without encoding anything itself. A null or blank query leaves out
	 * QUERY entirely, and AVOID_CONTENT_ENCODING is present only when requested. A version of
	 * "1.2" is sent as TAPCLIENT=web-1.2.
	 */
	public static Map<String, String> buildGetSimpleResultsParameters(String adqlQuery, String softwareVersion, 
			String format, boolean avoidContentEncoding) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("TAPCLIENT", "web-" + softwareVersion);
		params.put("REQUEST", "doQuery");
		params.put("LANG", "ADQL");
		params.put("FORMAT", format);
		if (avoidContentEncoding) {
			params.put("AVOID_CONTENT_ENCODING", "true");
		}
		if (adqlQuery!=null && ! adqlQuery.trim().isEmpty()) {
			params.put("QUERY", adqlQuery);
		}
		return params;
	}

	/**
	 * Location and file name are encoded, but the job id and task id are appended raw. The boolean
	 * renders as "true" or "false".
	 */
	public static String buildSendToVOSpace(String tapContext, String jobid,
			String location, String fileName, boolean overwrite, String taskid) {
		
		 return tapContext +"sendToVOSpace?JOBID="+jobid+"&LOCATION="+ UrlHandlerFactory.getHandler().encode(location)+"&FILE_NAME="+ UrlHandlerFactory.getHandler().encode(fileName)+"&OVERWRITE="+overwrite +"&TASKID="+taskid;				
		
	}

	/**
	 * The enum does not override toString, so the resolver is sent by its constant name. SIMBAD is
	 * sent as "SIMBAD", not as its label "Simbad".
	 */
	public static String buildTargetResolverURL(String tapContext, String targetName, TapConstants.TargetNameResolver targetNameResolver) {
		String targetResolveQueryURL = tapContext + TapConstants.TARGET_NAME_RESOLVER + TapConstants.SERVLET_PARAM_TARGET_NAME
				+ "=" + UrlHandlerFactory.getHandler().encode(targetName) + "&"
				+ TapConstants.SERVLET_PARAM_RESOLVER_TYPE + "=" + UrlHandlerFactory.getHandler().encode(targetNameResolver.toString());

		return targetResolveQueryURL;
	}
	

	/**
	 * Returns the same URL as getSyncUrl, tap/sync.
	 */
	public static String buildTargetFileListSearchURL(String tapContext) {
		return tapContext + "tap/sync";
	}

	public static String buildEquatorialCoordinatesFileListSearchURL(
			String tapContext) {
		return tapContext
				+ TapConstants.FILE_UPLOAD_EQUATORIAL_COORDINATE_LIST_SERVLET;
	}

	/**
	 * Unlike buildRemoveUserTableBaseURL, this one ends in '?'. Removal sends its parameters
	 * separately, in the body from buildRemoveUserTableRequestData.
	 */
	public static String buildUploadUserTableURL(String tapContext) {
		return tapContext + TapConstants.FILE_UPLOAD_TABLES_SERVLET + "?";
	}

	public static String buildRemoveUserTableBaseURL(String tapContext) {
		return tapContext + TapConstants.FILE_UPLOAD_TABLES_SERVLET;
	}
	
	/**
	 * The body for this edit request comes from buildEditTableRequestData.
	 */
	public static String buildEditTableRequest(String tapContext) {
		return tapContext +
				TapConstants.TABLE_TOOL_SERVLET + "?"
				+ TapConstants.TABLE_TOOL_PARAM_ACTION + "="
				+ TapConstants.TABLE_TOOL_PARAM_ACTION_EDIT ;
	}

	/**
	 * With taskid "t1" and one table "s.t" that has one column "c", the result starts
	 * "TASKID=t1&NUMTABLES=1&TABLE0=s.t&TABLE0_NUMCOLS=1&TABLE0_COL0=c&TABLE0_COL0_UCD=…". An
	 * empty list gives only TASKID and NUMTABLES=0. No value is encoded.
	 */
	public static String buildEditTableRequestData(String taskid, List<EditTableUpdate> tablesToBeUpdated) {

		int numTables = tablesToBeUpdated.size();
		
		StringBuilder data = new StringBuilder();
		data.append(TapConstants.TABLE_TOOL_PARAM_TASKID).append('=').append(taskid);
		data.append('&').append(TapConstants.TABLE_TOOL_PARAM_NUM_TABLES).append('=').append(numTables);
		
		int indexTable = 0;
		for (EditTableUpdate editTableUpdate: tablesToBeUpdated) {
			String tablePrefix = TapConstants.TABLE_TOOL_PARAM_PREFIX_TABLE + indexTable;
			data.append('&').append(tablePrefix).append('=').append(editTableUpdate.getTableName());
			// NUMCOLS is taken from getNumColumns, not from counting the loop below. The column
			// indexes come from the iteration order of getColumns().values().
			data.append('&').append(tablePrefix + TapConstants.TABLE_TOOL_PARAM_NUM_COLS).append('=').append(editTableUpdate.getNumColumns());
			
			// Column numbering starts again at 0 for each table, so names stay unique only because
			// of the table prefix.
			int indexColumn = 0;
			for (TableUpdateColumn tableUpdateColumn: editTableUpdate.getColumns().values()) {
				String colPrefix = tablePrefix + TapConstants.TABLE_TOOL_PARAM_PREFIX_COLUMN + indexColumn;
				data.append('&').append(colPrefix).append('=').append(tableUpdateColumn.getName());
				data.append('&').append(colPrefix + TapConstants.TABLE_TOOL_PARAM_SUFFIX_UCD).append('=').append(tableUpdateColumn.getUcd());
				data.append('&').append(colPrefix + TapConstants.TABLE_TOOL_PARAM_SUFFIX_UTYPE).append('=').append(tableUpdateColumn.getUtype());				
				data.append('&').append(colPrefix + TapConstants.TABLE_TOOL_PARAM_SUFFIX_INDEXED).append('=').append(tableUpdateColumn.isIndexed());
				data.append('&').append(colPrefix + TapConstants.TABLE_TOOL_PARAM_SUFFIX_FLAGS).append('=').append(tableUpdateColumn.getFlags());
				indexColumn++;
			}
			indexTable++;
		}
		
		return data.toString();
	}


	/**
	 * The table name is encoded, and DELETE=TRUE is always present. FORCE_REMOVAL=TRUE is added
	 * only when forceRemoval is true.
	 */
	public static String buildRemoveUserTableRequestData(String table, boolean forceRemoval) {
		String url = TapConstants.USER_TABLE_UPLOAD_TABLE_NAME + "="
				+ UrlHandlerFactory.getHandler().encode(table) + "&"
				+ TapConstants.USER_TABLE_UPLOAD_DELETE + "=TRUE";
		
		if (forceRemoval)
			url = url + "&" + TapConstants.FORCE_TABLE_REMOVAL + "=TRUE";
		
		return url;
	}

	public static String buildGetTaskIdentifierURL(String tapContext) {
		return tapContext + TapConstants.TASK_ID_SERVLET;
	}

	/**
	 * The task id and task type are appended without encoding.
	 */
	public static String buildGetTaskStatusURL(String tapContext, String taskid, String taskType) {
		return tapContext +"tap/tasks?" + TapConstants.TASK_ID_PARAMETER + "="+ taskid+ "&"
				+ TapConstants.TASK_TYPE_PARAMETER + "=" + taskType;
	}
	
	public static String buildCreateAsyncQueryUrl(String tapContext) {
		return tapContext + "tap/async";
	}

	/**
	 * A non-blank external TAP URL switches REQUEST to external_tap and appends the encoded
	 * ext_tap_url. Otherwise the action is doQuery. Job name, description, query and version
	 * are encoded.
	 */
	public static String buildCreateAsyncQueryData(String jobName, String jobDescription, String query,
			UwsConstants.OutputFormat outputFormat, String softwareVersion, String extTapUrl) {
		
		String action = null; 
		String extTapUrlArg = null; 
		if (extTapUrl != null && !extTapUrl.trim().isEmpty()) {
			action = "external_tap"; 
			extTapUrlArg = "&ext_tap_url="+ UrlHandlerFactory.getHandler().encode(extTapUrl);
		} else {
			action = "doQuery";
			extTapUrlArg = ""; 
		}
		
		// ext_tap_url comes last, after QUERY, and is empty when no external URL is given. FORMAT
		// is the enum constant's name. Under the UWS protocol, PHASE=RUN asks for the job to start
		// as soon as it is created.
		return 
				"jobname=" + UrlHandlerFactory.getHandler().encode(jobName)
				+ "&" + "jobdescription" + "=" + UrlHandlerFactory.getHandler().encode(jobDescription)
				+ "&"
				+ "REQUEST=" + action+ "&LANG=ADQL"
				+ "&TAPCLIENT=web-" + UrlHandlerFactory.getHandler().encode(softwareVersion)//VERSION
				+ "&FORMAT=" + outputFormat.name()
				+ "&PHASE=RUN"
				+ "&QUERY="
				+  UrlHandlerFactory.getHandler().encode(query)
				+ extTapUrlArg;
		
	}
	
	public static String buildAsyncXMatchRequestSimple(String tapContext, String tableXMatch, String tableA,
			String tableB, String radius, String userSchema, String softwareVersion) {
		
		// Extract schema (if any)
		String schemaXMatch = TapUtils.getSchemaFromTable(tableXMatch);
		if (schemaXMatch == null)
			schemaXMatch = userSchema;
		
		String tableNameXmatch = TapUtils.getTableNameOnly(tableXMatch);
		
		// Extract schemas (if any)
		String schemaTableA = TapUtils.getSchemaFromTable(tableA);
		String tableNameA = TapUtils.getTableNameOnly(tableA);
		String schemaTableB = TapUtils.getSchemaFromTable(tableB);
		String tableNameB = TapUtils.getTableNameOnly(tableB);
		
		// The first four arguments are the schema and bare table name of A and then of B, each
		// single-quoted. The radius follows unquoted, as a numeric literal, and the cross-match
		// table name comes last.
		String query = "SELECT "+ TapConstants.XMATCH_DATABASE_FUNCTION + "('" + schemaTableA + "','"
				+ tableNameA + "','" + schemaTableB + "','" + tableNameB
				+ "'," + radius + ",'" + tableNameXmatch + "') FROM dual";
		
		// The job name is the bare cross-match table name, inserted unencoded. The whole SELECT is
		// encoded once as the QUERY value.
		String queryURL = tapContext +"tap/async?jobtype=XMATCH&jobname="+ tableNameXmatch +"&TAPCLIENT=web-" 
				+ UrlHandlerFactory.getHandler().encode(softwareVersion) //VERSION
				+"&REQUEST=doQuery&LANG=ADQL&FORMAT=json&PHASE=RUN&QUERY=" + UrlHandlerFactory.getHandler().encode(query);
				
		
		return queryURL;
		
	}

	public static String buildViewPublicTable(String tapContext,
			String tableIds) {
		// Table ids are inserted as given.
		String url = tapContext + TapConstants.PUBLIC_GROUP_SERVLET + "?"
				+ TapConstants.PUBLIC_GROUP_PARAM_ACTION + "="
				+ TapConstants.PUBLIC_GROUP_ACTION_PUBLIC_TABLES_VIEW +"&"
				+ TapConstants.PUBLIC_GROUP_PARAM_PUBLIC_TABLES+ "=" +tableIds ;
		return url;
	}
	
	
	/**
	 * Identical to buildViewPublicTable except that the action is "remove".
	 */
	public static String buildHidePublicTables(String tapContext,
			String tableIds) {
		String url = tapContext + TapConstants.PUBLIC_GROUP_SERVLET + "?"
				+ TapConstants.PUBLIC_GROUP_PARAM_ACTION + "="
				+ TapConstants.PUBLIC_GROUP_ACTION_PUBLIC_TABLES_HIDE  + "&"
				+ TapConstants.PUBLIC_GROUP_PARAM_PUBLIC_TABLES+ "=" +tableIds;
		return url;
	}
	
	public static String buildGetVisiblePublicItems(String tapContext) {
		String url = tapContext + TapConstants.PUBLIC_GROUP_SERVLET + "?"
				+ TapConstants.PUBLIC_GROUP_PARAM_ACTION + "="
				+ TapConstants.PUBLIC_GROUP_ACTION_GET_VISIBLE_PUBLIC_TABLES;
		return url;
	}

	/**
	 * Ends with "USER=", so the caller appends the search pattern.
	 */
	public static String getSearchForUsersUrlBase(String tapContext) {
		String urlBase = tapContext + "tap/users?USER=";
		return urlBase;
	}

	/**
	 * Ends with "PATTERN=", so the caller appends the table name pattern.
	 */
	public static String getSearchForPublicTablesUrlBase(String tapContext) {
		String urlBase = tapContext + TapConstants.PUBLIC_GROUP_SERVLET + "?"
				+ TapConstants.PUBLIC_GROUP_PARAM_ACTION + "="
				+ TapConstants.PUBLIC_GROUP_ACTION_GET_ALL_PUBLIC_TABLES + "&"
				+ TapConstants.PUBLIC_GROUP_PARAM_TABLE_PATTERN + "=";
		return urlBase;
	}

	/**
	 * Table names are joined with commas and are not encoded. An empty array yields a URL ending
	 * in "tables=".
	 */
	public static String getTapTablesRequest(String tapContext, String[] fullQualifiedTables) {
		StringBuilder sb = new StringBuilder(tapContext);
		sb.append("tap/tables?tables=");
		boolean firstTime = true;
		for (String t: fullQualifiedTables) {
			if (firstTime) {
				firstTime = false;
			} else {
				sb.append(',');
			}
			sb.append(t);
		}
		return sb.toString();
	}
	
	public static String getTapTableRequest(String tapContext, String fullQualifiedTable) {
		
		// Unlike getTapTablesRequest, this adds share_accessible=true and takes just one table.
		String url = tapContext + "tap/tables?tables=" + fullQualifiedTable + "&" + TapConstants.PARAM_SHARED_ACCESSIBLE +"=true";
		return url;
		
	}
	
	/**
	 * The whole keyword string is encoded as a single value.
	 */
	public static String buildGlotsSearch(String tapContext, String keywords) {
		return tapContext + "tap/glots?action=search_tables&keyword=" + UrlHandlerFactory.getHandler().encode(keywords) + "&mode=all" + "&format=csv";
	}
	
	
	/**
	 * Table and ivoid are encoded separately and joined with a literal ':'.
	 */
	public static String buildGlotsGetColumns(String tapContext, String table, String tableIvoid) {
		return tapContext + "tap/glots?action=get_columns" +
				"&ids=" + UrlHandlerFactory.getHandler().encode(table) + ":" +
				UrlHandlerFactory.getHandler().encode(tableIvoid) + 
				"&format=csv";
	}

	/**
	 * Each entry is encoded whole, and the commas added between entries are not encoded. An empty
	 * list yields "ids=" with no value.
	 */
	public static String buildGlotsGetColumnsMultiple(String tapContext, List<String> tableAndIvoid) {
		StringBuilder sb  =new StringBuilder();
		boolean firstTime = true;
		for (String id: tableAndIvoid) {
			if (firstTime) {
				firstTime = false;
			} else {
				sb.append(",");
			}
			sb.append(UrlHandlerFactory.getHandler().encode(id));
		}
		
		return tapContext + "tap/glots?action=get_columns" +
				"&ids=" + sb.toString() + 
				"&format=csv";
	}

}
