/*
 * Shared constants for the TAP web client: servlet paths, request parameter names and fixed
 * parameter values, task type codes, schema names, UI event codes and sizes. TapURLBuilder
 * concatenates these strings into request URLs and form bodies, so a value changed here changes
 * what is sent on the wire. The nested enum links the labels of the target name resolvers to their
 * constants and can look a constant up from its label.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class TapConstants {
	
	/**
	 * Each constant carries a label for display. The static map gives the reverse lookup, from
	 * label back to constant.
	 */
	public static enum TargetNameResolver {
		ALL("All"),
		SIMBAD("Simbad"),
		NED("NED"),
		VIZIER("VizieR"),
		GIVEN_BY_PROPOSER("Given by Proposer");
		
		/**
		 * Enum constants are built before the enum's static fields are initialised, so the
		 * constructor cannot put entries here. The static block below fills the map, and it runs
		 * after this initialiser because it comes later in the source.
		 */
		private static final Map<String, TargetNameResolver> targetNameResolverMap = new HashMap<String, TargetNameResolver>();
		
		private final String displayValue;
		
		static {
			// Every constant is registered under its label. The five labels differ, so no entry
			// overwrites another.
			for (TargetNameResolver targetNameResolver: EnumSet.allOf(TargetNameResolver.class)) {
				targetNameResolverMap.put(targetNameResolver.displayValue, targetNameResolver);
			}
		}
		
		private TargetNameResolver(String displayValue) {
			this.displayValue = displayValue;
		}
		
		public String getDisplayValue() {
			return displayValue;
		}
		
		/**
		 * The lookup is an exact, case-sensitive HashMap match on the label. "VizieR" returns
		 * VIZIER, but "vizier" or the constant name "VIZIER" returns null.
		 */
		public static TargetNameResolver get(String displayValue) {
			return targetNameResolverMap.get(displayValue);
		}
		
	}
	

	/**
	 * These paths end in '?', so callers append the first parameter directly. For example,
	 * TapURLBuilder.buildTargetResolverURL appends "TARGET_NAME=" right after this one.
	 */
	public static final String TARGET_NAME_RESOLVER = "servlet/target-resolver?";
	public static final String FILE_UPLOAD_TARGET_NAME_LIST_SERVLET = "servlet/target-list-file-upload?";
	public static final String FILE_UPLOAD_EQUATORIAL_COORDINATE_LIST_SERVLET = "servlet/eq-coord-list-file-upload?";
	public static final String SERVLET_PARAM_TARGET_NAME = "TARGET_NAME";
	public static final String SERVLET_PARAM_RESOLVER_TYPE = "RESOLVER_TYPE";
	
	public static final String PARAM_SHARED_ACCESSIBLE = "share_accessible";
	public static final String PARAM_SHARE_INFO = "share_info";
	
	/**
	 * Parameter names for the Transform servlet, which TapURLBuilder.buildGetTranslationToJson
	 * combines into a single query string.
	 */
	public static final String TRANSLATION_SERVLET = "Transform";
	public static final String TRANSLATION_JOBID = "JOBID";
	public static final String TRANSLATION_RESULTID = "RESULTID";
	public static final String TRANSLATION_RESULTS_OFFSET = "RESULTS_OFFSET";
	public static final String TRANSLATION_PAGE_SIZE = "PAGESIZE";
	public static final String TRANSLATION_ALL_STRINGS = "ALL_STRINGS";
	
	/**
	 * Used only in the body built by TapURLBuilder.buildRemoveUserTableRequestData. DELETE is
	 * always sent as TRUE there.
	 */
	public static final String USER_TABLE_UPLOAD_TABLE_NAME = "TABLE_NAME";
	public static final String USER_TABLE_UPLOAD_DELETE = "DELETE";

	public static final String FILE_UPLOAD_TABLES_SERVLET = "Upload";
	public static final String FORCE_TABLE_REMOVAL = "FORCE_REMOVAL";
	
	public static final String TABLE_TOOL_SERVLET = "TableTool";
	public static final String TABLE_TOOL_PARAM_ACTION = "ACTION";
	public static final String TABLE_TOOL_PARAM_ACTION_EDIT = "edit";
	public static final String TABLE_TOOL_PARAM_ACTION_RADEC = "radec";
	public static final String TABLE_TOOL_PARAM_NUM_TABLES = "NUMTABLES";
	/**
	 * The TABLE prefix and the _NUMCOLS, _COL and suffix constants below are joined with
	 * zero-based indexes to form parameter names. For example, the UCD of the second column of the
	 * first table is sent as TABLE0_COL1_UCD.
	 */
	public static final String TABLE_TOOL_PARAM_PREFIX_TABLE = "TABLE";
	public static final String TABLE_TOOL_PARAM_TASKID = "TASKID";
	public static final String TABLE_TOOL_PARAM_NUM_COLS = "_NUMCOLS";
	public static final String TABLE_TOOL_PARAM_PREFIX_COLUMN = "_COL";
	public static final String TABLE_TOOL_PARAM_SUFFIX_UCD = "_UCD";
	public static final String TABLE_TOOL_PARAM_SUFFIX_UTYPE = "_UTYPE";
	public static final String TABLE_TOOL_PARAM_SUFFIX_INDEXED = "_INDEXED";
	public static final String TABLE_TOOL_PARAM_SUFFIX_FLAGS = "_FLAGS";
	
	public static final String TABLE_TOOL_PARAM_TAP_TABLE_FLAG_ID_RA = "ra";
	public static final String TABLE_TOOL_PARAM_TAP_TABLE_FLAG_ID_DEC = "dec";
	public static final String TABLE_TOOL_PARAM_TAP_TABLE_FLAG_ID_FLUX = "flux";
	public static final String TABLE_TOOL_PARAM_TAP_TABLE_FLAG_ID_MAG = "mag";
	
	public static final String TABLE_TOOL_PARAM_TAP_COLUMNS_TABLE_UCD = "ucd";
	public static final String TABLE_TOOL_PARAM_TAP_COLUMNS_TABLE_UTYPE = "utype";
	public static final String TABLE_TOOL_PARAM_TAP_COLUMNS_TABLE_FLAGS = "flags";
	public static final String TABLE_TOOL_PARAM_TAP_COLUMNS_TABLE_INDEXED = "indexed";
	public static final String TABLE_TOOL_PARAM_TABLENAME = "TABLENAME";
	public static final String TABLE_TOOL_PARAM_RA = "RA";
	public static final String TABLE_TOOL_PARAM_DEC = "DEC";
	
	
	public static final String XMATCH_SERVLET = "crossMatch";
	public static final String XMATCH_TABLE_PARAMETER = "TABLE_XMATCH";
	public static final String XMATCH_TABLE_A_PARAMETER = "TABLE_A";
	public static final String XMATCH_TABLE_B_PARAMETER = "TABLE_B";
	public static final String XMATCH_RADIUS_PARAMETER = "RADIUS";
	/**
	 * Name of the database function placed in the SELECT that buildAsyncXMatchRequestSimple
	 * submits as an ADQL job.
	 */
	public static final String XMATCH_DATABASE_FUNCTION = "crossmatch_positional";
	
	public static final String TASK_ID_SERVLET = "IdManager";
	/**
	 * Same literal as TABLE_TOOL_PARAM_TASKID, but kept as a separate constant.
	 * buildGetTaskStatusURL sends it together with TASKTYPE, whose values are the TASK_TYPE_*
	 * codes below.
	 */
	public static final String TASK_ID_PARAMETER = "TASKID";
	public static final String TASK_TYPE_PARAMETER = "TASKTYPE";
	public static final String TASK_TYPE_UPLOAD = "UPLOAD";
	public static final String TASK_TYPE_PARSING_FILE = "PARSE";
	public static final String TASK_TYPE_INGESTION = "INGESTION";
	public static final String TASK_TYPE_XMATCH_CREATE = "XMATCH_CREATE";
	public static final String TASK_TYPE_XMATCH_ANALYZE = "XMATCH_ANALYZE";
	public static final String TASK_TYPE_XMATCH_TAP_UPDATE = "XMATCH_TAP_UPDATE";
	public static final String TASK_TYPE_TABLE_EDIT = "TABLE_EDIT";
	public static final String TASK_TYPE_VOSPACE_INIT = "VOSPACE_INIT";
	public static final String JOB_ID_PARAMETER="JOBID";
	public static final String WRITE_VO_TABLE_PARAMETER = "WRITE_VOTABLE";
	

	public static final String SHARE_ACTION_GET_USERS = "get_users";
	public static final String SHARE_PARAM_ACTION = "ACTION";
	public static final String SHARE_PARAM_USER_PATTERN = "USER";
	/**
	 * A ready-made query fragment, "ACTION=get_users", built from the two constants above.
	 * Changing either of them changes this fragment as well.
	 */
	public static final String SHARE_PARAM_ACTION_GET_USERS = SHARE_PARAM_ACTION +"=" + SHARE_ACTION_GET_USERS;
	
	public static final String PUBLIC_GROUP_SERVLET = "PublicGroup";
	public static final String PUBLIC_GROUP_ACTION_GET_ALL_PUBLIC_TABLES = "list_all";
	public static final String PUBLIC_GROUP_ACTION_GET_VISIBLE_PUBLIC_TABLES = "list";
	
	/**
	 * Same literal "ACTION" as SHARE_PARAM_ACTION and TABLE_TOOL_PARAM_ACTION. Each servlet has
	 * its own constant, so one can be renamed without affecting the others.
	 */
	public static final String PUBLIC_GROUP_PARAM_ACTION = "ACTION";
	public static final String PUBLIC_GROUP_PARAM_TABLE_PATTERN = "PATTERN";
	public static final String PUBLIC_GROUP_ACTION_PUBLIC_TABLES_VIEW = "add";
	public static final String PUBLIC_GROUP_ACTION_PUBLIC_TABLES_HIDE = "remove";
	public static final String PUBLIC_GROUP_PARAM_PUBLIC_TABLES = "TABLES";
	
	
	/** UI constants **/
	/* Events */
	public static final int TABLE_CREATED_EVENT = 4000;
	/**
	 * The event codes run consecutively from 4000. A new code must not collide with these.
	 */
	public static final int TABLE_UPDATED_EVENT = 4001;
	public static final int TABLE_REMOVED_EVENT = 4002;
	
	/* Grid paging size*/
	public static final int DEFAULT_RESULTS_PAGE_SIZE = 20;
	
	/* Maximum number of queries to be preloaded */
	public static final int DEFAULT_RESULTS_ASYNC_MAX_NUMBER = 2000;
	
	
	/* Database default schema names (to be shown) */
	public static final String SCHEMA_ROOT = "__root__";
	public static final String SCHEMA_PUBLIC = "public";
	public static final String SCHEMA_TAP = "tap_schema";
	public static final String SCHEMA_USER = "user_";
	
	public static final String PUBLIC_TABLES_SCHEMA_NAME_TO_SHOW = "Other";
	public static final String USER_TABLES_SCHEMA_NAME_TO_SHOW = "User tables";
	public static final String SHARED_ITEMS_TO_ME_NAME_TO_SHOW = "Shared to me"; 
	
	/** User tables view panel **/
	
	
	public static final int TABLE_QUICK_ROWS_VIEW_SIZE = 20;


}
