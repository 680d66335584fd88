/*
 * Checks user tables in the browser and against the server at baseUrl. Each test sets the server's
 * user with as and reloads the page with open. It then creates tables through the page or directly
 * with job and table, and checks both the tree and the stored data through value. The static user
 * field remembers who the server runs as, so tests for the same user reuse one running server.
 * Tree helpers poll and retry on stale elements because server events can rebuild the tree while a
 * test reads it.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;

/**
 * User tables, signed in as alice: a table from a job's results, a table uploaded from a file
 * (refused while anonymous), removal, column editing and cross-match.
 */
public class UserTablesIT extends JobTestBase {
	/**
	 * Starts as "none" so the first call to as, with null or another name, finds a mismatch and
	 * restarts the server.
	 */
	private static String user = "none";

	/** Has the stand-in run as the given user (restarted if another one runs). */
	static void as(String name) throws Exception {
		// Null-safe comparison: as(null) restarts only while a named user runs, and a named call
		// restarts only when the name differs.
		if (name == null ? user != null : !name.equals(user)) {
			stop();
			start(name);
			user = name;
		}
	}

	/** Opens the ADQL tab of a freshly loaded page, once its tree is loaded. */
	static void open() {
		// The reload picks up tables made by earlier steps; the presence of the survey.sources
		// label marks a loaded tree, even while its node is closed.
		driver.navigate().refresh();
		clickText("Advanced (ADQL)");
		present(treeItem("survey.sources"));
	}

	/** A request to the stand-in (made as its user). */
	static HttpResponse<String> http(String method, String path, String form) throws Exception {
		// Each call builds a new client; the body is form-encoded, or empty when form is null, and
		// the path is appended to baseUrl without further encoding.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(baseUrl + path))
				.method(method, form == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(form))
				.header("Content-Type", "application/x-www-form-urlencoded").build(), HttpResponse.BodyHandlers.ofString());
	}

	/** The first value of a query's answer, from the stand-in's TAP sync service. */
	static String value(String adql) throws Exception {
		// Takes the second CSV line, which is the first row after the header, trimmed; with one
		// selected column that is the value, e.g. "5" for a COUNT(*).
		return http("POST", "tap/sync", "REQUEST=doQuery&LANG=ADQL&FORMAT=csv&QUERY=" + URLEncoder.encode(adql, "UTF-8"))
				.body().split("\n")[1].trim();
	}

	/** A completed job run on the server, not through the page. */
	static String job(String name, String adql) throws Exception {
		// The job is started at once with PHASE=RUN, and its id is whatever follows the last slash
		// of the Location header.
		String id = http("POST", "tap/async", "PHASE=RUN&LANG=ADQL&FORMAT=votable&jobname=" + name + "&QUERY="
				+ URLEncoder.encode(adql, "UTF-8")).headers().firstValue("Location").get().replaceAll(".*/", "");
		// A failed request counts as not yet, so a job ending in another phase keeps polling until
		// the wait times out.
		wait.until(d -> {
			try {
				return http("GET", "tap/async/" + id + "/phase", null).body().equals("COMPLETED");
			} catch (Exception e) {
				return false;
			}
		});
		return id;
	}

	/** A user table made on the server from a query's results. */
	static void table(String name, String adql) throws Exception {
		// Runs a job named setup and stores its results as a table of the signed-in user,
		// expecting HTTP 200.
		assertEquals(200, http("POST", "Upload?TABLE_NAME=" + name + "&JOBID=" + job("setup", adql), null).statusCode());
	}

	static By treeItem(String text) {
		// Compares the whole trimmed text, so user_alice.old_a does not also match a longer name.
		return By.xpath("//*[contains(@id,'DefaultTreeItemWidget-Label-text')][normalize-space(.)='" + text + "']");
	}

	/** The table's label in the tree, shown by opening the "User tables" node when closed. */
	static WebElement shown(String table) {
		// Each poll clicks the expander again while the label stays hidden; a stale element, as
		// after a tree rebuild, returns null so the next poll looks the label up afresh.
		return wait.until(d -> {
			try {
				WebElement label = d.findElement(treeItem(table));
				if (!label.isDisplayed()) {
					d.findElement(By.xpath("//tr[td//*[normalize-space(text())='User tables']]/td[1]/img")).click();
				}
				return label.isDisplayed() ? label : null;
			} catch (StaleElementReferenceException e) {
				return null;
			}
		});
	}

	static void tick(String table) {
		shown(table).findElement(By.xpath("ancestor::tr[1]//input[@type='checkbox']")).click();
	}

	/** Whether the table's row in the tree has the given state (its tick, its error icon), once it has. */
	static void waitRow(String table, String part, boolean state) {
		// part is an XPath step inside the row: parts starting with input are compared by checked
		// state, others by visibility.
		wait.until(d -> {
			try {
				WebElement e = shown(table).findElement(By.xpath("ancestor::tr[1]//" + part));
				return (part.startsWith("input") ? e.isSelected() : e.isDisplayed()) == state;
			} catch (StaleElementReferenceException e) {
				return false;
			}
		});
	}

	static WebElement present(By by) {
		return wait.until(ExpectedConditions.presenceOfElementLocated(by));
	}

	static void treeAction(String name) {
		visible(By.cssSelector("[id$=PushButton-" + name + "]")).click();
	}

	@Test
	public void tableFromJobResults() throws Exception {
		as("alice");
		open();
		submitJob("five sources", "SELECT TOP 5 source_id, ra, dec FROM survey.sources");
		visible(jobIcon("five sources", "Completed"));
		click(jobIcon("five sources", "Create user table from results"));
		// The proposed name is the job name with its space turned into an underscore.
		assertEquals("five_sources", visible(By.cssSelector("[id$=TextBox-tableName]")).getAttribute("value"));
		// Recording starts before Upload so that progress texts shown during the upload can be
		// checked after it ends.
		recordTexts("[id$=DialogUploadUserTable-Label-progressLabel]");
		clickText("Upload");
		present(treeItem("user_alice.five_sources"));
		assertEquals("Parsing data (1/2)", recorded().get(0));
		assertEquals("5", value("SELECT COUNT(*) FROM user_alice.five_sources"));
	}

	@Test
	public void tableFromCsvFile() throws Exception {
		as("alice");
		open();
		treeAction("uploadTableButton");
		driver.findElement(By.cssSelector("[id$=DialogUploadUserTable-FileUpload-fileUpload]")).sendKeys(
				java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("stars", ".csv"),
						"id,ra,dec,mag\n1,10.5,-3.2,12.1\n2,11.0,-3.0,13.4\n3,12.2,-2.5,11.9\n").toString());
		Select format = new Select(visible(By.cssSelector("[id$=DialogUploadUserTable-ClientListBox-format]")));
		// Choosing fits for the CSV file makes the server refuse it; the same Select is then
		// switched to csv for the retry.
		format.selectByValue("fits");
		visible(By.cssSelector("[id$=TextBox-tableName]")).sendKeys("my_stars");
		clickText("Upload");
		waitText("The stand-in does not read fits files");
		clickText("OK");
		format.selectByValue("csv");
		clickText("Upload");
		present(treeItem("user_alice.my_stars"));
		assertEquals("13.4", value("SELECT mag FROM user_alice.my_stars WHERE id = 2"));
	}

	@Test
	public void uploadRefusedWhenAnonymous() throws Exception {
		as(null);
		open();
		treeAction("uploadTableButton");
		waitText("You are not allowed to execute this functionality until you are logged-in.");
		assertTrue(driver.findElements(By.cssSelector("[id$=DialogUploadUserTable-Button-submitButton]")).isEmpty());
	}

	/** Tables made on the server show in the tree through the server events (no reload). */
	@Test
	public void removeTablesWithForceWhenShared() throws Exception {
		as("alice");
		open();
		table("old_a", "SELECT TOP 2 source_id FROM survey.sources");
		table("old_b", "SELECT TOP 2 source_id FROM survey.sources");
		// Sharing old_b with bob for reading, %7C being an encoded |, makes a plain removal refuse
		// it.
		http("POST", "tap/share", "action=CreateOrUpdateItem&resource_id=user_alice.old_b&resource_type=0&title=old_b"
				+ "&items_list=bob%7CUser%7CRead");
		tick("user_alice.old_b");
		treeAction("removeTableButton");
		clickText("OK");
		// refused: shared with bob
		waitRow("user_alice.old_b", "img[contains(@id,'errorIcon')]", true);
		shown("user_alice.old_b").findElement(By.xpath("ancestor::tr[1]//img[contains(@id,'errorIcon')]")).click();
		waitText("Cannot drop \"user_alice.old_b\" because shared item");
		visible(By.id("MessageDialog-Button-ok")).click();
		tick("user_alice.old_a");
		tick("user_alice.old_b");
		treeAction("removeTableButton");
		visible(By.cssSelector("#ConfirmDialog-CheckBox-force input")).click();
		clickText("OK");
		wait.until(d -> d.findElements(treeItem("user_alice.old_a")).isEmpty()
				&& d.findElements(treeItem("user_alice.old_b")).isEmpty());
		assertEquals("0", value("SELECT COUNT(*) FROM tap_schema.tables WHERE table_name LIKE 'user_alice.old_%'"));
	}

	static WebElement editCell(String column, int cell) {
		// Picks the input in the cell-th cell, counting from 1, of the dialog row labelled with
		// the column name.
		return visible(By.xpath("//*[contains(@id,'DialogEditUserTable-VerticalPanel-tablesPanel')]//tr[td/div[text()='"
				+ column + "']]/td[" + cell + "]//input"));
	}

	@Test
	public void editColumnsSavedAndShown() throws Exception {
		as("alice");
		open();
		table("to_edit", "SELECT TOP 3 source_id, bp_rp FROM survey.sources");
		tick("user_alice.to_edit");
		treeAction("tableEditButton");
		// sendKeys appends, so the saved UCD is the existing text followed by ;em.opt.
		editCell("bp_rp", 2).sendKeys(";em.opt");
		editCell("bp_rp", 4).click();
		editCell("bp_rp", 8).click();
		clickText("Update");
		wait.until(ExpectedConditions.invisibilityOfElementLocated(By.cssSelector("[id$=DialogEditUserTable-Button-submitButton]")));
		assertEquals("phot.color;em.opt", value("SELECT ucd FROM tap_schema.columns WHERE column_name = 'bp_rp'"
				+ " AND table_name = 'user_alice.to_edit'"));
		// the tree reloads on the server's event (4001), without the tick
		waitRow("user_alice.to_edit", "input", false);
		// Reopening checks that the saved state is read back: the text, cells 4 and 8 ticked, and
		// cell 7 not ticked.
		tick("user_alice.to_edit");
		treeAction("tableEditButton");
		assertEquals("phot.color;em.opt", editCell("bp_rp", 2).getAttribute("value"));
		assertTrue(editCell("bp_rp", 4).isSelected());
		assertTrue(editCell("bp_rp", 8).isSelected());
		assertFalse(editCell("bp_rp", 7).isSelected());
	}

	@Test
	public void crossMatchMakesTableOfPairsAndJoinQuery() throws Exception {
		as("alice");
		open();
		table("near", "SELECT TOP 10 source_id, ra, dec FROM survey.sources");
		present(treeItem("user_alice.near"));
		treeAction("xmatchButton");
		new Select(visible(By.cssSelector("[id$=ListBox-tableA]"))).selectByValue("survey.sources");
		new Select(visible(By.cssSelector("[id$=ListBox-tableB]"))).selectByValue("user_alice.near");
		WebElement radius = visible(By.cssSelector("[id$=DialogCrossMatch-TextBox-radius]"));
		radius.clear();
		radius.sendKeys("1");
		visible(By.cssSelector("[id$=DialogCrossMatch-TextBox-xmatchTableName]")).sendKeys("pairs");
		clickText("Cross-match");
		present(treeItem("user_alice.pairs"));
		assertEquals("10", value("SELECT COUNT(*) FROM user_alice.pairs"));
		click(jobIcon("pairs", "Show Join query"));
		// The Show Join query icon fills the ADQL box, and the wait repeats until the join text
		// appears.
		wait.until(d -> d.findElement(By.cssSelector("textarea")).getAttribute("value")
				.contains("FROM survey.sources AS a, user_alice.near AS b, user_alice.pairs AS c"));
	}
}
