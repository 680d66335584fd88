/*
 * Feeds error texts to UwsErrorMessageParser, either directly through parseTapErrorMessage or with
 * a job title through handle, and checks the pattern id chosen and the resulting title and HTML
 * body. Both helpers use the input text as the assertion message, so a failure shows which text
 * picked the wrong pattern. Expected bodies escape quotes as &quot; and mark the reported span
 * with hl.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.errors.UwsErrorMsgExtTapPatternIdNotFound;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.errors.UwsErrorMsgExtTapPatternTapExecSyntax;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobParameter;

/**
 * Server error texts (HTML, VOTable, job error summaries) mapped to the pattern that explains them,
 * with the offending part highlighted at its reported position.
 */
public class UwsErrorMessageParserTest {
	/**
	 * The markup the parser wraps around the highlighted part of a query or name.
	 */
	private static String hl(String s) {
		return "<b><font color=\"800c0c\">" + s + "</font></b>";
	}

	private static UwsErrorMsgItem parse(String text, int id) {
		UwsErrorMsgItem e = UwsErrorMessageParser.parseTapErrorMessage(text);
		assertEquals(text, id, e.getId());
		return e;
	}

	private static UwsErrorMsgItem handle(String text, TapJob job, int id) {
		// The first array entry is the title, which external TAP jobs get replaced.
		UwsErrorMsgItem e = UwsErrorMessageParser.handle(new String[] {"JOB " + job.getId() + " ERROR", text}, job);
		assertEquals(text, id, e.getId());
		return e;
	}

	@Test
	public void serverResponsesPickTheirPattern() {
		UwsErrorMsgItem e = parse("<html><h1>TAP error</h1><h2>Details</h2><ul><li><b>Message: </b>Cannot parse query"
				+ " \"SELECT a,\nbar FROM t\" for job 17: 2 unresolved identifiers: bar [l.2 c.1 - l.2 c.4], a [l.1 c.8 - l.1 c.9]"
				+ "</li></ul></html>", 20);
		assertArrayEquals(new String[] {"TAP error", "<h2>Identifier(s) not found</h2><br/>\na, bar<br/><br/>"
				+ "<h2>Query:</h2><br/>\n&quot;SELECT " + hl("a") + ",\n" + hl("bar") + " FROM t&quot;"}, e.getData());
		// lines are counted in characters, also after a non-ASCII one
		e = parse("Cannot parse query \"SELECT '\u00e9',\nbar FROM t\" for job 17:"
				+ " 1 unresolved identifiers: bar [l.2 c.1 - l.2 c.4]", 20);
		assertTrue(e.getData()[1], e.getData()[1].endsWith(",\n" + hl("bar") + " FROM t&quot;"));
		// The [*] marker in the statement is itself what gets highlighted.
		e = parse("<VOTABLE><RESOURCE type=\"results\"><INFO name=\"QUERY_STATUS\" value=\"ERROR\">"
				+ "Syntax error in SQL statement \"SELECT * FROM[*] \"</INFO></RESOURCE></VOTABLE>", 70);
		assertArrayEquals(new String[] {"Error",
				"<h2>Syntax error</h2><br/>\nSyntax error in SQL statement &quot;SELECT * FROM" + hl("[*]") + " &quot;"}, e.getData());
		assertTrue(parse("<h1>Error</h1><p>Column \"FOO\" not found; SQL statement: SELECT foo</p>", 60).getData()[1]
				.contains(hl("FOO")));
		assertTrue(parse("Table \"user_x.t1\" already exists", 40).getData()[1].contains(hl("user_x.t1")));
		assertArrayEquals(new String[] {"Upload failed", "File too big"},
				parse("<h1 class=\"error-table\">Upload failed</h1><h2>Description</h2><br/>File too big", 80).getData());
		// Text that no pattern knows gets id 1000 and no title, and an empty text gets the title
		// Error and the body Unknown.
		assertArrayEquals(new String[] {null, "Service unavailable"}, parse("Service unavailable", 1000).getData());
		assertArrayEquals(new String[] {"Error", "Unknown"}, parse("", 1000).getData());
	}

	@Test
	public void jobErrorSummariesPickTheirPattern() {
		TapJob job = new TapJob("18");
		// In "SELECT * FORM t" the word FORM runs from column 10 to 14, the end being the first
		// column after it.
		assertEquals("<h2>Syntax error</h2><br/>\nEncountered &quot;FORM&quot; [l.1 c.10 - l.1 c.14]<br/><br/><h2>Query:</h2><br/>\n"
				+ "&quot;SELECT * " + hl("FORM") + " t&quot;", handle("Cannot parse query \"SELECT * FORM t\" for job 18:"
				+ " Encountered \"FORM\" [l.1 c.10 - l.1 c.14]", job, 30).getData()[1]);
		assertTrue(handle("Cross-match output table already exists: user_x.xm1", job, 50).getData()[1].contains(hl("user_x.xm1")));
		assertTrue(handle("RA/Dec columns not found in table: user_x.t2\nat db", job, 90).getData()[1].contains(hl("user_x.t2")));
		// as the job list shows an error: without its stack trace
		String text = UwsErrorMessageParser.fixErrorMessageLength("Cannot drop \"t1\" because \"v1\" depends on it\nStack trace: x", true);
		// With the stack trace cut off, the reference pattern adds its advice after the message.
		assertEquals("<h2>Item still referenced</h2><br/>\nCannot drop \"t1\" because \"v1\" depends on it\n"
				+ "<br/><br/>Remove the dependent objects first, or force the removal.", handle(text, job, 10).getData()[1]);
	}

	@Test
	public void externalTapJobsGetTheirOwnPatterns() {
		// as TapGuiSearchPresenter registers them
		UwsErrorMessageParser.addHandler(new UwsErrorMsgExtTapPatternTapExecSyntax(), 0);
		UwsErrorMessageParser.addHandler(new UwsErrorMsgExtTapPatternIdNotFound(), 0);
		TapJob ext = new TapJob("5");
		JobParameter request = new JobParameter();
		request.setId("request");
		request.setStringRepresentation("EXTERNAL_TAP");
		ext.setParameters(Collections.singletonList(request));
		String syntax = "Syntax error in SQL statement \"SELEC[*] 1\"";

		assertEquals("Ext TAP JOB 5 ERROR", handle(syntax, ext, 70).getData()[0]);
		assertEquals("Ext TAP JOB 5 ERROR", handle("Cannot parse query \"SELECT x FROM t\" for job 5:"
				+ " 1 unresolved identifiers: x [l.1 c.8 - l.1 c.9]", ext, 20).getData()[0]);
		assertEquals("JOB 6 ERROR", handle(syntax, new TapJob("6"), 70).getData()[0]);
	}
}
