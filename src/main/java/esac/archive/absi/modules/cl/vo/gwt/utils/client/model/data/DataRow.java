package esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data;

/**
 * One row of a VO result; cells are strings reached by index or by column name.
 */
public interface DataRow {

    DataColumns getDataColumns();

    void set(int index, String value);

    void set(String name, String value);

    String get(int index);

    String get(String name);

    void add(String value);

}
