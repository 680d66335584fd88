/*
 * Builds and maintains the tree of one TAP service from its TableData: optional hierarchy folders,
 * then schemas, tables and column leaves. Table nodes are indexed by qualified name. The
 * constructor wires the view's action buttons to TapTreeEvents on the event bus, adds an open
 * handler that requests columns, and registers as a listener. tableDataLoaded rebuilds the whole
 * tree, and tableColumnsDataLoaded replaces a table's children with its columns. The tableItems
 * index serves selection, error clearing and finding the table of an opened node.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.TreeItem;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.Utils;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.model.TapTreeView;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.model.events.TapTreeEvent;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.EmptyTreeItemDetails;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeItemArgs;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeItemDetails;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeItemWidget;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeWidget;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeWidgetsCreatorFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills the table tree of one TAP service: hierarchy nodes, schemas, tables and, once loaded,
 * their columns. Tables of the user's own schema get a checkbox on the main service. The action
 * buttons of the view are announced as TapTreeEvents.
 */
public class TapTreePresenter implements TableData.TableDataListener, TableData.TableColumnsListener {

	/**
	 * Key of the schemas map whose schemas go directly under the tree root instead of under a
	 * hierarchy folder.
	 */
	private static final String ROOT_HIERARCHY = "__root__";
	private static final String LOADING = "Loading...";

	private String baseId;
	private EventBus eventBus;
	private TapTreeView view;
	private TableData tableData;
	private TableRestrictionsHandler restrictions;
	private String tapServer;
	/**
	 * When true, tables of the user's own schema get a checkbox.
	 */
	private boolean isMainService;

	/** Table items by qualified table name */
	private Map<String, TreeItemWidget> tableItems = new LinkedHashMap<String, TreeItemWidget>();

	public TapTreePresenter(String baseId, EventBus eventBus, TapTreeView view, String tapServer,
			TableData tableData, TableRestrictionsHandler restrictions, boolean isMainService) {
		this.baseId = baseId;
		this.eventBus = eventBus;
		this.view = view;
		this.tapServer = tapServer;
		this.tableData = tableData;
		this.restrictions = restrictions;
		this.isMainService = isMainService;
		// Listeners are registered before getDbSchemas is checked, which covers data that is
		// already present as well as data that arrives later through tableDataLoaded.
		bind();
		if (tableData != null) {
			tableData.addTableListener(this);
			tableData.addTableColumnsListener(this);
			if (tableData.getDbSchemas() != null) {
				buildTree();
			}
		}
	}

	public TapTreeView getView() {
		return view;
	}

	private void bind() {
		addAction(view.getXMatchButton(), TapTreeEvent.ACTION_XMATCH);
		addAction(view.getUploadTableButton(), TapTreeEvent.ACTION_UPLOAD);
		addAction(view.getRemoveTableButton(), TapTreeEvent.ACTION_REMOVE);
		addAction(view.getTableEditButton(), TapTreeEvent.ACTION_EDIT);
		addAction(view.getShareTableButton(), TapTreeEvent.ACTION_SHARE);

		view.getItemsTree().getTree().addOpenHandler(new OpenHandler<TreeItem>() {
			@Override
			public void onOpen(OpenEvent<TreeItem> event) {
				loadColumnsIfRequired(event.getTarget());
			}
		});
	}

	private void addAction(HasClickHandlers button, final int action) {
		button.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The action is one of the TapTreeEvent ACTION_ codes; handlers read it back with
				// getAction.
				eventBus.fireEvent(new TapTreeEvent(action));
			}
		});
	}

	@Override
	public void tableDataLoaded() {
		// A full rebuild clears the tree and the table index, so every earlier item widget is
		// discarded and replaced.
		buildTree();
		view.enableActions(true);
	}

	@Override
	public void tableColumnsDataLoaded(String qualifiedTableName) {
		TreeItemWidget tableItem = tableItems.get(qualifiedTableName);
		// A table that is not in the current tree is ignored.
		if (tableItem == null) {
			return;
		}
		// The open state is captured before the children are replaced and applied again
		// afterwards, so an expanded table stays expanded and shows its columns.
		boolean open = ((TreeItem) tableItem.getLink()).getState();
		tableItem.removeChildren();
		addColumns(tableItem, tableData.getColumnsForTable(qualifiedTableName));
		if (open) {
			tableItem.setState(true);
		}
	}

	/**
	 * Qualified names of the tables whose checkbox is ticked.
	 */
	public List<String> getSelectedTables() {
		// The LinkedHashMap keeps insertion order, so the list follows the order in which tables
		// were added to the tree.
		List<String> selected = new ArrayList<String>();
		for (Map.Entry<String, TreeItemWidget> e : tableItems.entrySet()) {
			if (e.getValue().isSelected()) {
				selected.add(e.getKey());
			}
		}
		return selected;
	}

	public void clearErrorAssociated(String table) {
		TreeItemWidget tableItem = tableItems.get(table);
		if (tableItem != null) {
			tableItem.enableErrorWarning(false, null);
		}
	}

	public void enableActions(boolean enable) {
		view.enableActions(enable);
	}

	/**
	 * Adds one table (with the columns it already has) under its schema node.
	 */
	public void appendTableTreeItem(DbSchema schema, DbTable table, boolean showSelected, String hierarchy) {
		// A null or empty hierarchy puts the schema at the tree root; otherwise the chain of
		// folders is created as needed.
		TreeItemWidget parent = getHierarchyNode(hierarchy);
		// Schemas are matched by title among the parent's children, so a second table of the same
		// schema joins the existing node instead of creating another one.
		TreeItemWidget schemaItem = findChild(parent, schema.getTitle());
		if (schemaItem == null) {
			schemaItem = createItem(schema.getTitle(), schema, hierarchy);
			addItem(parent, schemaItem);
		}
		addTable(schemaItem, table, showSelected, hierarchy);
	}

	private void buildTree() {
		view.getItemsTree().clear();
		tableItems.clear();
		Map<String, List<DbSchema>> schemas = tableData.getDbSchemas();
		if (schemas == null) {
			return;
		}
		String userSchema = TapUtils.getUserSchema();
		for (Map.Entry<String, List<DbSchema>> e : schemas.entrySet()) {
			// Root-level schemas are skipped entirely when the restrictions allow only tables that
			// have a hierarchy.
			String hierarchy = ROOT_HIERARCHY.equals(e.getKey()) ? null : e.getKey();
			if (hierarchy == null && restrictions.showTablesWithHierarchyOnly()) {
				continue;
			}
			for (DbSchema schema : e.getValue()) {
				// The checkbox appears only on the main service, and only for the schema whose
				// name equals the user schema, ignoring case.
				boolean showSelected = isMainService && schema.getName().equalsIgnoreCase(userSchema);
				for (DbTable table : schema.getTables()) {
					appendTableTreeItem(schema, table, showSelected, hierarchy);
				}
			}
		}
	}

	private void addTable(TreeItemWidget schemaItem, DbTable table, boolean showSelected, String hierarchy) {
		String qualifiedName = table.getQualifiedName();
		TreeItemArgs args = new TreeItemArgs(tapServer, eventBus, qualifiedName, table, hierarchy);
		args.setShowDetails(true);
		args.setShowSelected(showSelected);
		args.setNeededErrorIcon(true);
		String schemaName = table.getSchemaName();
		// A schema whose name starts with user_ (case-sensitive) but differs from the current
		// user's schema (ignoring case) gets the shared variant of the icon.
		boolean shared = schemaName.startsWith("user_")
				&& !schemaName.equalsIgnoreCase(TapUtils.getUserSchema());
		args.setWidgetIconType(Utils.getWidgetIconType2(table.getFlags(), shared));
		TreeItemWidget tableItem = TreeWidgetsCreatorFactory.getHandler().createTreeItemWidget(
				baseId, view.getItemsTree(), args);
		schemaItem.add(tableItem);
		// A later table with the same qualified name replaces this entry in the index, but both
		// nodes stay in the tree.
		tableItems.put(qualifiedName, tableItem);

		if (tableData != null && tableData.hasErrorAssociated(qualifiedName)) {
			tableItem.enableErrorWarning(true, tableData.getErrorAssociated(qualifiedName));
		}

		List<DbColumn> columns = table.getColumns();
		if (columns == null || columns.isEmpty()) {
			// A child is needed for the node to be openable; opening it loads the columns.
			tableItem.add(createItem(LOADING, new EmptyTreeItemDetails(LOADING), hierarchy));
		} else {
			addColumns(tableItem, columns);
		}

		// Walks up through the parent TreeItems, so the table and every ancestor are opened and
		// the node is visible.
		if (restrictions.shouldExpandTreeNode(tableItem)) {
			TreeItem ti = (TreeItem) tableItem.getLink();
			while (ti != null) {
				ti.setState(true);
				ti = ti.getParentItem();
			}
		}
	}

	/**
	 * After tableColumnsDataLoaded has removed the children, a null list leaves the table with no
	 * children at all.
	 */
	private void addColumns(TreeItemWidget tableItem, List<DbColumn> columns) {
		if (columns == null) {
			return;
		}
		for (DbColumn column : columns) {
			TreeItemArgs args = new TreeItemArgs(tapServer, eventBus, column.getName(), column);
			args.setShowDetails(true);
			tableItem.add(TreeWidgetsCreatorFactory.getHandler().createTreeItemWidget(
					baseId, view.getItemsTree(), args));
		}
	}

	/**
	 * Finds the table whose linked TreeItem is the opened one, comparing by identity in a linear
	 * scan. Only the first match is used, and columns are requested only if they are not loaded
	 * yet.
	 */
	private void loadColumnsIfRequired(TreeItem opened) {
		if (tableData == null) {
			return;
		}
		for (Map.Entry<String, TreeItemWidget> e : tableItems.entrySet()) {
			if (e.getValue().getLink() == opened) {
				if (!tableData.areTableColumnsLoaded(e.getKey())) {
					tableData.loadColumnsForTable(e.getKey());
				}
				return;
			}
		}
	}

	/**
	 * Finds or creates the chain of nodes of a "a/b/c" hierarchy; null for the tree root.
	 */
	private TreeItemWidget getHierarchyNode(String hierarchy) {
		if (hierarchy == null || hierarchy.isEmpty()) {
			return null;
		}
		TreeItemWidget parent = null;
		StringBuilder path = new StringBuilder();
		// For "a/b", node a is looked up at the root and created with hierarchy "", then b is
		// looked up under a and created with hierarchy "a". The path holds the prefix before the
		// current segment.
		for (String id : hierarchy.split("/")) {
			TreeItemWidget node = findChild(parent, id);
			if (node == null) {
				node = createItem(id, new EmptyTreeItemDetails(id), path.toString());
				addItem(parent, node);
			}
			if (path.length() > 0) {
				path.append("/");
			}
			path.append(id);
			parent = node;
		}
		return parent;
	}

	/**
	 * Linear search by title among the direct children of parent, or of the tree root when parent
	 * is null. It returns the first match, and null for a null title.
	 */
	private TreeItemWidget findChild(TreeItemWidget parent, String title) {
		TreeWidget tree = view.getItemsTree();
		int count = (parent == null) ? tree.getItemCount() : parent.getItemCount();
		for (int i = 0; i < count; i++) {
			TreeItemWidget child = (parent == null) ? tree.getChild(i) : parent.getChild(i);
			if (title != null && title.equals(child.getTitle())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Every node is made by the shared TreeWidgetsCreatorFactory handler with this presenter's
	 * baseId and the view's tree.
	 */
	private TreeItemWidget createItem(String title, TreeItemDetails details, String hierarchy) {
		TreeItemArgs args = new TreeItemArgs(tapServer, eventBus, title, details, hierarchy);
		return TreeWidgetsCreatorFactory.getHandler().createTreeItemWidget(baseId, view.getItemsTree(), args);
	}

	private void addItem(TreeItemWidget parent, TreeItemWidget item) {
		if (parent == null) {
			view.getItemsTree().add(item);
		} else {
			parent.add(item);
		}
	}

}
