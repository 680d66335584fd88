package esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data;

/**
 * Maps VOTable datatypes to the kind of literal a column holds.
 */
public class DataColumnUtils {

    public enum LiteralType {
        STRING, BOOLEAN, INTEGER, FLOAT
    }

    private DataColumnUtils() {
        // empty
    }

    /**
     * char and unicodeChar, numeric arrays (any arraysize but "1"), unknown and missing datatypes
     * are strings.
     */
    public static LiteralType getLiteralTypeFromDataType(JavaDataColumn column) {
        String dataType = column.getDataType();
        if (dataType == null) {
            return LiteralType.STRING;
        }
        String arraySize = column.getArraySize();
        if (arraySize != null && !arraySize.isEmpty() && !"1".equals(arraySize)) {
            return LiteralType.STRING;
        }
        if ("boolean".equals(dataType)) {
            return LiteralType.BOOLEAN;
        }
        if ("unsignedByte".equals(dataType) || "short".equals(dataType) || "int".equals(dataType)
                || "long".equals(dataType)) {
            return LiteralType.INTEGER;
        }
        if ("float".equals(dataType) || "double".equals(dataType)) {
            return LiteralType.FLOAT;
        }
        return LiteralType.STRING;
    }
}
