/*
 * Parses a TAP tables XML document into schemas grouped under string keys, then numbers every
 * table and column. Both getTableSchemas overloads go through the parser handler registered for
 * "xml". generateIds runs on the parsed map before it is returned, so callers get items whose ids
 * are already set.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.results;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTableExtraTreeItemHandler;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.TapExternalLinkInfo;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.TapTablesParserHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler;

import java.util.List;
import java.util.Map;

/***
 * 
 * Parses tap table schemas and assigns ids to their items
 * 
 */
public class TapDataUtils {

	/**
	 * 
	 * Parse tap tables xml
	 * 
	 * @param xml
	 * @return
	 */
	public static Map<String, List<DbSchema>> getTableSchemas(
			String xml,
			DbTableExtraTreeItemHandler extraTreeInfoForTables,
			TapExternalLinkInfo tapExternalInfo,
			TableRestrictionsHandler tableRestrictionsHandler) {

		// Passes false for both addUserSchema and addAccessibleSharedItems, so the user schema and
		// accessible shared items are left out.
		return getTableSchemas(
				xml, 
				false,
				false,
				extraTreeInfoForTables, 
				tapExternalInfo,
				tableRestrictionsHandler);
	}

	/**
	 * 
	 * Parse tap tables xml
	 * 
	 * @param xml
	 * @return
	 */
	public static Map<String, List<DbSchema>> getTableSchemas(String xml,
			boolean addUserSchema,
			boolean addAccessibleSharedItems,
			DbTableExtraTreeItemHandler extraTreeInfoForTables,
			TapExternalLinkInfo tapExternalInfo,
			TableRestrictionsHandler tableRestrictionsHandler) {
		
		Map<String, List<DbSchema>> tableSchemas = TapTablesParserHandlerFactory
				.getHandler("xml")
				.getTableSchemas(xml,
						 addUserSchema,
						 addAccessibleSharedItems,
						 extraTreeInfoForTables, 
						 tapExternalInfo,
						 tableRestrictionsHandler);

		generateIds(tableSchemas);

		return tableSchemas;
	}
	
	/**
	 * 
	 * Generate ids of items
	 * 
	 * @param tableSchemas
	 */
	public static void generateIds(
			Map<String, List<DbSchema>> tableSchemas
			) {
		// A single counter numbers tables and columns together, in map iteration order. A table
		// with two columns gets 0 and its columns get 1 and 2; the next table gets 3. Ids are
		// unique within one call, and a second call restarts at 0.
		int id = 0;
		for (List<DbSchema> schemas : tableSchemas.values()) {
			for (DbSchema sch : schemas) {
				for (DbTable tbl : sch.getTables()) {
					tbl.setId(id++);
					for (DbColumn col : tbl.getColumns()) {
						col.setId(id++);
					}
				}
			}
		}
	}

}
