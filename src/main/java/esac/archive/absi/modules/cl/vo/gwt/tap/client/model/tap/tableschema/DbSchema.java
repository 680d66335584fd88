/*
 * Defines a TAP schema as a tree item that holds a set of tables and has an editable title. It can
 * be ordered both as a Comparable and as a Comparator.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema;

import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeItemDetails;

import java.util.Comparator;
import java.util.Set;

public interface DbSchema extends TreeItemDetails, Comparable<DbSchema>, Comparator<DbSchema> {

    boolean isPublic();

    String getName();

    String getTitle();

    void setTitle(String title);

    String getDescription();

    @Override
    public String getHierarchy();

    Set<DbTable> getTables();

}
