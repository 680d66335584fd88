/*
 * Stand-in for the outside ADQL editor library (esavo.cl.adqleditor), written for this project.
 */
package esavo.cl.adqleditor.client;

import java.util.List;

/**
 * The schema, table and column names the editor offers for completion. Columns may be loaded
 * only on demand.
 */
public interface AdqlTablesDataSource {

	void addTableListener(AdqlTablesListener listener);

	void addTableColumnsListener(AdqlTableColumnsListener listener);

	/**
	 * Starts loading the columns of a table; the column listeners are told when they are in.
	 */
	void loadColumnsForTable(String qualifiedTableName);

	boolean areTableColumnsLoaded(String qualifiedTableName);

	/**
	 * The names that complete the last part of a pattern: "sch" gives schema names, "schema.ta"
	 * table names, "schema.table.co" column names. May be null when the table is unknown.
	 */
	List<String> getKeyword(String pattern);

}
