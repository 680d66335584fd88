/*
 * Browser tests of the ADQL tab, built on JobTestBase's driver, waits and job helpers. The GUI is
 * opened once for the class, and each test first switches to the tab and clears the editor, so
 * text typed by an earlier test is gone. The tests type with name completion and submit jobs, open
 * the status icons' dialogs and check their text, and load query examples into the editor.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * The ADQL tab: a query typed with name completion runs as a job, a syntax error ends in ERROR
 * with its position highlighted, the query examples fill the editor, and the status icons open
 * the job's summary or error.
 */
public class AdqlJobsIT extends JobTestBase {
	@BeforeClass
	public static void open() throws Exception {
		start(null);
	}

	@Before
	public void adqlTab() {
		clickText("Advanced (ADQL)");
		visible(By.cssSelector("textarea")).clear();
	}

	private static WebElement editor() {
		return visible(By.cssSelector("textarea"));
	}

	/** Ctrl+Space at the end of the editor and the first name offered taken with Enter. */
	private static void complete(String expected) {
		// END puts the caret after the partial word, so completion works on that word.
		editor().sendKeys(Keys.END, Keys.chord(Keys.CONTROL, Keys.SPACE));
		WebElement list = visible(By.cssSelector("[id$=EsavoAdqlEditor-ListBox-completion]"));
		// The completion list fills asynchronously, so the test waits for the wanted name before
		// selecting it.
		wait.until(d -> list.getText().contains(expected));
		// Enter replaces the partial word with the chosen name, turning "desig" into "designation"
		// as asserted below.
		new org.openqa.selenium.support.ui.Select(list).selectByVisibleText(expected);
		list.sendKeys(Keys.ENTER);
	}

	private static String dialogText() {
		return visible(By.id("MessageDialog-DialogBox-dialog")).getText();
	}

	private static void closeDialog() {
		visible(By.id("MessageDialog-Button-ok")).click();
		// Waiting for the dialog to disappear keeps the next click from landing on it.
		wait.until(ExpectedConditions.invisibilityOfElementLocated(By.id("MessageDialog-DialogBox-dialog")));
	}

	@Test
	public void completedQueryJobAndItsSummary() {
		editor().sendKeys("SELECT TOP 3 survey.sources.desig");
		complete("designation");
		editor().sendKeys(" FROM survey.sou");
		complete("sources");
		editor().sendKeys(" ORDER BY designation");
		String query = "SELECT TOP 3 survey.sources.designation FROM survey.sources ORDER BY designation";
		assertEquals(query, editor().getAttribute("value"));

		submitJob("adqljob", query);
		click(jobIcon("adqljob", "Completed"));
		String summary = dialogText();
		// (?s) lets .* cross the dialog's line breaks.
		assertTrue(summary, summary.matches("(?s)JOB \\d+O COMPLETED.*- adqljob.*Resulting rows: 3\n"
				+ "Resulting size: \\d+.*Query:\\s*SELECT TOP 3 survey.sources.designation FROM survey.sources.*"));
		closeDialog();

		clickText("Reset Form");
		// Reset Form clears both the editor and the job name box.
		wait.until(d -> editor().getAttribute("value").isEmpty());
		assertEquals("", visible(By.cssSelector("[id$=TextBox-jobName]")).getAttribute("value"));
	}

	@Test
	public void syntaxErrorJobShowsItsPosition() {
		submitJob("badjob", "SELECT source_id, ra\nFROM survey.sources\nWHERE ra > > 3");
		click(jobIcon("badjob", "Failed"));
		assertTrue(dialogText().startsWith("JOB "));
		// line 3, column 12: the second '>'
		WebElement mark = visible(By.cssSelector("#MessageDialog-DialogBox-dialog font[color='800c0c']"));
		assertEquals(">", mark.getText());
		// The text before the mark's parent ends with "WHERE ra > ", which shows that the
		// highlighted '>' is the second one.
		assertTrue((Boolean) js("return arguments[0].parentNode.previousSibling.textContent.endsWith('WHERE ra > ')", mark));
		closeDialog();

		// the name, the server's text and the query are shown as they are
		submitJob("bad+job&1", "SELECT source_id\nFROM survey.sources\nWHERE dec<ra AND");
		click(jobIcon("bad+job&1", "Failed"));
		assertTrue(dialogText(), dialogText().contains("Encountered \"<EOF>\"") && dialogText().contains("WHERE dec<ra AND"));
		closeDialog();
	}

	@Test
	public void queryExamplesFillTheEditor() {
		clickText("Query examples");
		visible(By.xpath("//*[text()='TAP Query examples']"));
		waitText("Sources within 6 arcmin of M31");
		waitText("Epoch photometry joined with the catalogue");
		clickText("Bright sources, brightest first");
		// Exact equality, newlines included, so the example is inserted unchanged.
		wait.until(d -> editor().getAttribute("value").equals("SELECT TOP 20 source_id, designation, phot_g_mean_mag, bp_rp\n"
				+ "FROM survey.sources\nWHERE phot_g_mean_mag < 12\nORDER BY phot_g_mean_mag"));
	}
}
