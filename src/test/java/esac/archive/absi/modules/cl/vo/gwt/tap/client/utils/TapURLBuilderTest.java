/*
 * Checks the exact URLs and form bodies built by TapURLBuilder for TAP queries, job results and
 * tables. Sync URLs are compared as sorted parameter lists because their order may vary; the other
 * requests are compared as whole strings, so their parameter order is fixed.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils;

import java.util.Arrays;

import com.google.gwt.http.client.URL;
import com.google.gwt.junit.client.GWTTestCase;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants.OutputFormat;

/**
 * The TAP requests: sync and async queries, results, tables and user-table removal.
 */
public class TapURLBuilderTest extends GWTTestCase {
	/**
	 * Ends with a slash because the builders append paths such as "tap/sync?" directly.
	 */
	private static final String CTX = "http://h/ctx/";

	public String getModuleName() { return "esac.archive.absi.modules.cl.vo.gwt.testmodules.Stateless"; }

	/** The parameters of a sync URL, sorted, as their order is not fixed. */
	private static String params(String url) {
		assertTrue(url, url.startsWith(CTX + "tap/sync?"));
		// 9 is the length of "tap/sync?"; with the 13-character CTX the parameters start at index
		// 22.
		String[] p = url.substring(CTX.length() + 9).split("&");
		Arrays.sort(p);
		return Arrays.toString(p);
	}

	public void testSyncQuery() {
		// Spaces become '+', '<' becomes %3C and '=' becomes %3D, as the expected QUERY shows.
		String q = URL.encodeQueryString("SELECT TOP 5 * FROM cat.src WHERE mag<=5");
		assertEquals("[AVOID_CONTENT_ENCODING=true, FORMAT=json, LANG=ADQL, QUERY=SELECT+TOP+5+*+FROM+cat.src+WHERE+mag%3C%3D5,"
				+ " REQUEST=doQuery, TAPCLIENT=web-2.1+beta]", params(TapURLBuilder.buildGetSimpleResults(CTX, q, "2.1 beta", true)));
		// With a null query there is no QUERY parameter, and false leaves out
		// AVOID_CONTENT_ENCODING while the given format replaces json.
		assertEquals("[FORMAT=votable, LANG=ADQL, REQUEST=doQuery, TAPCLIENT=web-2]",
				params(TapURLBuilder.buildGetSimpleResults(CTX, null, "2", "votable", false)));
	}

	public void testAsyncQueriesAndResults() {
		// The job name and description are encoded ('&' to %26, '+' to %2B), and a blank external
		// URL gives REQUEST=doQuery with no ext_tap_url.
		assertEquals("jobname=j+1%26x&jobdescription=d%2B&REQUEST=doQuery&LANG=ADQL&TAPCLIENT=web-2.1&FORMAT=votable"
				+ "&PHASE=RUN&QUERY=SELECT+a+FROM+t+WHERE+b%3D'x+y'",
				TapURLBuilder.buildCreateAsyncQueryData("j 1&x", "d+", "SELECT a FROM t WHERE b='x y'", OutputFormat.votable, "2.1", " "));
		assertEquals("jobname=j2&jobdescription=&REQUEST=external_tap&LANG=ADQL&TAPCLIENT=web-2.1&FORMAT=csv"
				+ "&PHASE=RUN&QUERY=SELECT+1&ext_tap_url=http%3A%2F%2Fext%2Ftap%3Fx%3D1",
				TapURLBuilder.buildCreateAsyncQueryData("j2", "", "SELECT 1", OutputFormat.csv, "2.1", "http://ext/tap?x=1"));
		// Each "schema.table" argument is split into quoted schema and table names, and the commas
		// of the function call are encoded as %2C.
		assertEquals(CTX + "tap/async?jobtype=XMATCH&jobname=xm1&TAPCLIENT=web-2.1&REQUEST=doQuery&LANG=ADQL"
				+ "&FORMAT=json&PHASE=RUN&QUERY=SELECT+crossmatch_positional('cat'%2C'src'%2C'user_a'%2C't'%2C5%2C'xm1')+FROM+dual",
				TapURLBuilder.buildAsyncXMatchRequestSimple(CTX, "xm1", "cat.src", "user_a.t", "5", "user_a", "2.1"));
		assertEquals(CTX + "Transform?JOBID=J+1&RESULTID=result&RESULTS_OFFSET=40&PAGESIZE=20&ALL_STRINGS=true",
				TapURLBuilder.buildGetTranslationToJson(CTX, "J 1", 40, 20));
	}

	public void testTablesAndTableRemoval() {
		assertEquals(CTX + "tap/tables?tables=cat.src&share_accessible=true", TapURLBuilder.getTapTableRequest(CTX, "cat.src"));
		// The table name is encoded and true adds FORCE_REMOVAL=TRUE after DELETE=TRUE.
		assertEquals("TABLE_NAME=user_a.my+t%26b&DELETE=TRUE&FORCE_REMOVAL=TRUE",
				TapURLBuilder.buildRemoveUserTableRequestData("user_a.my t&b", true));
	}
}
