/*
 * Parses a TAP JSON text with two rows through the handler from JsonParserHandlerFactory and reads
 * the cells back by column name and by index, covering mixed-case metadata keys, unknown columns
 * and null cells.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.parser.json;

import java.util.List;

import com.google.gwt.junit.client.GWTTestCase;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data.DataRow;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data.DataTable;

/**
 * TAP JSON (the coord_sys table TapGuiSearchPresenter loads) read into a DataTable whose rows are
 * read by column name.
 */
public class DefaultJsonParserHandlerTest extends GWTTestCase {
	public String getModuleName() { return "esac.archive.absi.modules.cl.vo.gwt.testmodules.Stateless"; }

	public void testCoordSysRowsByColumnName() {
		String json = "{\"metadata\":[{\"name\":\"id\",\"datatype\":\"char\",\"arraysize\":\"*\"},"
				+ "{\"NAME\":\"epoch\",\"DATATYPE\":\"char\"},{\"name\":\"equinox\"},{\"name\":\"system\"}],"
				+ "\"data\":[[\"ICRS_J2016\",\"J2016.0\",\"J2000\",\"ICRS\"],[\"FK5_X\",\"null\",null,\"FK5\"]]}";
		DataTable table = JsonParserHandlerFactory.getHandler().parseVoResults(json);
		List<DataRow> rows = table.getRows();

		assertEquals(2, rows.size());
		DataRow row = rows.get(0);
		assertEquals("ICRS_J2016", row.get("id"));
		// EPOCH finds the column declared as "NAME":"epoch", so names match without regard to
		// case.
		assertEquals("J2016.0", row.get("EPOCH"));
		assertEquals("J2000", row.get("equinox"));
		assertEquals("ICRS", row.get(3));
		assertNull(row.get("no_such_column"));
		// The quoted "null" and the bare JSON null both read back as Java null.
		assertNull(rows.get(1).get("epoch"));
		assertNull(rows.get(1).get("equinox"));
		assertEquals("FK5", rows.get(1).get("system"));
	}
}
