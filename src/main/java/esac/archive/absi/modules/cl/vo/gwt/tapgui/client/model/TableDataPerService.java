/*
 * Keeps one AdqlTablesDataSource per TAP service string. The local tables are stored under the
 * empty-string key at construction. An external service gets an ExternalTableData only when
 * createServiceIfRequired is called. That call must come first for a service, because
 * addTableToService and addColumnsForTable look up the entry, cast it and use it directly.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.ExternalTableData;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsTableColumn;

import esavo.cl.adqleditor.client.AdqlTablesDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to identity table descriptions per service.
 * 
 *
 */
public class TableDataPerService 
{

	/**
	 * The empty key holds the main tables. The null and empty checks in the add and remove methods
	 * keep those methods off that entry.
	 */
	private Map<String, AdqlTablesDataSource> map;
	
	/*** CONSTRUCTOR ***/
	
	public TableDataPerService(
			AdqlTablesDataSource mainTableData) 
	{
		// Create map
		this.map = new HashMap<>();
		
		// Add local tables
		this.map.put("", mainTableData);
	}
	
	
	public AdqlTablesDataSource getMainTableData() {
		return this.map.get("");
	}
	

	
	public void createServiceIfRequired(String tapService)
	{
		// An existing entry is kept, so repeated calls for one service never discard the tables
		// already added to it.
		if (this.map.containsKey(tapService)) {
			return;
		}
		ExternalTableData tableData = new ExternalTableData(tapService);
		
		// Add service tables
		this.map.put(tapService, tableData);
	}
	
	public void addTableToService(String tapService, String table)
	{
		if (tapService == null || tapService.isEmpty()) {
			return;
		}

		// The service must already have been created, or the lookup yields null. The cast holds
		// because the empty key, the only non-external entry, is excluded above.
		ExternalTableData tableData = (ExternalTableData) getTableData(tapService);
		tableData.addTable(table);
	}
	
	public void addColumnsForTable(String tapService, String table, List<GlotsTableColumn> columns)
	{
		if (tapService == null || tapService.isEmpty()) {
			return;
		}
		
		ExternalTableData tableData = (ExternalTableData) getTableData(tapService);
		tableData.addColumnsForTable(table, columns);
	}
	
	
	public AdqlTablesDataSource getTableData(String tapService)
	{
		return this.map.get(tapService);
	}
	
	public void removeService(String tapService)
	{
		// A null or empty service is ignored, so the main local entry cannot be removed this way.
		if (tapService == null || tapService.isEmpty()) {
			return;
		}
		this.map.remove(tapService);
	}
	
	
}
