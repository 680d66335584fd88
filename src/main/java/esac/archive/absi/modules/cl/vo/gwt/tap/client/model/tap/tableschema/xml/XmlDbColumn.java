/*
 * Holds one column's metadata as plain mutable fields and presents it to the tree.
 * getTreeItemDetailsDescription builds the rows shown for the column and calls Utils to add an
 * external documentation link when the column's flags ask for one. That link needs both the link
 * settings given at construction and the owning table set through setTable, since the URL is built
 * from the table's schema and name.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.xml;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.Utils;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.TapExternalLinkInfo;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.TreeInfo;

import java.util.ArrayList;
import java.util.List;

public class XmlDbColumn implements DbColumn {

    private int id;
    private String name;
    private boolean indexed = false;
    private boolean principal = false;
    private String desc;
    private String unit;
    private String utype;
    private String ucd;
    private String dataType;
    private int flags;
    private String ref;
    private DbTable table;
    /**
     * Link settings used in the description; the second constructor leaves this null, so such
     * columns never get an external link.
     */
    private TapExternalLinkInfo tapExternalLinkInfo;

    /**
     * Starts an empty column: id -1 as an unassigned marker, empty name and description, and no
     * flags.
     */
    public XmlDbColumn(TapExternalLinkInfo tapExternalLinkInfo) {
        this.id = -1;
        this.name = "";
        this.desc = "";
        this.flags = 0;
        this.tapExternalLinkInfo = tapExternalLinkInfo;
    }

    /**
     * Leaves link settings, table and flags unset, so flags is 0 and the description gets no
     * external link.
     */
    public XmlDbColumn(int id, String name, String desc) {
        super();
        this.id = id;
        this.name = name;
        this.desc = desc;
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
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isIndexed() {
        return indexed;
    }

    public void setIndexed(boolean indexed) {
        this.indexed = indexed;
    }

    @Override
    public boolean isPrincipal() {
        return principal;
    }

    public void setPrincipal(boolean principal) {
        this.principal = principal;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String getUtype() {
        return utype;
    }

    public void setUtype(String utype) {
        this.utype = utype;
    }

    @Override
    public String getUcd() {
        return ucd;
    }

    public void setUcd(String ucd) {
        this.ucd = ucd;
    }

    @Override
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    /**
     * Returns the same text as toString.
     */
    public String getInfo() {
        return (id + "," + getName() + " (" + getDesc() + "), datatype: " + getDataType() + ", ucd: " + getUcd() + ", indexed: " + isIndexed() + ", flags: " + getFlags() + ", ref: " + getRef());
    }

    @Override
    public String getTreeItemDetailsName() {
        return getName();
    }

    @Override
    public List<TreeInfo> getTreeItemDetailsDescription() {
        List<TreeInfo> info = new ArrayList<TreeInfo>();
        info.add(new TreeInfo("Name", name));
        String tmp = getDesc();
        // The link is appended only when the settings exist, the column has bit 32 and a table is
        // attached; otherwise externalInfo is null.
        String externalInfo = Utils.getExternalUrlIfRequired(this, tapExternalLinkInfo);
        if (externalInfo != null) {
            tmp = tmp + " " + Utils.getExternalLink(externalInfo, tapExternalLinkInfo);
        }
        info.add(new TreeInfo("Description", tmp == null ? "" : tmp));
        tmp = getUnit();
        info.add(new TreeInfo("Units", tmp == null ? "" : tmp));
        tmp = getUtype();
        info.add(new TreeInfo("Utype", tmp == null ? "" : tmp));
        tmp = getUcd();
        info.add(new TreeInfo("Ucd", tmp == null ? "" : tmp));
        tmp = getDataType();
        info.add(new TreeInfo("Data type", tmp == null ? "" : tmp));
        // The primary row is added only for columns with the PK bit, while the indexed row is
        // always present as Yes or No.
        if (isTreeItemDetailsPrimary()) {
            info.add(new TreeInfo("Primary", "Yes"));
        }
        info.add(new TreeInfo("Indexed", indexed ? "Yes" : "No"));
        return info;
    }

    @Override
    public boolean isTreeItemDetailsIndexed() {
        return isIndexed();
    }

    @Override
    public Object getTreeItemDetailsData() {
        return this;
    }

    @Override
    public boolean isTreeItemDetailsPrincipal() {
        return isPrincipal();
    }

    /**
     * Derived from the PK bit of flags rather than stored separately.
     */
    @Override
    public boolean isTreeItemDetailsPrimary() {
        return Utils.isPrimaryKey(flags);
    }

    /**
     * Columns are leaves with no hierarchy path, so this returns null.
     */
    @Override
    public String getHierarchy() {
        return null;
    }

    @Override
    public DbTable getTable() {
        return table;
    }

    /**
     * Must be set before the description is built for the external link to appear, because
     * getExternalUrlIfRequired needs the table's schema and name.
     */
    public void setTable(DbTable table) {
        this.table = table;
    }

    @Override
    public String toString() {
        return getId() + "," + getName() + " (" + getDesc() + "), datatype: " + getDataType() + ", ucd: " + getUcd() + ", indexed: " + isIndexed() + ", flags: " + getFlags() + ", ref: " + getRef();
    }

}
