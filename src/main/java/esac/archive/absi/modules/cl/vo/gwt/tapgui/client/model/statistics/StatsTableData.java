package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.statistics;

/**
 * Statistics of the tables. No statistics are kept yet.
 */
public class StatsTableData {

}
