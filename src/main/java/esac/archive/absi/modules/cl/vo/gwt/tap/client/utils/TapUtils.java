/*
 * Gathers static helpers for a GWT TAP client: it reads and rewrites cross-match ADQL, splits and
 * quotes qualified table names, builds plain-text tooltips and HTML summaries for jobs, fires
 * quick-view searches on an event bus and picks a table's main identifier column from UCDs. The
 * cross-match path runs getXmatchQueryItems to cut out the six call arguments, then
 * getTablesForXmatchQuery to build both schema.table names. getXmatchQuery then reads those
 * tables' columns from TableData, picks a key column for each and assembles a three-way join with
 * the result table in the current user's schema. Apart from the compiled name pattern, the helpers
 * keep no state; user identity comes from UserStatus and cursor changes go through
 * CursorHandlerFactory.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.regexp.shared.MatchResult;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.events.SearchRequestEvent;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableMetadata;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TapColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.Utils;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user.UserDetails;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user.UserStatus;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.HumanReadableCondition;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.MetadataQuery;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.Query;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.SearchInfo;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.cursor.CursorHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;

import java.util.ArrayList;
import java.util.List;

public class TapUtils {

    /**
     * Matches only strings made entirely of lowercase ASCII letters, digits and underscores;
     * checkXMatchTableName uses it together with its own leading-underscore check.
     */
    public static final RegExp XMATCH_TABLE_NAME = RegExp.compile("^[a-z0-9_]*$");

    public static String getUserSchema(){
        // The schema name is the id appended to "user_", so an id of 42 gives "user_42";
        // getXmatchQuery uses this as the schema of the cross-match result table.
        return "user_" + UserStatus.getUserId();
    }


    /**
     * Falls back step by step: null without a user id, the bare id without details or a name,
     * otherwise "Name (id)".
     */
    public static String getUserTitle() {
        String userid = UserStatus.getUserId();
        if (userid == null) return null;

        UserDetails userDetails = UserStatus.getUserDetails();
        if (userDetails == null) return userid;

        String userName = userDetails.getName();
        if (userName == null) return userid;

        return userName+" ("+userid+")";
    }

    public static boolean getDisableAllActionsForJob(String adqlQuery) {
        return isXmatch(adqlQuery);
    }

    /**
     * Any query that contains the cross-match function name anywhere counts, with no check on
     * where it appears; a null query is never a cross-match.
     */
    public static boolean isXmatch(String adqlQuery){
        if (adqlQuery == null) return false;
        return adqlQuery.contains(TapConstants.XMATCH_DATABASE_FUNCTION);
    }

    /**
     * Expects the four leading arguments of a cross-match call and formats them as "schemaA.tableA
     * - schemaB.tableB", so "f('s1','t1','s2','t2',10,'r')" gives "s1.t1 - s2.t2"; it returns ""
     * as soon as an expected parenthesis or comma is absent.
     */
    public static String extractTablesFromXMatch(String adqlQuery) {

        StringBuilder sb = new StringBuilder();
        if (adqlQuery == null) return "";

        // Arguments may be quoted or not, with or without spaces after the commas
        int p = adqlQuery.indexOf('(');
        // Each slice runs from the previous delimiter to the next comma, trimmed and without its
        // single quotes.
        if (p < 0) return "";

        int p2 = adqlQuery.indexOf(',', p);
        if (p2 < 0) return "";

        // Add the first schema
        sb.append(adqlQuery.substring(p+1, p2).trim().replace("'", ""));

        // The second table is cut up to the comma that follows it, so a call with fewer than five
        // arguments yields "" rather than a partial result.
        p = adqlQuery.indexOf(',', p2+1);
        if (p < 0) return "";
        // Add first table
        sb.append('.').append(adqlQuery.substring(p2+1, p).trim().replace("'", ""));

        p2 = adqlQuery.indexOf(',', p+1);
        if (p2 < 0) return "";
        // Add sencond schema
        sb.append(" - ").append(adqlQuery.substring(p+1, p2).trim().replace("'", ""));

        p = adqlQuery.indexOf(',', p2+1);
        if (p < 0) return "";
        // Add second table
        sb.append('.').append(adqlQuery.substring(p2+1, p).trim().replace("'", ""));

        return sb.toString();
    }

    /**
     * Returns whatever follows the first "user_" found anywhere in the string, so "user_42" gives
     * "42"; input without that marker comes back unchanged.
     */
    public static String getUserFromUserSchema(String userSchema){
        int p = userSchema.indexOf("user_");
        if (p >= 0) {
            return userSchema.substring(p+5);
        }else{
            return userSchema;
        }
    }

    /**
     * Splits at the last dot, so "a.b.c" gives "a.b"; a name with no dot has no schema and yields
     * null.
     */
    public static String getSchemaFromTable(String qualifiedTable){

        int p = qualifiedTable.lastIndexOf('.');
        if (p >= 0) {
            return qualifiedTable.substring(0, p);
        }
        return null;
    }

    /**
     * The counterpart of getSchemaFromTable: "a.b.c" gives "c", and a name with no dot is returned
     * whole.
     */
    public static String getTableNameOnly(String qualifiedTable){

        int p = qualifiedTable.lastIndexOf('.');
        if (p >= 0) {
            return qualifiedTable.substring(p+1);
        }
        return qualifiedTable;
    }

    public static String extractQueryOnly(String adqlQuery){
        return extractSubQuery(adqlQuery, -1);
    }

    /**
     * The search for "select" ignores case, but the slice is cut from the untouched query, so its
     * case is kept. With no "select" the slice starts at index 0. A positive size caps the length
     * at the end of the query, so "x SELECT 1" with size 3 gives "SEL"; zero or a negative size
     * keeps everything to the end.
     */
    public static String extractSubQuery(String adqlQuery, int size){

        if (adqlQuery == null) return null;

        String q = adqlQuery.toLowerCase();
        int p = q.indexOf("select");
        if (p < 0) p = 0;

        int end = 0;
        if (size > 0){
            end = p + size;
            if (end > adqlQuery.length()) end = adqlQuery.length();
        }else{
            end = adqlQuery.length();
        }

        return adqlQuery.substring(p, end);

    }

    /**
     * Takes the text between the first '(' and the first ')' and splits it on commas; anything
     * other than exactly six pieces, or missing or misordered parentheses, gives null.
     */
    private static String[] getXmatchQueryItems(String xmatchQuery){

        int p = xmatchQuery.indexOf('(');
        int p2 = xmatchQuery.indexOf(')');

        if (p >= 0 && p2 >= 0 && p <= p2) {
            String[] items = xmatchQuery.substring(p+1, p2).split(",");

            if (items.length != 6){
                // malformed
                return null;
            }
            return items;
        }

        return null;
    }

    private static List<String> getTablesForXmatchQuery(String[] items){

        if (items == null) return null;

        // CROSSMATCH_POSITIONAL has 6 parameters
        // cat-1    Catalogue of first table.
        // tab-1    Name of first table.
        // cat-2    Catalogue of second table.
        // tab-2    Name of second table.
        // radius   Maximum cross-matching separation in arcsec (positional difference). You can set either a fixed value, or the ADQL name of a column with the separation.
        // new_table_name* *  The name of the table to be created in the user schema in TAP_SCHEMA, including all the necessary metadata.

        String schemaA = TapUtils.removeNonWordCharacters(items[0]);
        // Stripping non-word characters drops quotes and spaces, so " 'table_a'" becomes "table_a"
        // before it is joined into a schema.table name.
        String tableA  = TapUtils.removeNonWordCharacters(items[1]);

        String schemaB = TapUtils.removeNonWordCharacters(items[2]);
        String tableB  = TapUtils.removeNonWordCharacters(items[3]);

        // schema.table
        String fullNameA   = (schemaA + "." + tableA);
        String fullNameB   = (schemaB + "." + tableB);

        // The list always holds two entries, table A then table B; getXmatchQuery reads them back
        // by these positions.
        List<String> tables = new ArrayList<>();
        tables.add(fullNameA);
        tables.add(fullNameB);

        return tables;
    }

    public static List<String>  getTablesForXmatchQuery(String xmatchQuery){

        String[] items = getXmatchQueryItems(xmatchQuery);
        return getTablesForXmatchQuery(items);

    }
    
    /**
     * We change crossmatch_positional query:
     *
     * FROM:
     * SELECT * FROM crossmatch_positional('common', 'table-A-name', 'custom-schema', 'table-B-name', 10, 'this_would_be_user');
     *
     * TO:
     * SELECT c."dist", a."col-A1", ..., b."col-B1", ...
     * FROM common.table-A-name AS a, custom-schema.table-B-name AS b, user_<uid>.this_would_be_user AS c
     * WHERE (c.table-A-name_objid = a.objid AND c.table-B-name_objid = b.objid)
     */
    public static String getXmatchQuery(String xmatchQuery, TableData tableData){

        String[] items = getXmatchQueryItems(xmatchQuery);

        // Input that does not parse as a six-argument cross-match call is returned unchanged, so
        // callers may pass any query.
        if (items == null) return xmatchQuery;
        
        List<String> tables = getTablesForXmatchQuery(items);
        if (tables == null) return xmatchQuery;

        String dstSchema = TapUtils.getUserSchema();
        // The sixth argument names the result table; it is always placed in the current user's
        // schema, whatever schema the call named.
        String dstTable  = TapUtils.removeNonWordCharacters(items[5]);

        String fullNameA = tables.get(0);
        String fullNameB = tables.get(1);

        String tableA = TapUtils.getTableNameOnly(fullNameA);
        String schemaA = TapUtils.getSchemaFromTable(fullNameA);

        String tableB = TapUtils.getTableNameOnly(fullNameB);
        String schemaB = TapUtils.getSchemaFromTable(fullNameB);

        // Both column lists come from the loaded table metadata; the key column and the select
        // list of each table derive from them, so the generated query only covers columns
        // TableData knows about.
        List<DbColumn> columnsA = tableData.getColumnsForTable(fullNameA);
        List<DbColumn> columnsB = tableData.getColumnsForTable(fullNameB);

        String columnOidA = findKeyColumn(columnsA);
        String columnOidB = findKeyColumn(columnsB);

        // The result table names its join columns "<table>_<key>", for example "tableA_objid". If
        // a table has no primary key column, its first column is the key.
        String ida = tableA + "_" + columnOidA;
        String idb = tableB + "_" + columnOidB;
        // With key "objid" on tables "ta" and "tb", the output reads SELECT c."dist", a."...",
        // b."..." FROM sa.ta AS a, sb.tb AS b, user_42.res AS c WHERE (c.ta_objid = a.objid AND
        // c.tb_objid = b.objid).
        StringBuilder sb = new StringBuilder("SELECT c.\"dist\"");

        addAllColumns(sb, columnsA, "a");
        addAllColumns(sb, columnsB, "b");

        String escapedFullNameA   = (schemaA + "." + tableA);
        String escapedFullNameB   = (schemaB + "." + tableB);
        String escapedFullNameDst = (dstSchema + "." + dstTable);

        sb.append(" FROM ");
        sb.append(escapedFullNameA).append(" AS a, ");
        sb.append(escapedFullNameB).append(" AS b, ");
        sb.append(escapedFullNameDst).append(" AS c");

        // (c.table-A-name_objid = a.objid AND c.table-B-name_objid = b.objid)
        sb.append(" WHERE (c.")
          .append(ida)
          .append(" = ")
          .append("a.")
          .append(columnOidA);

        sb.append(" AND c.")
          .append(idb)
          .append(" = ")
          .append("b.")
          .append(columnOidB)
          .append(')');

        return sb.toString();
    }

    /**
     * Returns the first column flagged as a primary key; when none is flagged, the first column,
     * as the server then keys the cross-match table on it; null when there are no columns.
     */
    public static String findKeyColumn(List<DbColumn> columns){
        // Primary-key status is read from each column's flag bits through Utils.isPrimaryKey; the
        // first flagged column wins, even when more than one is flagged.
        for (DbColumn c : columns){
            int flags = c.getFlags();
             if (Utils.isPrimaryKey(flags)){
                return c.getName();
            }
        }
        return columns.isEmpty() ? null : columns.get(0).getName();
    }

    // Should we allow non alpha-num "_" ? for possible collision with user table
    public static String removeNonWordCharacters(String data){
        if (data == null) return null;
        // The regex class \W removes everything outside letters, digits and underscore, so
        // "'my-table'" becomes "mytable".
        return data.replaceAll("\\W", "");
    }

    private static void addAllColumns(StringBuilder sb, List<DbColumn> columns, String prefix){
        for (DbColumn column : columns) {
            // Each column name goes in double quotes behind the alias, giving ", a.\"ra\"", so
            // names keep their case and special characters in the select list.
            sb.append(", ").append(prefix).append('.').append('"').append(column.getName()).append('"');
        }
    }

    public static boolean checkXMatchTableName(String tableName){
        if (tableName == null) return false;

        // The regex allows a leading underscore, so it is rejected here first; "res_1" passes
        // while "_res" and "Res" fail.
        if (tableName.startsWith("_")) return false;

        MatchResult mr = XMATCH_TABLE_NAME.exec(tableName);
        return (mr != null);
    }


    public static String convertToHttps(String url){
        if (url == null) return null;

        if (url.startsWith("http://")){
            String httpsUrl = url.replace("http://", "https://");

            if (httpsUrl.indexOf(":8080") > 0){
                httpsUrl = httpsUrl.replace(":8080", ":8443");
            } else if (httpsUrl.indexOf(":80") > 0){
                httpsUrl = httpsUrl.replace(":80", ":443");
            }

            return httpsUrl;
        }else{
            return url;
        }

    }

    public static void launchQuickViewQuery(EventBus eventBus, String tableArg, String tapService){

        // Without an event bus nothing is built or fired.
        if (eventBus == null) return;

        SearchInfo searchInfo = new SearchInfo();
        searchInfo.setTapService(tapService);

        String table = tableArg;
        // Table names are only adjusted when a TAP service is given: a leading "public." of any
        // case is cut off by its seven characters, then the schema and table parts are quoted if
        // needed.
        if (tapService != null && !tapService.isEmpty()){
            if (tableArg.toLowerCase().startsWith("public.")){
                table = tableArg.substring(7);
            }
            table = putQuotesInTableSchemaIfRequired(table);
        }

        List<Query> metadataQueryList           = new ArrayList<Query>();
        List<HumanReadableCondition> humanReadableConditionList = new ArrayList<HumanReadableCondition>();

        MetadataQuery metadataQuery = new MetadataQuery(table);

        // The request is capped at TABLE_QUICK_ROWS_VIEW_SIZE rows and carries an empty attribute
        // list and an empty condition list; the handlers of SearchRequestEvent decide what to run
        // from it.
        metadataQuery.setTopLimit(TapConstants.TABLE_QUICK_ROWS_VIEW_SIZE);
        metadataQuery.setSelectAttributes(new ArrayList<>());
        metadataQueryList.add(metadataQuery);

        searchInfo.setSearchFilterListHumanReadable(humanReadableConditionList);

        searchInfo.setMetadataQueryList(metadataQueryList);

        eventBus.fireEvent(new SearchRequestEvent(searchInfo));
    }

    /**
     * Splits at the first dot and quotes each side on its own, so "my/s.t+1" gives
     * "\"my/s\".\"t+1\""; without a dot the whole name is checked.
     */
    public static String putQuotesInTableSchemaIfRequired(String fullQualifiedTableName){
        int p = fullQualifiedTableName.indexOf('.');
        if (p >= 0){
            String schemaName = fullQualifiedTableName.substring(0, p);
            String tableName  = fullQualifiedTableName.substring(p+1);
            return putQuotesIfRequried(schemaName)+"."+putQuotesIfRequried(tableName);
        }else{
            return putQuotesIfRequried(fullQualifiedTableName);
        }
    }

    /**
     * Only '/', '+' and '%' trigger quoting; the value is wrapped as it is, without escaping any
     * quotes inside it.
     */
    public static String putQuotesIfRequried(String value){
        if (value.contains("/") || value.contains("+") || value.contains("%") ){
            return "\""+value+"\"";
        }else{
            return value;
        }
    }

    public static void showWaitCursor(){
        showCursor(Style.Cursor.WAIT);
    }

    public static void showDefaultCursor(){
        showCursor(Style.Cursor.DEFAULT);
    }

    public static void showCursor(Style.Cursor type){

        // The actual cursor change is left to whichever handler CursorHandlerFactory returns.
        CursorHandlerFactory.getHandler().showCursor(type);
    }

    public static String getJobTooltip(TapJob job){

        String adql = job.getAdql();

        String idToShow   = UwsUtils.getJobIdToShow(job);

        // A cross-match job shows only its id and the two joined tables; every other job lists
        // rows, size, time, external service and query, each passed through
        // UwsUtils.getValueToShow in plain-text mode.
        if (isXmatch(adql)){
            return idToShow + "\n\n" + getJobXMatchToShow(false, job);
        }

        String rows   = UwsUtils.getJobRowsToShow(false, job);
        String size   = UwsUtils.getJobSizeToShow(false, job);
        String time   = UwsUtils.getJobTimeToShow(false, job);
        String extTap = getExternalTapToShow(false, job);
        String query  = getTapQueryToShow(false, job);

        return idToShow + "\n" +
                UwsUtils.getValueToShow(false, rows)+
                UwsUtils.getValueToShow(false, size)+
                UwsUtils.getValueToShow(false, time)+
                UwsUtils.getValueToShow(false, extTap)+
                UwsUtils.getValueToShow(false, query);
    }

    /**
     * @param job The job to get information from
     * @return HTML summary with bold, coloured labels
     */
    public static String getJobFormattedSummary(TapJob job) {

        String idToShow   = UwsUtils.getJobIdToShow(job);

        StringBuilder idToShowSb = new StringBuilder();
        // The id is bolded before branching, so the cross-match and the normal summary both start
        // with it in bold.
        idToShowSb.append("<b>").append(idToShow).append("</b>");
        idToShow = idToShowSb.toString();

        String adql = job.getAdql();

        if (isXmatch(adql)){
            return idToShow + "<br/><br/>" + getJobXMatchToShow(true, job);
        }

        String rows   = UwsUtils.getJobRowsToShow(true, job);
        String size   = UwsUtils.getJobSizeToShow(true, job);
        String time   = UwsUtils.getJobTimeToShow(true, job);
        String extTap = getExternalTapToShow(true, job);
        String query  = getTapQueryToShow(true, job);

        return idToShow + "<br/>" +
                UwsUtils.getValueToShow(true, rows)+
                UwsUtils.getValueToShow(true, size)+
                UwsUtils.getValueToShow(true, time)+
                UwsUtils.getValueToShow(true, extTap)+
                UwsUtils.getValueToShow(true, query);
    }

    public static String getTapQueryToShow(boolean includeStyle, TapJob job){
        String key = "Query";
        String adql = job.getAdql();

        if (adql == null) return "";

        if (includeStyle){
            // The styled form HTML-escapes the ADQL because it goes into markup; the plain form
            // returns it raw for tooltip text. A job without ADQL gives "".
            return "<br/><span style=\"color: #336699; font-weight: bold\">"+key+":</span><br/> "+ SafeHtmlUtils.htmlEscape(adql);
        }else{
            return "\n"+key+":\n"+adql;
        }
    }


    public static String getExternalTapToShow(boolean includeStyle, TapJob job){
        String key = "External TAP";
        String extTap = job.getExternalTap();

        // Blank text and the literal string "null" count as no external service, and then null is
        // returned instead of a label.
        boolean invalidTap = (extTap == null || extTap.trim().isEmpty() || "null".equals(extTap));

        if (invalidTap) return null;

        if (includeStyle){
            return "<span style=\"color: #336699; font-weight: bold\">"+key+":</span> "+ SafeHtmlUtils.htmlEscape(extTap);
        }else{
            return key+": "+ extTap;
        }
    }


    public static String getJobXMatchToShow(boolean includeStyle, TapJob job){
        String key = "Cross-Match";
        String adql = job.getAdql();

        if (includeStyle){
            // The table summary comes from extractTablesFromXMatch and is HTML-escaped only in the
            // styled form.
            return "<span style=\"color: #336699; font-weight: bold\">"+key+"</span>: " + SafeHtmlUtils.htmlEscape(extractTablesFromXMatch(adql));
        }else{
            return key+" " + extractTablesFromXMatch(adql);
        }
    }

    public static String getTableRowColumnDelegateKey(String columnName, String ucd){

        StringBuilder sb = new StringBuilder();

        // Null parts become empty, so ("ra", "pos.eq.ra") gives "ra#pos.eq.ra" and (null, null)
        // gives "#".
        sb.append( (columnName == null ? "" : columnName) ).
                append('#').
                append((ucd == null       ? "" : ucd));

        return sb.toString();
    }

    public static String getTapServiceNameValidForGwtId(String tapServer) {
        String tmp = tapServer.replace(":", "_");
        tmp = tmp.replace("/", "_");
        tmp = tmp.replace(" ", "_");
        return tmp;
    }


    public static int getSelectedIndex(TableMetadata metadata){

        int i = 0;
        // Returns the index of the first column whose UCD passes isMainColumn, or -1 when none
        // does; the list overload below applies the same rule to DbColumn lists.
        for (i = 0; i < metadata.getColumnCount(); i++){
            TapColumn col = metadata.getColumn(i);
            String ucd    = col.getUcd();
            if ( isMainColumn(ucd) ){
                return i;
            }
        }
        return -1;
    }

    /**
     * Get the selected col index for columns descriptor
     * @param dbColumns The columns
     * @return index of the first main column, -1 if none
     */
    public static int getSelectedIndex(List<DbColumn> dbColumns){

        int i = 0;
        for (DbColumn col : dbColumns){
            String ucd    = col.getUcd();
            if ( isMainColumn(ucd) ){
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Very minimal check
     * @param ucd UCD string
     * @return true - if it contains both meta.id and meta.main, false otherwise
     */
    public static boolean isMainColumn(String ucd) {

        if (ucd == null) return false;

        // The check ignores case and compares whole ';'-separated tokens after trimming, so
        // "META.ID; meta.main" matches while "meta.id.cross;meta.main" or a lone "meta.id" do not.
        String items[] = ucd.toLowerCase().split(";");

        if (items == null) return false;

        boolean foundMetaId   = false;
        boolean foundMetaMain = false;

        for (String t : items) {
            if ("meta.id".equals(t.trim())){
                foundMetaId = true;
            }else if ("meta.main".equals(t.trim())){
                foundMetaMain = true;
            }
        }
        return (foundMetaId && foundMetaMain);
    }

}
