/*
 * Checks how a completed job's results are shown and downloaded, always comparing with what the
 * server's synchronous CSV endpoint returns for the same query. Class setup starts an anonymous
 * server and sends the browser's downloads to a fresh temporary directory. download() then polls
 * that directory for a file named after the job id and extension. The paging test walks QUERY's 45
 * rows in pages of 20, 20 and 5. The download test compares the designations found in a CSV file
 * and a plain VOTable file with those of the sync query.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.support.ui.Select;

/**
 * A job's results in a Results sub-tab, paged 20 at a time, and its results
 * downloaded from the job row (CSV) and from the sub-tab (plain VOTable).
 */
public class JobResultsIT extends JobTestBase {
	/**
	 * ORDER BY fixes the row order, so pages can be compared with slices of the sync answer; 45
	 * rows give pages of 20, 20 and 5.
	 */
	static final String QUERY = "SELECT TOP 45 source_id, designation FROM survey.sources ORDER BY source_id";

	static File downloads;

	@BeforeClass
	public static void open() throws Exception {
		start(null);
		// The DevTools command allows downloads without a prompt into this directory; the cast
		// requires the driver to be a ChromeDriver.
		downloads = Files.createTempDirectory("downloads").toFile();
		((ChromeDriver) driver).executeCdpCommand("Browser.setDownloadBehavior",
				Map.of("behavior", "allow", "downloadPath", downloads.getAbsolutePath()));
	}

	/** The query's values (CSV lines without the header) as the server's sync endpoint gives them. */
	static List<String> expectedRows(String query) {
		// The fetch runs in the page, so it reaches the same server; arguments[1] is the async
		// callback that hands back the body text.
		String csv = (String) ((JavascriptExecutor) driver).executeAsyncScript(
				"var cb = arguments[1]; fetch('tap/sync?REQUEST=doQuery&LANG=ADQL&FORMAT=csv&QUERY='"
				+ " + encodeURIComponent(arguments[0])).then(function(r) { return r.text(); }).then(cb);", query);
		List<String> lines = Arrays.asList(csv.trim().split("\r?\n"));
		return lines.subList(1, lines.size());
	}

	static void waitCompleted(String jobName) {
		visible(jobIcon(jobName, "Completed"));
	}

	/** The first cells of the rows shown in the results table of the open sub-tab. */
	static List<String> shownIds() {
		// Only displayed cells count, since other result sub-tabs can hold tables matching the
		// same selector.
		return driver.findElements(By.cssSelector("[id*=SimpleLayoutPanel-result-] table[id$=TableView-CellTable-table] tbody tr td:first-child"))
				.stream().filter(WebElement::isDisplayed).map(WebElement::getText).collect(Collectors.toList());
	}

	@Test
	public void resultsShownInSubTabPagedBy20() {
		clickText("Advanced (ADQL)");
		submitJob("pagedjob", QUERY);
		waitCompleted("pagedjob");
		// The first CSV field of each line is source_id.
		List<String> ids = expectedRows(QUERY).stream().map(l -> l.split(",")[0]).collect(Collectors.toList());
		assertEquals(45, ids.size());

		click(jobIcon("pagedjob", "Display top 2000 results"));
		// Seeing the first id shows the table has loaded before the first page is compared.
		waitText(ids.get(0));
		assertEquals(ids.subList(0, 20), shownIds());
		pager("Next page").click();
		wait.until(d -> shownIds().equals(ids.subList(20, 40)));
		pager("Next page").click();
		// The third page holds indexes 40 to 44, the last five rows.
		wait.until(d -> shownIds().equals(ids.subList(40, 45)));
		pager("Previous page").click();
		wait.until(d -> shownIds().equals(ids.subList(20, 40)));
	}

	static WebElement pager(String label) {
		// get() throws when no matching button is displayed, failing the test at once instead of
		// waiting.
		return driver.findElements(By.cssSelector("[id*=SimpleLayoutPanel-result-] [aria-label='" + label + "']"))
				.stream().filter(WebElement::isDisplayed).findFirst().get();
	}

	@Test
	public void resultsDownloadedFromRowAndSubTab() throws Exception {
		String query = "SELECT TOP 7 source_id, designation FROM survey.sources ORDER BY ra";
		clickText("Advanced (ADQL)");
		String id = submitJob("dljob", query);
		waitCompleted("dljob");
		List<String> names = designations(String.join("\n", expectedRows(query)));
		assertEquals(7, names.size());

		// The job list's format choice sets what the row's download icon fetches, so the file is
		// expected as <id>.csv.
		new Select(visible(By.cssSelector("[id$=JobsPaginatedPanel-ClientListBox-downloadFormat]"))).selectByVisibleText("CSV");
		click(jobIcon("dljob", "Download results"));
		assertEquals(names, designations(download(id + ".csv")));

		click(jobIcon("dljob", "Display top 2000 results"));
		// The sub-tab has its own format select, separate from the job list's, and its button then
		// saves <id>.vot.
		new Select(driver.findElements(By.cssSelector("[id*=SimpleLayoutPanel-result-] select"))
				.stream().filter(WebElement::isDisplayed).findFirst().get()).selectByVisibleText("VOTable (plain)");
		clickText("Download results");
		assertEquals(names, designations(download(id + ".vot")));
	}

	/** The designations in a downloaded file, in order. */
	static List<String> designations(String text) {
		// Only strings of "Survey DR1" plus exactly 19 digits are kept, so CSV and VOTable files
		// compare on the same values in order.
		Matcher m = Pattern.compile("Survey DR1 \\d{19}").matcher(text);
		List<String> found = new ArrayList<>();
		while (m.find()) {
			found.add(m.group());
		}
		return found;
	}

	static String download(String name) throws Exception {
		File f = new File(downloads, name);
		wait.until(d -> f.exists());
		// ISO-8859-1 decodes any byte sequence without error, and the designation pattern is plain
		// ASCII.
		String text = Files.readString(f.toPath(), StandardCharsets.ISO_8859_1);
		// Deleting the file means a later download under the same name cannot be mistaken for this
		// one.
		f.delete();
		return text;
	}
}
