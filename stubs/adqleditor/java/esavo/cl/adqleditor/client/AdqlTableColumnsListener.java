/*
 * Stand-in for the outside ADQL editor library (esavo.cl.adqleditor), written for this project.
 */
package esavo.cl.adqleditor.client;

/**
 * Told when the columns of a table of an AdqlTablesDataSource have been loaded.
 */
public interface AdqlTableColumnsListener {

	void tableColumnsDataLoaded(String qualifiedTableName);

}
