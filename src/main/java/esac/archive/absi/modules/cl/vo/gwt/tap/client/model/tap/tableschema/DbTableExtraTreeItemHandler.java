package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.TreeInfo;

import java.util.List;

/**
 * Hook of the host application: adds its own entries to the information shown for a table in the
 * tree.
 */
public interface DbTableExtraTreeItemHandler {

    /**
     * @param info the entries already built; new ones are appended to it
     * @param tableName the qualified table name, "schema.table"
     */
    void addExtraTreeItems(List<TreeInfo> info, String tableName);

}
