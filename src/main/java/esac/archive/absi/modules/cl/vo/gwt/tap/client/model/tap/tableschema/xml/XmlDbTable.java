/*
 * Holds one table's metadata and its column list, and presents it to the tree. Table names passed
 * to the constructors or setName lose a two-part "schema." prefix, and getQualifiedName puts the
 * schema name back when there is one. That qualified name is also used for sorting and as the tree
 * label. The detail rows are built not here but by the TableRestrictionsHandler given at
 * construction, which receives the table's fields in a TableRestrictionsArguments object.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.xml;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTableExtraTreeItemHandler;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.Utils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsArguments;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.TreeInfo;

import java.util.ArrayList;
import java.util.List;

public class XmlDbTable implements DbTable {

    private int id;
    private String name;
    /**
     * Ordered column list, set to an empty list by each constructor; addColumn appends to
     * whichever list setColumns installed last.
     */
    private List<DbColumn> columns;
    private String desc;
    private String size;
    /**
     * Table flags; the only bit read here is bit 1, by isRaDecAvailable.
     */
    private int flags;
    private DbTableExtraTreeItemHandler extraTreeInfo;
    private String hierarchy;
    private DbSchema schema;
    private TableRestrictionsHandler tableRestrictionsHandler;

    /**
     * Starts an empty table: id -1, no schema, empty name, description and size, and no flags.
     */
    public XmlDbTable(DbTableExtraTreeItemHandler extraTreeInfo, TableRestrictionsHandler tableRestrictionsHandler) {
        this.id = -1;
        this.schema = null;
        this.name = "";
        this.columns = new ArrayList<DbColumn>();
        this.desc = "";
        this.size = "";
        this.flags = 0;
        this.extraTreeInfo = extraTreeInfo;
        this.tableRestrictionsHandler = tableRestrictionsHandler;
    }

    /**
     * Leaves size and extra tree info null. The name is stripped of a two-part schema prefix, so
     * "s.t" is stored as "t".
     */
    public XmlDbTable(int id, DbSchema schema, String name, String desc, TableRestrictionsHandler tableRestrictionsHandler) {
        super();
        this.id = id;
        this.schema = schema;
        this.name = getProperAdqlTableName(name);
        this.columns = new ArrayList<DbColumn>();
        this.desc = desc;
        this.flags = 0;
        this.extraTreeInfo = null;
        this.tableRestrictionsHandler = tableRestrictionsHandler;
    }

    /**
     * Same as the previous constructor, but also sets the size.
     */
    public XmlDbTable(int id, DbSchema schema, String name, String desc, String size, TableRestrictionsHandler tableRestrictionsHandler) {
        super();
        this.id = id;
        this.schema = schema;
        this.name = getProperAdqlTableName(name);
        this.columns = new ArrayList<DbColumn>();
        this.desc = desc;
        this.size = size;
        this.flags = 0;
        this.extraTreeInfo = null;
        this.tableRestrictionsHandler = tableRestrictionsHandler;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getSchemaName() {
        // Gives an empty string rather than null when no schema is attached.
        if (schema == null) {
            return "";
        }
        return schema.getName();
    }

    @Override
    public DbSchema getSchema() {
        return schema;
    }

    public void setSchema(DbSchema schema) {
        this.schema = schema;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = getProperAdqlTableName(name);
    }

    @Override
    public List<DbColumn> getColumns() {
        return columns;
    }

    @Override
    public void setColumns(List<DbColumn> columns) {
        this.columns = columns;
    }

    public void addColumn(DbColumn column) {
        columns.add(column);
    }

    @Override
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public int compareTo(DbTable o) {
        return getQualifiedName().compareTo(o.getQualifiedName());
    }

    @Override
    public String getQualifiedName() {
        // With no schema, or a schema whose name is null or blank, the bare name is used;
        // otherwise schema "public" and table "stars" give "public.stars".
        if (schema == null) {
            return name;
        }
        String schemaName = schema.getName();
        if (schemaName != null && schemaName.trim().length() > 0) {
            return schemaName + "." + name;
        } else {
            return name;
        }
    }

    @Override
    public String getTreeItemDetailsName() {
        return getQualifiedName();
    }

    @Override
    public List<TreeInfo> getTreeItemDetailsDescription() {
        // name and the qualified name passed below are the same value, since
        // getTreeItemDetailsName returns getQualifiedName.
        String name = getTreeItemDetailsName();
        String desc = getDesc();
        String size = getSize();

        TableRestrictionsArguments args = new TableRestrictionsArguments();
        args.setName(name);
        args.setDesc(desc);
        args.setSize(size);
        args.setQualifiedName(getQualifiedName());
        args.setDbTable(this);
        args.setExtraTreeInfo(extraTreeInfo);

        // The handler decides which rows and actions to show, so it must be non-null when the tree
        // asks for details.
        return tableRestrictionsHandler.getInfoActions(args);
    }

    @Override
    public boolean isTreeItemDetailsIndexed() {
        return false;
    }

    @Override
    public boolean isTreeItemDetailsPrincipal() {
        return false;
    }

    @Override
    public boolean isTreeItemDetailsPrimary() {
        return false;
    }

    @Override
    public Object getTreeItemDetailsData() {
        return this;
    }

    @Override
    public boolean isRaDecAvailable() {
        // Tests bit 1 of the table flags, which has the same value as TAP_TABLE_TYPE_RADEC,
        // although the column RA constant is used here.
        return (getFlags() & Utils.TAP_COLUMN_TABLE_FLAG_RA) > 0;
    }

    public String getInfo() {
        return ("Table: " + getName() + " (" + getQualifiedName() + ')');
    }

    @Override
    public String getHierarchy() {
        // Set only through setHierarchy, and null until then.
        return hierarchy;
    }

    public void setHierarchy(String hierarchy) {
        this.hierarchy = hierarchy;
    }

    // Strips a "schema." prefix from a two-part table name
    private static String getProperAdqlTableName(String name) {
        // Splits on literal dots: "s.t" gives "t", while "t" and "a.b.c" are returned unchanged.
        String[] parts = name.split("\\.");
        if (parts.length == 2) {
            return parts[1];
        }
        return name;
    }

}
