package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.google.gwt.http.client.URL;
import com.google.gwt.junit.client.GWTTestCase;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.edit.EditTableUpdate;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.edit.TableUpdateColumn;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants.OutputFormat;

/**
 * The TAP requests: sync and async queries, results, tables and user-table uploads.
 */
public class TapURLBuilderTest extends GWTTestCase
{
	private static final String CTX = "http://h/ctx/";

	public String getModuleName() { return "esac.archive.absi.modules.cl.vo.gwt.TapGui"; }

	/** The parameters of a URL, whose order is not fixed. */
	private static Map<String, String> params(String url, String base)
	{
		assertTrue(url, url.startsWith(base + "?"));
		Map<String, String> map = new HashMap<String, String>();
		for (String p : url.substring(base.length() + 1).split("&")) {
			int i = p.indexOf('=');
			assertNull(p, map.put(p.substring(0, i), p.substring(i + 1)));
		}
		return map;
	}

	public void testSyncQuery()
	{
		String q = URL.encodeQueryString("SELECT TOP 5 * FROM cat.src WHERE mag<=5");
		Map<String, String> p = params(TapURLBuilder.buildGetSimpleResults(CTX, q, "2.1 beta", true), CTX + "tap/sync");
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("TAPCLIENT", "web-2.1+beta");
		expected.put("REQUEST", "doQuery");
		expected.put("LANG", "ADQL");
		expected.put("FORMAT", "json");
		expected.put("AVOID_CONTENT_ENCODING", "true");
		expected.put("QUERY", "SELECT+TOP+5+*+FROM+cat.src+WHERE+mag%3C%3D5");
		assertEquals(expected, p);

		p = params(TapURLBuilder.buildGetSimpleResults(CTX, null, "2", "votable", false), CTX + "tap/sync");
		assertEquals("votable", p.get("FORMAT"));
		assertFalse(p.containsKey("QUERY") || p.containsKey("AVOID_CONTENT_ENCODING"));
	}

	public void testAsyncQueriesAndResults()
	{
		assertEquals("jobname=j1&jobdescription=d&REQUEST=doQuery&LANG=ADQL&TAPCLIENT=web-2.1&FORMAT=votable"
				+ "&PHASE=RUN&QUERY=SELECT+a+FROM+t+WHERE+b%3D'x+y'",
				TapURLBuilder.buildCreateAsyncQueryData("j1", "d", "SELECT a FROM t WHERE b='x y'", OutputFormat.votable, "2.1", " "));
		assertEquals("jobname=j2&jobdescription=&REQUEST=external_tap&LANG=ADQL&TAPCLIENT=web-2.1&FORMAT=csv"
				+ "&PHASE=RUN&QUERY=SELECT+1&ext_tap_url=http%3A%2F%2Fext%2Ftap%3Fx%3D1",
				TapURLBuilder.buildCreateAsyncQueryData("j2", "", "SELECT 1", OutputFormat.csv, "2.1", "http://ext/tap?x=1"));
		assertEquals(CTX + "tap/async?jobtype=XMATCH&jobname=xm1&TAPCLIENT=web-2.1&REQUEST=doQuery&LANG=ADQL"
				+ "&FORMAT=json&PHASE=RUN&QUERY=SELECT+crossmatch_positional('cat'%2C'src'%2C'user_a'%2C't'%2C5%2C'xm1')+FROM+dual",
				TapURLBuilder.buildAsyncXMatchRequestSimple(CTX, "xm1", "cat.src", "user_a.t", "5", "user_a", "2.1"));
		assertEquals(CTX + "Transform?JOBID=J+1&RESULTID=result&RESULTS_OFFSET=40&PAGESIZE=20&ALL_STRINGS=true",
				TapURLBuilder.buildGetTranslationToJson(CTX, "J 1", 40, 20));
	}

	public void testTablesAndUploads()
	{
		assertEquals(CTX + "tap/tables?tables=cat.src&share_accessible=true", TapURLBuilder.getTapTableRequest(CTX, "cat.src"));
		assertEquals(CTX + "tap/tables?tables=a.b,c.d", TapURLBuilder.getTapTablesRequest(CTX, new String[] {"a.b", "c.d"}));
		assertEquals(CTX + "Upload?", TapURLBuilder.buildUploadUserTableURL(CTX));
		assertEquals("TABLE_NAME=user_a.my+t%26b&DELETE=TRUE&FORCE_REMOVAL=TRUE",
				TapURLBuilder.buildRemoveUserTableRequestData("user_a.my t&b", true));

		assertEquals(CTX + "TableTool?ACTION=edit", TapURLBuilder.buildEditTableRequest(CTX));
		EditTableUpdate t = new EditTableUpdate("user_a.t");
		t.addColumn(new TableUpdateColumn("ra", "pos.eq.ra", "", true, "ra"));
		t.addColumn(new TableUpdateColumn("dec", "pos.eq.dec", "u", false, "dec"));
		assertEquals("TASKID=9&NUMTABLES=1&TABLE0=user_a.t&TABLE0_NUMCOLS=2"
				+ "&TABLE0_COL0=ra&TABLE0_COL0_UCD=pos.eq.ra&TABLE0_COL0_UTYPE=&TABLE0_COL0_INDEXED=true&TABLE0_COL0_FLAGS=ra"
				+ "&TABLE0_COL1=dec&TABLE0_COL1_UCD=pos.eq.dec&TABLE0_COL1_UTYPE=u&TABLE0_COL1_INDEXED=false&TABLE0_COL1_FLAGS=dec",
				TapURLBuilder.buildEditTableRequestData("9", Arrays.asList(t)));
	}
}
