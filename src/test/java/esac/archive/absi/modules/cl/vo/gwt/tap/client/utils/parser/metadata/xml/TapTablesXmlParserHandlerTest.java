/*
 * Checks three things: that TapTablesXmlParserHandler reads a VOSI tableset with esatapplus
 * attributes into schemas, tables and columns; that Utils.convertTapTableFlag turns flag names
 * into a bit mask; and that a new TableData answers every lookup with nothing. Each test builds
 * its own inputs, so they share no state.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.xml;

import java.util.List;
import java.util.Map;

import com.google.gwt.junit.client.GWTTestCase;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.Utils;

/**
 * The VOSI tables XML, with its esatapplus attributes, read into schemas, tables and columns.
 */
public class TapTablesXmlParserHandlerTest extends GWTTestCase {
	/**
	 * GWTTestCase needs the module whose client code the test is compiled and run in.
	 */
	public String getModuleName() {
		return "esac.archive.absi.modules.cl.vo.gwt.TapGui";
	}

	public void testSchemasTablesAndColumns() {
		// Only the first schema carries esatapplus:public; the assertions under "__root__" expect
		// just that schema, so tap_schema is not listed there.
		String xml = "<vosi:tableset xmlns:vosi='http://www.ivoa.net/xml/VOSITables/v1.0' xmlns:esatapplus='x'>"
				+ "<schema esatapplus:public='true'><name>cat</name><description>Catalogues</description>"
				+ "<table esatapplus:size='42'><name>cat.stars</name><description>Stars</description>"
				+ "<column><name>ra</name><unit>deg</unit><ucd>pos.eq.ra;meta.main</ucd><dataType>DOUBLE</dataType><flag>indexed</flag></column>"
				+ "</table></schema>"
				+ "<schema><name>tap_schema</name><table><name>tap_schema.tables</name></table></schema>"
				+ "</vosi:tableset>";
		Map<String, List<DbSchema>> schemas = new TapTablesXmlParserHandler().getTableSchemas(xml, false, false,
				null, null, null);
		List<DbSchema> root = schemas.get("__root__");
		assertEquals(1, root.size());
		assertEquals("cat", root.get(0).getName());
		DbTable table = root.get(0).getTables().iterator().next();
		assertEquals("cat.stars", table.getQualifiedName());
		// The size is kept as the attribute's text, so the test compares it with the string "42"
		// rather than a number.
		assertEquals("42", table.getSize());
		assertEquals("ra", table.getColumns().get(0).getName());
	}

	/** Column flags given by name, as getFlagIds writes them. */
	public void testFlagNames() {
		// The names are comma-separated, and the bits they name are combined with OR, so "ra,pk"
		// gives both flags set.
		assertEquals(Utils.TAP_COLUMN_TABLE_FLAG_RA | Utils.TAP_COLUMN_TABLE_FLAG_PK, Utils.convertTapTableFlag("ra,pk"));
	}

	/** Before a tree load has succeeded, lookups and completion find nothing. */
	public void testTableDataBeforeTreeLoad() {
		// The test queries the object at once, before any tree request it might start could come
		// back.
		TableData data = new TableData("http://h/ctx/", null, null, null);
		assertFalse(data.areTableColumnsLoaded("cat.stars"));
		assertNull(data.getTable("cat.stars"));
		assertNull(data.getKeyword("cat.stars.r"));
		assertTrue(data.getUserQualifiedTableNames("user_a").isEmpty());
	}
}
