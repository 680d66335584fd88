/*
 * Defines a TAP schema column as a tree item. It gives the column's descriptive metadata, an int
 * bit-mask of flags read with Utils, and the table that owns it.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema;

import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeItemDetails;

public interface DbColumn extends TreeItemDetails {

    int getId();

    void setId(int id);

    String getName();

    boolean isIndexed();

    boolean isPrincipal();

    String getDesc();

    String getUnit();

    String getUtype();

    String getUcd();

    String getDataType();

    int getFlags();

    String getRef();

    DbTable getTable();

    public String toString();

}
