package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * The job list of the ADQL tab: 23 jobs of this session and one of another session, in pages of
 * 20, ordered, filtered and selected.
 */
public class JobListIT extends JobTestBase {
	private static final String BODY = "REQUEST=doQuery&LANG=ADQL&FORMAT=votable&PHASE=RUN&QUERY=SELECT+TOP+1+ra+FROM+survey.sources&jobname=";

	@BeforeClass
	public static void open() throws Exception {
		start(null);
		clickText("Advanced (ADQL)");
		// another session (no cookie), then 23 jobs of the page's session, one after the other
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(baseUrl + "tap/async"))
				.header("Content-type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(BODY + "other")).build(), HttpResponse.BodyHandlers.ofString());
		((org.openqa.selenium.JavascriptExecutor) driver).executeAsyncScript("var done = arguments[0], i = 1;"
				+ "function next() { if (i > 23) { done(); return; }"
				+ " fetch('tap/async', {method: 'POST', headers: {'Content-type': 'application/x-www-form-urlencoded'},"
				+ " body: '" + BODY + "'.replace('SELECT', i == 23 ? 'SELEC' : 'SELECT') + 'p' + (i < 10 ? '0' : '') + i++}).then(next); }"
				+ "next();");
	}

	/** The job names of the rows shown, top to bottom. */
	@SuppressWarnings("unchecked")
	private static List<String> names() {
		return new ArrayList<>((List<String>) js("return Array.from(document.querySelectorAll("
				+ "'[id$=JobsPaginatedPanel-TableView-table] tbody tr')).filter(r => r.cells.length > 8)"
				+ ".map(r => r.cells[3].textContent.trim());"));
	}

	private static void waitNames(String first, int count) {
		wait.until(d -> {
			List<String> n = names();
			return n.size() == count && n.get(0).equals(first);
		});
	}

	private static void pager(String label) {
		driver.findElement(By.cssSelector("[id$=JobsPaginatedPanel-TableView-EsdcSimplePager-pager] [aria-label='"
				+ label + "']")).click();
	}

	private static void filter(String name, String phase, String startedFrom) {
		visible(By.cssSelector("[id$=Button-jobsFilter]")).click();
		WebElement box = visible(By.cssSelector("[id$=TextBox-filterByJobName]"));
		box.clear();
		box.sendKeys(name);
		new org.openqa.selenium.support.ui.Select(driver.findElement(By.cssSelector("[id$=ListBox-filterByPhaseId]")))
				.selectByVisibleText(phase);
		box = driver.findElement(By.cssSelector("[id$=TextBox-filterByStartTimeInit]"));
		box.clear();
		box.sendKeys(startedFrom);
		clickText("Apply filter");
	}

	@Test
	public void pagesOrderFilterSessionAndSelection() {
		// newest first, 20 a page
		waitNames("p23", 20);
		assertEquals("p04", names().get(19));
		pager("Next page");
		waitNames("p03", 3);
		assertEquals(List.of("p03", "p02", "p01"), names());
		pager("Previous page");
		waitNames("p23", 20);

		// oldest first once the creation date header is clicked
		clickText("Creation date");
		waitNames("p01", 20);
		assertEquals("p20", names().get(19));
		// the failed job first once the status header is clicked
		clickText("Status");
		waitNames("p23", 20);
		assertEquals("p01", names().get(1));

		// name, phase and start time filter
		// p23 failed: left out by the phase
		filter("p2", "COMPLETED", "01-Jan-2020, 00:00:00");
		waitNames("p20", 3);
		assertEquals("Filter jobs (active)", visible(By.cssSelector("[id$=Button-jobsFilter]")).getText());
		visible(By.cssSelector("[id$=Button-jobsFilter]")).click();
		clickText("Remove filter");
		waitNames("p23", 20);
		assertEquals("p01", names().get(1));

		// other sessions' jobs too, without the session filter
		clickText("Creation date");
		wait.until(d -> names().size() == 20 && names().get(1).equals("p22"));
		visible(By.cssSelector("[id$=CheckBox-filterSession] input")).click();
		waitNames("p23", 20);
		pager("Next page");
		waitNames("p03", 4);
		assertEquals("other", names().get(3));

		// select all ticks every row of the page
		visible(By.cssSelector("[id$=CheckBox-selectAllJobs] input")).click();
		wait.until(d -> (Boolean) js("var b = document.querySelectorAll('[id$=JobsPaginatedPanel-TableView-table]"
				+ " tbody tr td:first-child input[type=checkbox]'); return b.length == 4"
				+ " && Array.from(b).every(c => c.checked);"));
	}
}
