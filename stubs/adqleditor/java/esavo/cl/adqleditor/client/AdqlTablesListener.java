/*
 * Stand-in for the outside ADQL editor library (esavo.cl.adqleditor), written for this project.
 */
package esavo.cl.adqleditor.client;

/**
 * Told when a load of the tables of an AdqlTablesDataSource has ended, whatever its outcome.
 */
public interface AdqlTablesListener {

	void tableDataLoaded();

}
