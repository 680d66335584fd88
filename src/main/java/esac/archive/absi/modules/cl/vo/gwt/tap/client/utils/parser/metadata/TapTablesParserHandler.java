package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTableExtraTreeItemHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler;

import java.util.List;
import java.util.Map;

/**
 * Contract for reading a TAP service's table schemas; all options for a request are passed in a
 * single getTableSchemas call.
 */
public interface TapTablesParserHandler 
{

	public abstract void initialize();

	/**
	 * Get the database schemas described by the given tables XML of a TAP service.
	 * @return a map of DbSchema lists.
	 */
	public abstract Map<String, List<DbSchema>> getTableSchemas(String xml, boolean addUserSchema, boolean addAccessibleSharedItems, DbTableExtraTreeItemHandler extraTreeItemHandler, TapExternalLinkInfo externalLinksInfo, TableRestrictionsHandler restrictionsHandler);
	
}
