/*
 * Parses a TAP tables XML document into schema, table and column model objects, then groups the
 * schemas for a tree display. getTableSchemas parses the text and passes all "schema" elements to
 * parseSchemas. That method walks each one through parseSchemaNode, parseTableNode and
 * parseColumnNode in nesting order; each level first reads extended attributes prefixed with
 * EXTENDED_NAMESPACE, then its child elements. The schemas are then filed into a LinkedHashMap
 * keyed by hierarchy string, and ungrouped schemas go in sorted categories under "__root__". The
 * handler objects passed in are only handed to the constructors of each created table and column.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.xml;

import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTableExtraTreeItemHandler;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.xml.XmlDbColumn;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.xml.XmlDbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.xml.XmlDbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.TapExternalLinkInfo;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.TapTablesParserHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.xml.UtilsXmlParserHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TapTablesXmlParserHandler implements TapTablesParserHandler {

    /**
     * Joined with ":" to form literal attribute names such as "esatapplus:size". getNamedItem
     * matches that exact qualified name, so the prefix in the document must be spelled this way.
     */
    public static final String EXTENDED_NAMESPACE = "esatapplus";

    /**
     * Nothing to prepare, because the parser keeps no state between calls.
     */
    public void initialize() {
    }

    /**
     * Keys are hierarchy strings in order of first appearance, followed by "__root__". Every
     * schema except tap_schema appears in exactly one list.
     */
    public Map<String, List<DbSchema>> getTableSchemas(String xml, boolean addUserSchema, boolean addAccessibleSharedItems, DbTableExtraTreeItemHandler extraTreeInfoForTables, TapExternalLinkInfo tapExternalInfo, TableRestrictionsHandler tableRestrictionsHandler) {
        Document dom = XMLParser.parse(xml);
        NodeList schemaNodes = dom.getElementsByTagName("schema");
        List<DbSchema> schemas = parseSchemas(schemaNodes, extraTreeInfoForTables, tapExternalInfo, tableRestrictionsHandler);

        String userSchemaName = TapUtils.getUserSchema();
        List<DbSchema> userSchema = new ArrayList<DbSchema>();
        List<DbSchema> sharedSchemas = new ArrayList<DbSchema>();
        List<DbSchema> publicSchemas = new ArrayList<DbSchema>();
        List<DbSchema> otherSchemas = new ArrayList<DbSchema>();

        Map<String, List<DbSchema>> allSchemas = new LinkedHashMap<String, List<DbSchema>>();
        List<DbSchema> rootSchemas = new ArrayList<DbSchema>();

        // A schema with no usable title falls back to its name, so later code and the tree always
        // have some text to show.
        for (DbSchema schema : schemas) {
            String schemaName = schema.getName();
            if ((schema.getTitle() == null) || (schema.getTitle().trim().isEmpty())) {
                schema.setTitle(schemaName);
            }

            //ignore tap_schema
            if (schemaName.equalsIgnoreCase("tap_schema")) {
                continue;
            }
            String hierarchy = schema.getHierarchy();
            // Grouped schemas are kept in document order without sorting. They also skip the user,
            // shared and public classification below, including its title rewrites.
            if ((hierarchy != null) && (!hierarchy.isEmpty())) {
                List<DbSchema> scList = allSchemas.get(hierarchy);
                if (scList == null) {
                    scList = new ArrayList<DbSchema>();
                    allSchemas.put(hierarchy, scList);
                }
                scList.add(schema);
            } else {
                // Matching ignores case, so a schema named "USER_ABC" counts as the user's own
                // when getUserSchema returns "user_abc". If getUserSchema returns null, no schema
                // matches here.
                if (schemaName.equalsIgnoreCase(userSchemaName)) {
                    schema.setTitle("User tables");
                    userSchema.add(schema);
                } else if (schemaName.startsWith("user_")) {
                    schema.setTitle("Shared to me (from " + TapUtils.getUserFromUserSchema(schema.getName()) + ")");
                    sharedSchemas.add(schema);
                } else if (schema.isPublic()) {
                    if (schemaName.equals("public")) {
                        schema.setTitle("Other");
                    }
                    publicSchemas.add(schema);
                } else {
                    otherSchemas.add(schema);
                }
            }
        }
        // The list is registered before it is filled. This works because the map stores this same
        // list object, which the addAll calls below then populate.
        allSchemas.put("__root__", rootSchemas);
        // Each category is sorted by DbSchema's natural ordering before the categories are
        // concatenated.
        Collections.sort(userSchema);
        Collections.sort(sharedSchemas);
        Collections.sort(publicSchemas);
        Collections.sort(otherSchemas);
        // Root order is public, then other non-public, then the user's own, then shared schemas.
        rootSchemas.addAll(publicSchemas);
        rootSchemas.addAll(otherSchemas);
        rootSchemas.addAll(userSchema);
        rootSchemas.addAll(sharedSchemas);

        return allSchemas;
    }

    private List<DbSchema> parseSchemas(NodeList schemaNodes, DbTableExtraTreeItemHandler extraTreeInfoForTables, TapExternalLinkInfo tapExternalInfo, TableRestrictionsHandler tableRestrictionsHandler) {
        List<DbSchema> schemas = new ArrayList<DbSchema>();

        int length = schemaNodes.getLength();
        for (int s = 0; s < length; s++) {
            DbSchema sch = parseSchemaNode(schemaNodes.item(s), extraTreeInfoForTables, tapExternalInfo, tableRestrictionsHandler);
            schemas.add(sch);
        }

        return schemas;
    }

    /**
     * Attributes are read before children. A missing "public" or "title" attribute leaves the
     * XmlDbSchema default, and an empty title is later replaced by the name in getTableSchemas.
     */
    private DbSchema parseSchemaNode(Node node, DbTableExtraTreeItemHandler extraTreeInfoForTables, TapExternalLinkInfo tapExternalInfo, TableRestrictionsHandler tableRestrictionsHandler) {
        XmlDbSchema schema = new XmlDbSchema("", "");
        NodeList children = node.getChildNodes();
        Node publicNode = node.getAttributes().getNamedItem(EXTENDED_NAMESPACE + ":public");
        if (publicNode != null) {
            schema.setPublic(Boolean.parseBoolean(publicNode.getNodeValue()));
        }
        Node title = node.getAttributes().getNamedItem(EXTENDED_NAMESPACE + ":title");
        if (title != null) {
            schema.setTitle(title.getNodeValue());
        }

        // Children not named name, description or table, including whitespace text nodes, are
        // ignored. If an element repeats, the last one wins.
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            String nodeName = n.getNodeName();
            if (nodeName.equalsIgnoreCase("name")) {
                schema.setName(UtilsXmlParserHandler.parseTextNode(n));
            } else if (nodeName.equalsIgnoreCase("description")) {
                schema.setDescription(UtilsXmlParserHandler.parseTextNode(n));
            } else if (nodeName.equalsIgnoreCase("table")) {
                // Each table holds a reference to this same schema object. A "name" element that
                // appears after the tables is therefore still visible through table.getSchema().
                DbTable table = parseTableNode(schema, n, extraTreeInfoForTables, tapExternalInfo, tableRestrictionsHandler);
                schema.addTable(table);
            }
        }
        return schema;
    }

    private DbTable parseTableNode(DbSchema schema, Node node, DbTableExtraTreeItemHandler extraTreeInfoForTables, TapExternalLinkInfo tapExternalInfo, TableRestrictionsHandler tableRestrictionsHandler) {
        XmlDbTable table = new XmlDbTable(extraTreeInfoForTables, tableRestrictionsHandler);
        table.setSchema(schema);
        NodeList children = node.getChildNodes();
        // The size is stored as the raw attribute string, with no numeric check.
        Node sizeNode = node.getAttributes().getNamedItem(EXTENDED_NAMESPACE + ":size");
        if (sizeNode != null) {
            if (sizeNode.getNodeValue() != null)
                table.setSize(sizeNode.getNodeValue());
        }

        Node hierarchyNode = node.getAttributes().getNamedItem(EXTENDED_NAMESPACE + ":hierarchy");
        if (hierarchyNode != null) {
            if (hierarchyNode.getNodeValue() != null)
                table.setHierarchy(hierarchyNode.getNodeValue());
        }

        // A non-numeric flags value such as "abc" becomes 0, while "12" becomes 12. A missing
        // attribute leaves the table's default untouched.
        Node flagsNode = node.getAttributes().getNamedItem(EXTENDED_NAMESPACE + ":flags");
        if (flagsNode != null) {
            String flagsNodeValue = flagsNode.getNodeValue();
            if (flagsNodeValue != null) {
                try {
                    table.setFlags(Integer.parseInt(flagsNodeValue));
                } catch (NumberFormatException nfe) {
                    table.setFlags(0);
                }
            }
        }

        // Unlike columns, table children are read even when empty, so an empty description element
        // is passed to parseTextNode.
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            String nodeName = n.getNodeName();
            if (nodeName.equalsIgnoreCase("name")) {
                table.setName(UtilsXmlParserHandler.parseTextNode(n));
            } else if (nodeName.equalsIgnoreCase("description")) {
                table.setDesc(UtilsXmlParserHandler.parseTextNode(n));
            } else if (nodeName.equalsIgnoreCase("column")) {
                DbColumn column = parseColumnNode(n, table, tapExternalInfo);
                table.addColumn(column);
            }
        }
        return table;
    }

    private DbColumn parseColumnNode(Node node, DbTable table, TapExternalLinkInfo tapExternalInfo) {
        XmlDbColumn column = new XmlDbColumn(tapExternalInfo);
        column.setTable(table);
        // Same flags rule as for tables: unparsable text gives 0, and an absent attribute keeps
        // the default.
        Node flagsNode = node.getAttributes().getNamedItem(EXTENDED_NAMESPACE + ":flags");
        if (flagsNode != null) {
            String flagsNodeValue = flagsNode.getNodeValue();
            if (flagsNodeValue != null) {
                try {
                    column.setFlags(Integer.parseInt(flagsNodeValue));
                } catch (NumberFormatException nfe) {
                    column.setFlags(0);
                }
            }
        }
        // The ref text is stored as given.
        Node refNode = node.getAttributes().getNamedItem(EXTENDED_NAMESPACE + ":ref");
        if (refNode != null && refNode.getNodeValue() != null) {
            String refNodeValue = refNode.getNodeValue();
            column.setRef(refNodeValue);
        }
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            // Only elements that have a child node are read. An empty element such as an empty
            // unit leaves that field unset, and whitespace text nodes are skipped as well.
            if (n.getFirstChild() != null) {
                String nodeName = n.getNodeName();
                if (nodeName.equalsIgnoreCase("name")) {
                    column.setName(UtilsXmlParserHandler.parseTextNode(n));
                } else if (nodeName.equalsIgnoreCase("description")) {
                    column.setDesc(UtilsXmlParserHandler.parseTextNode(n));
                } else if (nodeName.equalsIgnoreCase("unit")) {
                    column.setUnit(UtilsXmlParserHandler.parseTextNode(n));
                } else if (nodeName.equalsIgnoreCase("utype")) {
                    column.setUtype(UtilsXmlParserHandler.parseTextNode(n));
                } else if (nodeName.equalsIgnoreCase("ucd")) {
                    column.setUcd(UtilsXmlParserHandler.parseTextNode(n));
                } else if (nodeName.equalsIgnoreCase("dataType")) {
                    column.setDataType(UtilsXmlParserHandler.parseTextNode(n));
                } else if (nodeName.equalsIgnoreCase("flag")) {
                    String text = UtilsXmlParserHandler.parseTextNode(n);
                    if (isIndexed(text)) {
                        column.setIndexed(true);
                    }
                    if (isPrincipal(text)) {
                        column.setPrincipal(true);
                    }
                }
            }
        }
        return column;
    }

    /**
     * This is a substring test, so any flag text containing "indexed" marks the column as indexed.
     */
    private boolean isIndexed(String nodeValue) {
        if (nodeValue == null)
            return false;
        return nodeValue.contains("indexed");
    }

    /**
     * Flag text containing "primary" is what sets the principal property.
     */
    private boolean isPrincipal(String nodeValue) {
        if (nodeValue == null)
            return false;
        return nodeValue.contains("primary");
    }
}
