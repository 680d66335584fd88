/*
 * Supplies the default rules for how the table tree and the simple search form treat schemas,
 * tables and columns, all driven by the values fixed at construction. The shorter constructors
 * delegate to the five-argument one, so every instance has the same five fields set once.
 * getInfoActions builds the info panel for a table in two stages: fixed entries plus a preview
 * action first, then a DataLink action and any extra items a subclass or the table's own handler
 * adds. Click handlers created here capture the arguments object and the TAP service, so they act
 * on that table when clicked later.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.DbTableClickHandler;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTableExtraTreeItemHandler;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiValidatorUtils;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeItemWidget;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.TreeInfo;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.TableEvent;

import java.util.ArrayList;
import java.util.List;

public class DefaultTableRestrictionsHandler implements TableRestrictionsHandler {
	private String defaultSimpleFormFullQualifiedTable;
	private boolean showTablesWithHierarchyOnly;
	/**
	 * When true, the simple form offers only the columns that TapGuiValidatorUtils reports as
	 * indexed; the one- and zero-argument constructors set it to true.
	 */
	private boolean useIndexedColumnsForConditionsWizard;
	private String defaultTreeExpandedTable;
	private String tapService;
	
	public DefaultTableRestrictionsHandler() {
		// No default form table, tables without hierarchy still shown, indexed columns only, no
		// tree node expanded by prefix, and no TAP service.
		this(null, false, true, null, null);
	}

	public DefaultTableRestrictionsHandler(String tapService) {
		this(null, false, true, null, tapService);
	}
	
	public DefaultTableRestrictionsHandler( 
			String defaultSimpleFormFullQualifiedTable, 
			boolean showTablesWithHierarchyOnly,
			boolean useIndexedColumnsForConditionsWizard,
			String defaultTreeExpandedTable
			) {
		this(
				defaultSimpleFormFullQualifiedTable, 
				showTablesWithHierarchyOnly,
				useIndexedColumnsForConditionsWizard,
				defaultTreeExpandedTable,
				null);
	}
	public DefaultTableRestrictionsHandler( 
			String defaultSimpleFormFullQualifiedTable, 
			boolean showTablesWithHierarchyOnly,
			boolean useIndexedColumnsForConditionsWizard,
			String defaultTreeExpandedTable,
			String tapService
			) {
		this.defaultSimpleFormFullQualifiedTable = defaultSimpleFormFullQualifiedTable;
		this.showTablesWithHierarchyOnly = showTablesWithHierarchyOnly;
		this.useIndexedColumnsForConditionsWizard = useIndexedColumnsForConditionsWizard;
		this.defaultTreeExpandedTable = defaultTreeExpandedTable;
		this.tapService = tapService;
	}
	
	public boolean isValidSimpleFormSchema(final DbSchema schema){
		return true;
	}

	public boolean isValidSimpleFormTable(final DbTable table){
		// Every schema is accepted, so a table's eligibility for the simple form rests only on
		// whether it has RA/Dec available.
		return table.isRaDecAvailable();
	}
	
	/* (non-Javadoc)
	 * @see esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler#getDefaultSimpleFormFullQualifiedTable()
	 */
	public String getDefaultSimpleFormFullQualifiedTable() {
		return defaultSimpleFormFullQualifiedTable;
	}

	/* (non-Javadoc)
	 * @see esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler#getTreeDefaultExpandedTable()
	 */
	public String getTreeDefaultExpandedTable() {
		return defaultTreeExpandedTable;
	}
	/* (non-Javadoc)
	 * @see esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler#showTablesWithHierarchyOnly()
	 */
	public boolean showTablesWithHierarchyOnly() {
		return this.showTablesWithHierarchyOnly;
	}
	
	/* (non-Javadoc)
	 * @see esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler#getSimpleFormConditionsColumns(java.util.List)
	 */
	public List<DbColumn> getSimpleFormConditionsColumns(List<DbColumn> columns) {
		if (this.useIndexedColumnsForConditionsWizard) {
			return TapGuiValidatorUtils.getIndexedColumns(columns);
		}
		// With the flag off, the caller's list is handed back as it is.
		return columns;
	}
	
	/**
	 * Builds a list containing all the info actions that must be shown when displaying the table info
	 * @param tableRestrictionsArguments 
	 * @return
	 */
	public List<TreeInfo> getInfoActions(final TableRestrictionsArguments tableRestrictionsArguments) {
		// The basic entries come first, so they keep their place at the top of the list whatever a
		// subclass adds in addExtraInfo.
		List<TreeInfo> info = getBasicInfoActions(tableRestrictionsArguments);
		addExtraInfo(info, tableRestrictionsArguments);
		return info;
	}
	
	protected List<TreeInfo> getBasicInfoActions(final TableRestrictionsArguments tableRestrictionsArguments) {
		List<TreeInfo> info = new ArrayList<TreeInfo>();
		info.add(new TreeInfo("Name", tableRestrictionsArguments.getName()));
		info.add(new TreeInfo("Description", tableRestrictionsArguments.getDesc()));
		info.add(new TreeInfo("Size (rows)",tableRestrictionsArguments.getSize()));
		
		DbTableClickHandler previewClickHandler = new DbTableClickHandler() {
			public void execute() {
				// Runs only when the entry is clicked, using the qualified name and service
				// captured now, not at build time.
				TapUtils.launchQuickViewQuery(getEventBus(), tableRestrictionsArguments.getQualifiedName(),
						DefaultTableRestrictionsHandler.this.tapService);
			}
		};
		// A null label with action text gives a clickable entry rather than a name/value pair.
		info.add(new TreeInfo(null, "Show first 20 rows", previewClickHandler));
		return info;
	}
	
	protected List<TreeInfo> addExtraInfo(List<TreeInfo> info, final TableRestrictionsArguments tableRestrictionsArguments) {
		// The DataLink entry, when present, goes ahead of the table's own extra items, giving the
		// order Name, Description, Size, preview, DataLink, extras.
		addDataLink(info, tableRestrictionsArguments);
		DbTableExtraTreeItemHandler extraTreeInfo = tableRestrictionsArguments.getExtraTreeInfo();
		if (extraTreeInfo != null) {
			extraTreeInfo.addExtraTreeItems(info, tableRestrictionsArguments.getName());
		}
		return info;
	}
	
	protected List<TreeInfo> addDataLink(List<TreeInfo> info, final TableRestrictionsArguments tableRestrictionsArguments) {
		DbTableClickHandler datalinkClickHandler = new DbTableClickHandler() {
			public void execute() {
				getEventBus().fireEvent(new TableEvent(tableRestrictionsArguments.getDbTable(), "Datalink"));
			}
		};

		//Adds a datalink option only to those tables in the user's schema
		DbTable t = tableRestrictionsArguments.getDbTable();
		String name = t.getSchemaName();
		// Needs a non-null schema name; the match ignores case, so "USER_ABC" and "user_abc" both
		// get the entry while "public" does not.
		if (name.toLowerCase().startsWith("user_")) {
			info.add(new TreeInfo(null, "DataLink search", datalinkClickHandler));
		}
		return info;
	}
	@Override
	public String getTapService() {
		return tapService;
	}

	@Override
	public boolean shouldExpandTreeNode(TreeItemWidget treeItem) 
	{
		String defaultExpandedTable = getTreeDefaultExpandedTable();
		String title = treeItem.getTitle();
		// A prefix match, so a default of "public.obs" expands both "public.obs" and
		// "public.obs_core"; with no default set, no node expands.
		return (title != null && (defaultExpandedTable != null)  && title.startsWith(defaultExpandedTable));
	}
}
