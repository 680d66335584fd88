/*
 * Turns JSON text holding VO query results into a DataTable. The root must be a JSON object with a
 * "metadata" array of column descriptions and a "data" array of rows, where each row is an array
 * of cell values. Columns are read first so that every row can share the table's column set, and
 * then each row is built cell by cell in array order. Cell and attribute values are kept only when
 * they are JSON strings.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.parser.json;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data.DataColumnUtils;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data.DataColumns;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data.DataTable;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data.JavaDataColumn;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data.JavaDataRow;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user.UserDetails;

/**
 * @see JsonParserHandler
 */
public class DefaultJsonParserHandler implements JsonParserHandler {

    @Override
    public void initialize() {
    }

    @Override
    public DataTable parseVoResults(String json) {
        // Create a new DataTable object
        DataTable dataTable = new DataTable();
        // parseStrict accepts only standard JSON. isObject yields null when the root is an array
        // or a primitive.
        JSONObject root = parseJson(json);

        // Parse and add column metadata
        parseVoMetadata(root, dataTable);

        // Parse and add row data
        parseVoData(root, dataTable);

        return dataTable;
    }

    @Override
    public UserDetails getUserDetails(String json){
        // Always returns null; the JSON is not read.
        return null;
    }

    // --------------------------------- PRIVATE FUNCTIONS -------------------------------------

    private void parseVoMetadata(JSONObject root, DataTable dataTable) {
        // Parse and add column metadata.
        JSONArray metadataList = root.get("metadata").isArray();
        int size = metadataList.size();
        for (int i = 0; i < size; i++) {
            JSONValue node = metadataList.get(i);
            // Columns are appended in the order of the metadata array, so column positions line up
            // with cell positions in each data row.
            JavaDataColumn dataColumn = createVoDataColumn(node);

            dataTable.addColumn(dataColumn);
        }
    }

    private JavaDataColumn createVoDataColumn(JSONValue node) {
        JavaDataColumn dataColumn = new JavaDataColumn();

        // isObject gives null when the entry is not an object. getAttributeIgnoreCase then returns
        // null for every attribute, which leaves the column empty.
        JSONObject object = node.isObject();
        dataColumn.setId(getAttributeIgnoreCase(object, "id"));
        dataColumn.setName(getAttributeIgnoreCase(object,"name"));
        dataColumn.setUcd(getAttributeIgnoreCase(object,"ucd"));
        dataColumn.setUtype(getAttributeIgnoreCase(object,"utype"));
        dataColumn.setDataType(getAttributeIgnoreCase(object,"datatype"));
        dataColumn.setArraySize(getAttributeIgnoreCase(object, "arraysize"));

        // This must come after the setters above, because the literal type is derived from the
        // data type and array size already stored on the column.
        dataColumn.setLiteralType(DataColumnUtils.getLiteralTypeFromDataType(dataColumn));

        return dataColumn;
    }

    private void parseVoData(JSONObject root, DataTable dataTable) {
        // Parse and add row data
        JSONArray dataItemList = root.get("data").isArray();
        int size = dataItemList.size();
        // The column set is fetched once, after all columns are added, and handed to every row, so
        // name lookups on rows use the full column set.
        DataColumns dataColumns = dataTable.getDataColumns();
        for (int i = 0; i < size; i++) {
            JSONValue node = dataItemList.get(i);
            // The loop counter becomes the row index, so rows are numbered from zero in the order
            // of the data array.
            JavaDataRow row = createVoDataRow(node, dataColumns, i);
            dataTable.addRow(row);
        }
    }

    private JavaDataRow createVoDataRow(JSONValue node, DataColumns dataColumns, int index) {
        JavaDataRow dataRow = new JavaDataRow(dataColumns, index);
        JSONArray items = node.isArray();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            // Each cell is appended, so a row holds as many values as its JSON array, whether or
            // not that matches the column count.
            String value = getValue(items.get(i));
            dataRow.add(value);
        }
        return dataRow;
    }

    private String getAttributeIgnoreCase(JSONObject object, String attrId) {
        if (object == null) {
            return null;
        }

        // Only two spellings are tried: the key as given and its all-upper-case form. So "name"
        // also matches "NAME" but not "Name".
        if (object.containsKey(attrId)) {
            return getValue(object.get(attrId));
        }

        // Fall back to the upper-case key
        if (object.containsKey(attrId.toUpperCase())) {
            return getValue(object.get(attrId.toUpperCase()));
        }

        return null;
    }

    private String getValue(JSONValue jsonValue) {
        String value = null;
        // Numbers, booleans and JSON null are not strings, so they come back as null. A string
        // equal to "null" in any case, such as "NULL", also becomes null.
        JSONString jsonString = jsonValue.isString();
        if (jsonString != null) {
            value = "null".equalsIgnoreCase(jsonString.stringValue()) ? null : jsonString.stringValue();
        }
        return value;
    }

    private JSONObject parseJson(String json) {
        JSONValue value = JSONParser.parseStrict(json);
        return value.isObject();
    }

}
