/*
 * Plain holder for one column's metadata. Only name, datatype and arraysize can be read back here,
 * and DataColumnUtils reads the last two to choose a literal type.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data;

/**
 * The metadata of one VO result column.
 */
public class JavaDataColumn {

    private String id;
    private String name;
    private String ucd;
    private String utype;
    private String dataType;
    /**
     * Kept as text because DataColumnUtils compares it with "1" and treats any other non-empty
     * value, such as "*" or "3", as an array.
     */
    private String arraySize;
    /**
     * Only stored through its setter; nothing in this class derives it from dataType.
     */
    private DataColumnUtils.LiteralType literalType;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUcd(String ucd) {
        this.ucd = ucd;
    }

    public void setUtype(String utype) {
        this.utype = utype;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getArraySize() {
        return arraySize;
    }

    public void setArraySize(String arraySize) {
        this.arraySize = arraySize;
    }

    public void setLiteralType(DataColumnUtils.LiteralType literalType) {
        this.literalType = literalType;
    }

}
