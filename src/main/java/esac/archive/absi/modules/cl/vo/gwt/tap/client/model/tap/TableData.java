/*
 * Loads the table tree of a TAP service and serves it to the ADQL editor's autocompletion.
 * doLoadTableTreeFromServer posts to tap/tables with only_tables=true, stores the parsed schemas
 * in tableSchemas and then tells each AdqlTablesListener. Columns are fetched later, one table at
 * a time, by loadColumnsForTable, written into the matching DbTable of that tree and announced to
 * the column listeners. getKeyword and the lookups only read tableSchemas, so they give empty or
 * null results until the tree has arrived; errors per table live in a separate map.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.results.TapDataUtils;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTableExtraTreeItemHandler;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapConstants;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.TapExternalLinkInfo;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user.UserStatus;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;

import esavo.cl.adqleditor.client.AdqlTableColumnsListener;
import esavo.cl.adqleditor.client.AdqlTablesDataSource;
import esavo.cl.adqleditor.client.AdqlTablesListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Retrieves and stores the schemas data from a TAP service.
 * 
 *
 */

public class TableData implements AdqlTablesDataSource {


  /** tables data loaded */
  private Map<String, List<DbSchema>> tableSchemas;

  /** Methods listening when table data is loaded */
  private List<AdqlTablesListener> tableListeners;
  /** Methods listening when columnsData has been fetched for a given table */
  private List<AdqlTableColumnsListener> columnsListeners;

  /**
   * Set when a tree request is issued and reset by its callback or by a send failure; while set,
   * further tree loads are refused.
   */
  private boolean loadingTables;
  /**
   * Qualified names with a column request in flight; each name is added before sending and removed
   * on every outcome, so repeats are ignored meanwhile.
   */
  private List<String> loadingColumns;
  /**
   * Request paths such as tap/tables are appended to this prefix directly, with no separator
   * added.
   */
  private String tapContext;

  /**
   * These three are passed unchanged to every TapDataUtils.getTableSchemas call, for both tree and
   * column responses.
   */
  private DbTableExtraTreeItemHandler extraTreeInfoForTables;
  private TapExternalLinkInfo tapExternalInfo;
  private TableRestrictionsHandler tableRestrictionsHandler;

  /** Errors associated to tables, keyed by table name */
  private Map<String, TableError> errorsAssociated;

  /**
   * Creates a new TableData for a given tap context and eventual service for external links to
   * metadata information if any.
   * 
   * @param tapContext the Tap context
   * @param tapExternalInfo service for external links if any
   */
  public TableData(String tapContext, TapExternalLinkInfo tapExternalInfo,
      DbTableExtraTreeItemHandler extraTreeInfoForTables,
      TableRestrictionsHandler tableRestrictionsHandler) {

    // tableSchemas is left null here and stays null until the first successful tree response,
    // which every lookup below checks for.
    this.tableListeners = new ArrayList<AdqlTablesListener>();
    this.columnsListeners = new ArrayList<AdqlTableColumnsListener>();
    this.errorsAssociated = new HashMap<String, TableError>();
    this.loadingTables = false;
    this.loadingColumns = new ArrayList<String>();
    this.tapContext = tapContext;
    this.extraTreeInfoForTables = extraTreeInfoForTables;
    this.tapExternalInfo = tapExternalInfo;
    this.tableRestrictionsHandler = tableRestrictionsHandler;
    
  }

  @Override
  public void addTableListener(AdqlTablesListener listener) {
    this.tableListeners.add(listener);
  }

  @Override
  public void addTableColumnsListener(AdqlTableColumnsListener listener) {
    this.columnsListeners.add(listener);
  }

  /**
   * Only listeners of the TableColumnsListener subtype can be removed here.
   */
  public void removeTableColumnsListener(TableColumnsListener listener) {
    this.columnsListeners.remove(listener);
  }

  /**
   * Returns the field itself, so callers see the stored tree, and any change they make to it; null
   * before the first successful load.
   */
  public Map<String, List<DbSchema>> getDbSchemas() {
    return this.tableSchemas;
  }

  /**
   * Gets a schema from its name
   * 
   * @param schemaName
   * @return
   */
  public DbSchema getDbSchema(String schemaName) {
    if (this.tableSchemas == null)
      return null;

    // Walks every schema list in map order and returns the first schema whose name equals
    // schemaName exactly, case included.
    for (List<DbSchema> schemaList : this.tableSchemas.values()) {
      for (DbSchema schema : schemaList) {
        if (schema.getName().equals(schemaName)) {
          return schema;
        }
      }
    }
    return null;
  }

  /**
   * Returns true while a request is pending, because GWT delivers the response asynchronously and
   * only the callbacks reset the flag; returns false when a load is already running or sending
   * failed.
   */
  public boolean doLoadTableTreeFromServer() {
    if (loadingTables)
      return false;

    loadingTables = true;
    Log.debug("tap schema loading");
    String url = null;
    // A logged-in user also asks for share information and shared accessible tables, and the
    // response is then parsed with the two matching true flags.
    if (UserStatus.isUserLogged()) {
      url = tapContext + "tap/tables?only_tables=true&" + TapConstants.PARAM_SHARE_INFO
          + "=true&" + TapConstants.PARAM_SHARED_ACCESSIBLE + "=true";
    } else {
      url = tapContext + "tap/tables?only_tables=true";
    }
    Log.debug("tap schema url: " + url);

    UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.POST, url);

    try {
      builder.sendRequest(null, new RequestCallback() {

        public void onResponseReceived(Request request, Response response) {
          // Only status 200 replaces tableSchemas; any other status keeps the previous tree, which
          // may still be null.
          if (200 == response.getStatusCode()) {
            String xml = response.getText();
            if (UserStatus.isUserLogged()) {
              tableSchemas =
                  TapDataUtils.getTableSchemas(xml, true, true, extraTreeInfoForTables,
                      tapExternalInfo, tableRestrictionsHandler);
            } else {
              tableSchemas =
                  TapDataUtils.getTableSchemas(xml, extraTreeInfoForTables, tapExternalInfo,
                      tableRestrictionsHandler);
            }
            Log.debug("tap schema loaded");
          } else {
            Log.error("Error fetching tables information from server: status error: "
                + response.getStatusCode());
          }
          // Listeners are told on success and failure alike, and the flag is cleared only
          // afterwards, so a listener that calls doLoadTableTreeFromServer from tableDataLoaded
          // gets false.
          notifyListeners();
          loadingTables = false;
        }

        public void onError(Request request, Throwable exception) {
          Log.error(exception.getMessage());
          Log.error("Error fetching tables information from server");
          notifyListeners();
          loadingTables = false;
        }
      });
    } catch (RequestException e) {
      Log.error(e.getMessage());
      Log.error("Error fetching tables information from server");
      notifyListeners();
      loadingTables = false;
    }
    return loadingTables;
  }

  /**
   * Calls tableDataLoaded on each listener in the order added, without saying whether the load
   * succeeded.
   */
  private void notifyListeners() {
    // If there are listeners, notify them...
    if (tableListeners != null) {
      for (AdqlTablesListener tdl : tableListeners) {
        tdl.tableDataLoaded();
      }
    }
  }

  @Override
  public void loadColumnsForTable(final String qualifiedTableName) {
    // Skips only concurrent duplicates; a call after completion fetches again, even if columns are
    // already stored.
    if (loadingColumns.contains(qualifiedTableName)) {
      return;
    }
    loadingColumns.add(qualifiedTableName);
    String url =
        TapURLBuilder.getTapTableRequest(this.tapContext, qualifiedTableName);
    Log.debug("loading table columns: " + url);
    UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.POST, url);
    // Each request shows the wait cursor and restores the default on every path, so with
    // overlapping requests the first one to finish resets it.
    TapUtils.showWaitCursor();
    try {
      builder.sendRequest(null, new RequestCallback() {

        public void onResponseReceived(Request request, Response response) {
          if (200 == response.getStatusCode()) {
            String xml = response.getText();
            // The response describes the requested table; the columns are taken from the first
            // table of the first schema in the matching list, if a table there has exactly the
            // requested name.
            Map<String, List<DbSchema>> allSchemas =
                TapDataUtils.getTableSchemas(xml, true, true, extraTreeInfoForTables,
                    tapExternalInfo, tableRestrictionsHandler);
            // The returned list is the whole entry holding the table and may contain other schemas
            // too.
            List<DbSchema> schemas = getSchema(qualifiedTableName, allSchemas);
            if (schemas != null) {
              Set<DbTable> tables = schemas.get(0).getTables();
              List<DbColumn> columns = tables.iterator().next().getColumns();
              // Writes into the stored tree; if that tree is still null nothing is stored, yet the
              // listeners below are still told the columns loaded.
              setColumnsForTable(qualifiedTableName, columns);

              if (columnsListeners != null) {
                for (AdqlTableColumnsListener tcl : columnsListeners) {
                  tcl.tableColumnsDataLoaded(qualifiedTableName);
                }
              }

              Log.debug("Table data: tap table columns loaded for table " + qualifiedTableName);
            }
          }
          // On a non-200 status, or when no table has the requested name, only the pending mark
          // and cursor are reset; column listeners are not notified.
          loadingColumns.remove(qualifiedTableName);
          TapUtils.showDefaultCursor();
        }

        public void onError(Request request, Throwable exception) {
          Log.error(exception.getMessage());
          Log.error("Error fetching table colunmns information from server for table "
              + qualifiedTableName);
          // A transport error likewise leaves column listeners unnotified.
          loadingColumns.remove(qualifiedTableName);
          TapUtils.showDefaultCursor();
        }
      });
    } catch (RequestException e) {
      Log.error(e.getMessage());
      Log.error("Error fetching table columns information from server for table "
          + qualifiedTableName);
      loadingColumns.remove(qualifiedTableName);
      TapUtils.showDefaultCursor();
    }
  }

  /**
   * Matches the exact, case-sensitive qualified name in a freshly parsed map, skipping null lists;
   * null when the map is null or the name is absent.
   */
  private List<DbSchema> getSchema(String qualifiedTableName, Map<String, List<DbSchema>> allSchemas) {
    if (allSchemas == null) {
      return null;
    }
    for (List<DbSchema> dbSchemas : allSchemas.values()) {
      if (dbSchemas == null)
        continue;
      for (DbSchema schema : dbSchemas) {
        for (DbTable table : schema.getTables()) {
          if (table.getQualifiedName().equals(qualifiedTableName)) {
            return dbSchemas;
          }
        }
      }
    }
    return null;
  }

  /**
   * The TreeSet sorts the qualified names and drops duplicates. The break leaves only the current
   * list, so a same-named schema in another list is still read.
   */
  public SortedSet<String> getUserQualifiedTableNames(String userSchemaName) {
    SortedSet<String> userTableNames = new TreeSet<String>();
    if (this.tableSchemas == null)
      return userTableNames;
    for (List<DbSchema> schemaList : this.tableSchemas.values()) {
      for (DbSchema sch : schemaList) {
        if (sch.getName().equals(userSchemaName)) {
          Set<DbTable> tables = sch.getTables();
          for (DbTable table : tables) {
            userTableNames.add(table.getQualifiedName());
          }
          break;
        }
      }
    }
    return userTableNames;
  }

  /**
   * Replaces the columns of the first table with that qualified name; does nothing when the tree
   * is absent or the table unknown.
   */
  private void setColumnsForTable(String qualifiedTableName, List<DbColumn> columns) {

    if (this.tableSchemas == null)
      return;
    for (List<DbSchema> schemaList : this.tableSchemas.values()) {
      for (DbSchema schema : schemaList) {
        for (DbTable table : schema.getTables()) {
          if (table.getQualifiedName().equals(qualifiedTableName)) {
            table.setColumns(columns);
            return;
          }
        }
      }
    }

  }

  @Override
  public boolean areTableColumnsLoaded(String qualifiedTableName) {
    // A null and an empty column list both count as not loaded, so a table with zero columns keeps
    // reading as unloaded.
    List<DbColumn> list = getColumnsForTable(qualifiedTableName);
    return list != null && list.size() > 0;
  }

  /**
   * Returns null when no table has that qualified name or no tree is loaded yet.
   */
  public List<DbColumn> getColumnsForTable(String qualifiedTableName) {
    if (this.tableSchemas == null)
      return null;
    for (List<DbSchema> schemaList : this.tableSchemas.values()) {
      for (DbSchema schema : schemaList) {
        for (DbTable table : schema.getTables()) {
          if (table.getQualifiedName().equals(qualifiedTableName)) {
            return table.getColumns();
          }
        }
      }
    }

    return null;

  }

  public DbTable getTable(String qualifiedTableName) {
    if (this.tableSchemas == null)
      return null;
    for (List<DbSchema> schemaList : this.tableSchemas.values()) {
      for (DbSchema schema : schemaList) {
        for (DbTable table : schema.getTables()) {
          if (table.getQualifiedName().equals(qualifiedTableName)) {
            return table;
          }
        }
      }
    }

    return null;
  }

  /**
   * One error per table: a second call for the same table replaces the earlier TableError.
   */
  public void setErrorAssociatedToTable(String table, UwsErrorMsgItem error, Throwable e) {
    TableError tableError = new TableError(table, error, e);
    this.errorsAssociated.put(table, tableError);
  }

  public boolean hasErrorAssociated(String table) {
    return this.errorsAssociated.containsKey(table);
  }

  public TableError getErrorAssociated(String table) {
    return this.errorsAssociated.get(table);
  }

  public TableError clearErrorAssociated(String table) {
    return this.errorsAssociated.remove(table);
  }

  /** Get all schema names */
  private List<String> getAllSchemaNames() {
    // Adds a name for each DbSchema in every list, so a name found in two lists appears twice.
    List<String> schemas = new ArrayList<String>();
    if (tableSchemas == null) {
      return schemas;
    }

    for (List<DbSchema> schemaList : this.tableSchemas.values()) {
      for (DbSchema schema : schemaList) {
        schemas.add(schema.getName());
      }
    }
    return schemas;
  }

  /**
   * Case-insensitive prefix match against the DbSchema names.
   */
  private List<String> getSchemasKeyword(String[] items) {
    List<String> matches = new ArrayList<String>();
    if (tableSchemas == null) {
      return matches;
    }

    // Only the first element is used; getKeyword passes the whole dot-free pattern there, so "Pu"
    // matches a schema named "public".
    String pattern = items[0].toLowerCase();
    for (String schemaName : getAllSchemaNames()) {
      if (schemaName.toLowerCase().startsWith(pattern)) {
        matches.add(schemaName);
      }
    }
    return matches;
  }

  private List<String> getTablesKeyword(String[] items) {

    // The schema part must match the stored name exactly, while the table part is compared in
    // lower case; "Public.ta" finds nothing if the schema is stored as "public".
    DbSchema schema = this.getDbSchema(items[0]);
    List<String> matches = new ArrayList<String>();
    if (schema == null) {
      return matches;
    }

    Set<DbTable> tables = schema.getTables();
    if (tables == null) {
      return matches;
    }

    String pattern = (items.length >= 2 && items[1] != null ? items[1].toLowerCase() : "");
    for (DbTable table : tables) {
      String tableName = table.getName().toLowerCase();
      // Matches are returned lowercased rather than in stored case; for "s." the table part is
      // empty, so every table of s is listed.
      if (tableName.startsWith(pattern) || pattern == "") {
        matches.add(tableName);
      }
    }
    return matches;
  }

  /**
   * The column filter is case-sensitive here; with an empty third part, as for "s.t.", every
   * column is returned.
   */
  private List<String> getColumnsKeyword(String[] items) {
    // Breaking the pattern into tablename and column filter
    String fullQualifiedTableName = items[0] + '.' + items[1];
    // Null from getColumnsForTable is passed on unchanged, so callers may receive null instead of
    // a list.
    List<DbColumn> columns = getColumnsForTable(fullQualifiedTableName);
    if (columns == null) {
      return null;
    }

    List<String> matches = new ArrayList<String>();
    for (DbColumn column : columns) {
      // For "s.t.ra" items is [s, t, ra], so only columns whose names begin with "ra" are kept.
      if (items.length > 2 && items[2] != null) {
        if (column.getName().startsWith(items[2])) {
          matches.add(column.getName());
        }
      } else {
        matches.add(column.getName());
      }
    }
    return matches;
  }

  /**
   * Gets all the known schema/tables/columns keywords matching a pattern, schema.table.column or
   * table.column
   * 
   * @param pattern the pattern used to search in the table_name, constructed as
   *        schema_name.table_name. The pattern is case insensitive.
   */
  @Override
  public List<String> getKeyword(String pattern) {

    // A blank pattern lists all DbSchema names; a pattern without dots, those starting with it.
    if (pattern == null || pattern.trim().isEmpty()) {
      // Return all the schema names
      return this.getAllSchemaNames();
    }

    // The -1 limit keeps trailing empty strings: "s." splits to [s, ""] and "s.t." to [s, t, ""],
    // so items[1] and items[2] can be indexed.
    String[] items = pattern.split("\\.", -1);
    if (items == null) {
      return new ArrayList<String>();
    }

    // Count the number of dots.
    int numDots = pattern.replaceAll("[^.]", "").length();
    // The dot count picks the level: 0 for schemas, 1 for tables of a schema, 2 for columns of a
    // table; three or more dots fall through to an empty list.
    switch (numDots) {
      case 0:
        return getSchemasKeyword(new String[] {pattern});
      case 1:
        return getTablesKeyword(items);
      case 2:
        return getColumnsKeyword(items);
    }

    return new ArrayList<String>();
  }

  public interface TableColumnsListener extends AdqlTableColumnsListener {
  }

  public interface TableDataListener extends AdqlTablesListener {
  }

}
