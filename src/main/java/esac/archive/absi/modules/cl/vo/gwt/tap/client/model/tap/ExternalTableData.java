package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsTableColumn;

import esavo.cl.adqleditor.client.AdqlTableColumnsListener;
import esavo.cl.adqleditor.client.AdqlTablesDataSource;
import esavo.cl.adqleditor.client.AdqlTablesListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides the names of tables and columns needed for the AdqlEditor autocomplete from an external
 * Tap Service response
 * 
 *
 */
public class ExternalTableData implements AdqlTablesDataSource {

  /** External TAP service url */
  private String tapService;
  /** Map with table name as a key and a list with columns data for the given table (Name only) */
  private Map<String, List<GlotsTableColumn>> tablesAndColumns;

  /** Constructor passing the external tap service url */
  public ExternalTableData(String tapService) {
    this.tapService = tapService;
    this.tablesAndColumns = new HashMap<String, List<GlotsTableColumn>>();
  }

  public String getTapService() {
    return tapService;
  }

  /** Adds a table to the current data */
  public void addTable(String tableName) {
    // Table is already loaded
    if (tablesAndColumns.containsKey(tableName)) {
      return;
    }
    // Table not loaded. Add table with "null" columns
    tablesAndColumns.put(tableName, null);
  }

  /** Adds columns for a given table */
  public void addColumnsForTable(String tableName, List<GlotsTableColumn> columns) {
    // Replaces whatever was stored, including the null placeholder put by addTable.
    tablesAndColumns.put(tableName, columns);
  }

  /**
   * Listeners are not kept; this source is filled only through addTable and addColumnsForTable.
   */
  @Override
  public void addTableListener(AdqlTablesListener listener) {
  }

  @Override
  public void addTableColumnsListener(AdqlTableColumnsListener listener) {
  }

  @Override
  public void loadColumnsForTable(String adqlTable) {
  }

  /**
   * Always reports columns as not loaded, whatever addColumnsForTable stored.
   */
  @Override
  public boolean areTableColumnsLoaded(String adqlTable) {
    return false;
  }

  @Override
  public List<String> getKeyword(String pattern) {

    // A null or blank pattern lists every schema name plus every table key without a schema.
    if (pattern == null || pattern.trim().isEmpty()) {
      return getAllSchemaNamesAndTablesWithoutSchemas();
    }
    // split drops trailing empty parts, so "s.t." gives two items while the dot count below is
    // two.
    String[] items = pattern.split("\\.");
    if (items == null) {
      return new ArrayList<String>();
    }
    // Count the number of dots.
    int numDots = pattern.replaceAll("[^.]", "").length();
    // For example "s" matches schemas and schema-less tables, "s.ta" matches table keys, "s.t.c"
    // filters columns; three or more dots give an empty list.
    switch (numDots) {
      case 0:
        // Cases 0 and 1 match against the lowercased whole pattern; case 2 gets the raw parts and
        // lowercases only the column filter.
        return getSchemasKeywordAndTablesWithoutSchema(pattern.toLowerCase());
      case 1:
        return getTablesKeyword(pattern.toLowerCase());
      case 2:
        return getColumnsKeyword(items);
    }
    return new ArrayList<String>();
  }

  /** Get matching schemas keywords, case insensitive */
  private List<String> getSchemasKeyword(String pattern) {
    // Schema names come from table keys, one per table, so a schema with three tables appears
    // three times.
    List<String> matches = new ArrayList<String>();

    List<String> schemas = getAllSchemaNames();
    for (String schema : schemas) {
      if (schema.toLowerCase().startsWith(pattern)) {
        matches.add(schema);
      }
    }
    return matches;
  }

  /** Get matching schemas and tables without schema */
  private List<String> getSchemasKeywordAndTablesWithoutSchema(String pattern) {
    List<String> matches = getSchemasKeyword(pattern);
    for (String key : this.tablesAndColumns.keySet()) {
      int p = key.indexOf('.');
      if (p < 0) {
        // This is a table without schema
        matches.add(key);
      }
    }
    return matches;
  }

  /** Get all the tables for a given pattern */
  private List<String> getTablesKeyword(String pattern) {
    List<String> matches = new ArrayList<String>();
    for (String key : this.tablesAndColumns.keySet()) {
      if (key.toLowerCase().startsWith(pattern)) {
        matches.add(TapUtils.getTableNameOnly(key));
      }
    }
    return matches;
  }

  /** Get columns matching a pattern */
  private List<String> getColumnsKeyword(String[] items) {
    // Breaking the pattern into tablename and column filter
    String fullQualifiedTableName = items[0] + '.' + items[1];
    List<GlotsTableColumn> columns = tablesAndColumns.get(fullQualifiedTableName);
    if (columns == null) {
      // Returns null, not an empty list, when the table is unknown or still holds the null
      // placeholder.
      return null;
    }
    List<String> matches = new ArrayList<String>();
    // No column filter when the pattern ends with the dot after the table name
    String pattern = items.length > 2 ? items[2].toLowerCase() : "";
    for (GlotsTableColumn column : columns) {
      if (column.getName().toLowerCase().startsWith(pattern)) {
        matches.add(column.getName());
      }
    }

    return matches;
  }

  /** Get all schema names */
  private List<String> getAllSchemaNames() {
    List<String> values = new ArrayList<String>();
    for (String key : this.tablesAndColumns.keySet()) {
      int p = key.indexOf('.');
      if (p >= 0) {
        values.add(key.substring(0, p));
      }
    }

    return values;
  }

  /** Get all schema names and tables withouth schemas */
  private List<String> getAllSchemaNamesAndTablesWithoutSchemas() {
    List<String> values = this.getAllSchemaNames();
    for (String key : this.tablesAndColumns.keySet()) {
      int p = key.indexOf('.');
      if (p < 0) {
        values.add(key);
      }
    }
    return values;
  }

}
