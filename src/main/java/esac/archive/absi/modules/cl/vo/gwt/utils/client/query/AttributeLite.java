/*
 * Holds display settings for one attribute: its id and name, units, length, column name and width,
 * and its axis name and scale. Every setter returns the same object so that calls can be chained.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.query;

public class AttributeLite {

    private String name;
    private String attributeId;
    private String units;
    private int length;
    private int columnWidth;

    private String columnName;
    private String axisName;

    private boolean isAxisLogarithmic;

    /**
     * The other fields start unset: text fields are null, length and width are zero, and the axis
     * is not logarithmic.
     */
    public AttributeLite(String attributeId, String name) {
        this.attributeId = attributeId;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public AttributeLite setName(String name) {
        this.name = name;
        return this;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public AttributeLite setAttributeId(String attributeId) {
        this.attributeId = attributeId;
        return this;
    }

    public String getUnits() {
        return units;
    }

    public AttributeLite setUnits(String units) {
        this.units = units;
        return this;
    }

    public int getLength() {
        return length;
    }

    public AttributeLite setLength(int length) {
        this.length = length;
        return this;
    }

    public String getAxisName() {
        return axisName;
    }

    /**
     * Sets only the axis name; the attribute name given to the constructor is left unchanged.
     */
    public AttributeLite setAxisName(String name) {
        this.axisName = name;
        return this;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Sets only the column name, which is separate from both the attribute name and the axis name.
     */
    public AttributeLite setColumnName(String name) {
        this.columnName = name;
        return this;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public AttributeLite setColumnWidth(int width) {
        this.columnWidth = width;
        return this;
    }

    public boolean isAxisLogarithmic() {
        return isAxisLogarithmic;
    }

    public AttributeLite setAxisLogarithmic(boolean value) {
        this.isAxisLogarithmic = value;
        return this;
    }

    @Override
    public String toString() {
        // An id "ra" with the name "Right ascension" gives "ra (Right ascension)"; an unset name
        // prints as "null".
        return attributeId + " (" + name + ")";
    }

}
