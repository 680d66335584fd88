/*
 * Holds one schema and its tables, and gives the table tree its details. The details are the title
 * as label, name and description entries, no flags or markers, and the schema itself as item data.
 * Its hierarchy is borrowed from its tables. compareTo and compare share one order: by title, with
 * null schemas and null titles first.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.xml;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.TreeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A schema of a TAP service's tables description. Its tables are kept sorted by qualified name.
 * Schemas sort by title, the label they have in the tree.
 */
public class XmlDbSchema implements DbSchema {

    private String name;
    private String title;
    private String description;
    private boolean isPublic;
    private Set<DbTable> tables;

    public XmlDbSchema(String name, String title) {
        this.name = name;
        this.title = title;
        // Starts empty rather than null, but setDescription may still store null.
        this.description = "";
        // Private until setPublic says otherwise.
        this.isPublic = false;
        // A TreeSet orders tables by their own compareTo; a table comparing equal to one already
        // held is not added.
        this.tables = new TreeSet<DbTable>();
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    @Override
    public Set<DbTable> getTables() {
        return tables;
    }

    public void addTable(DbTable table) {
        // A duplicate by compareTo is dropped silently, and the boolean result of add is ignored.
        tables.add(table);
    }

    /**
     * A schema has no hierarchy of its own: it is that of the first of its tables that has one,
     * or null.
     */
    @Override
    public String getHierarchy() {
        // The set's sort order decides which table counts as first.
        for (DbTable table : tables) {
            String hierarchy = table.getHierarchy();
            // An empty hierarchy is skipped like a null one.
            if (hierarchy != null && !hierarchy.isEmpty()) {
                return hierarchy;
            }
        }
        return null;
    }

    @Override
    public String getTreeItemDetailsName() {
        return getTitle();
    }

    @Override
    public List<TreeInfo> getTreeItemDetailsDescription() {
        List<TreeInfo> info = new ArrayList<TreeInfo>();
        info.add(new TreeInfo("Name", name));
        // A null description is shown as empty text.
        info.add(new TreeInfo("Description", description == null ? "" : description));
        return info;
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
    public int getFlags() {
        return 0;
    }

    @Override
    public Object getTreeItemDetailsData() {
        return this;
    }

    @Override
    public int compareTo(DbSchema o) {
        // Delegating keeps the Comparable order and the Comparator order the same.
        return compare(this, o);
    }

    /**
     * Null schemas and null titles sort first.
     */
    @Override
    public int compare(DbSchema o1, DbSchema o2) {
        if (o1 == null && o2 == null) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        String t1 = o1.getTitle();
        String t2 = o2.getTitle();
        if (t1 == null && t2 == null) {
            return 0;
        }
        if (t1 == null) {
            return -1;
        }
        if (t2 == null) {
            return 1;
        }
        // String.compareTo is case-sensitive: "Gaia" sorts before "archive" because upper-case
        // letters have lower UTF-16 codes.
        return t1.compareTo(t2);
    }

}
