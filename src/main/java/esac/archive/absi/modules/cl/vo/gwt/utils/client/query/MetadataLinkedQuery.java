/*
 * Builds ADQL that, once an inner MetadataQuery is set, wraps that query in two nested subqueries
 * and applies this query's selected attributes and WHERE text at the outer level. With no inner
 * query set, it returns the parent's ADQL.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.query;

/**
 * Modify the adql to obtain the metadata
 */
public class MetadataLinkedQuery extends MetadataQuery implements Query {

    private MetadataQuery innerQuery;

    public MetadataLinkedQuery(String table) {
        super(table);
    }

    public void setInnerQuery(MetadataQuery innerQuery) {
        this.innerQuery = innerQuery;
    }

    @Override
    public String getAdql() {
        if (innerQuery == null) {
            return super.getAdql();
        }

        String innerAdqlQuery = innerQuery.getAdql("\n\t\t");

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        createSelectedAttributes(sb);

        sb.append("\nFROM (\n");
        sb.append("\tSELECT * FROM (\n\t\t");
        sb.append(innerAdqlQuery);
        // The result has the shape SELECT attrs FROM ( SELECT * FROM ( inner offset 0 ) AS
        // subquery1 where ) AS subquery2.
        sb.append("\n\t\toffset 0\n\t) AS subquery1\n");

        String where = getWhere();
        // A null WHERE is left out, and the outer subquery then takes every row of subquery1.
        if (where != null) {
            sb.append(where);
        }

        sb.append(") AS subquery2");

        return sb.toString();
    }

}
