/*
 * Defines a TAP table as a tree item that belongs to a schema and holds an ordered, replaceable
 * list of columns. It carries int flags and a qualified name, and sorts as a Comparable.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema;

import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeItemDetails;

import java.util.List;

public interface DbTable extends TreeItemDetails, Comparable<DbTable> {

    int getId();

    void setId(int id);
    
    String getSchemaName();

    DbSchema getSchema();

    String getName();

    @Override
    public String getHierarchy();

    List<DbColumn> getColumns();

    void setColumns(List<DbColumn> dbColumns);

    String getDesc();

    String getSize();

    int getFlags();

    String getQualifiedName();
    
    boolean isRaDecAvailable();

}
