/*
 * Tests the row actions of the ADQL tab's job list against a server started for an anonymous
 * session. Each test makes its own jobs through submitJob, which returns the id read from the row
 * tooltip. serverJob then asks the server about that same id from inside the page, so the request
 * goes out with the page's session. All tests share one browser and one server, so they rely on
 * distinct job names rather than an empty list. The @Before step returns to the ADQL tab whatever
 * the previous test left open.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * Actions on a row of the job list: the details dialog, renaming, deleting ticked jobs and
 * loading the job's ADQL back into the editor.
 */
public class JobActionsIT extends JobTestBase {
	@BeforeClass
	public static void open() throws Exception {
		// Null starts the server without a user, which is why the details dialog shows the owner
		// as anonymous.
		start(null);
	}

	@Before
	public void adqlTab() {
		clickText("Advanced (ADQL)");
	}

	/**
	 * Reads a details-dialog label by the suffix of its generated id; it waits for visibility, so
	 * calling it with the dialog closed blocks until the wait times out.
	 */
	static String details(String field) {
		return visible(By.cssSelector("[id$=JobDetailsDialog-" + field + "]")).getText();
	}

	/** The job as the server lists it (UWS XML), or the error page once it is gone. */
	static String serverJob(String id) {
		// The third open argument false makes the request synchronous, so the script can return
		// directly; the answer is status, a space, then the body, letting callers test
		// startsWith("404") or "200".
		return (String) js("var x = new XMLHttpRequest(); x.open('GET', 'tap/async/' + arguments[0], false);"
				+ " x.send(); return x.status + ' ' + x.responseText;", id);
	}

	@Test
	public void detailsDialogShowsJob() {
		String query = "SELECT TOP 3 source_id FROM survey.sources";
		String id = submitJob("infojob", query);
		visible(jobIcon("infojob", "Completed"));
		click(jobIcon("infojob", "Job information"));
		// The dialog may still show other content at first, so wait until its id label matches the
		// id from the row tooltip.
		wait.until(d -> details("Label-jobid").equals(id));
		assertEquals("infojob", details("Label-jobName"));
		assertEquals("anonymous", details("Label-ownerid"));
		assertEquals("COMPLETED", details("Label-phaseid"));
		for (String time : new String[] {"Label-creationName", "Label-startTime", "Label-endTime"}) {
			// Times are only required to contain an hh:mm group, leaving the date format open.
			assertTrue(time, details(time).matches(".*\\d\\d:\\d\\d.*"));
		}
		WebElement tabs = visible(By.cssSelector("[id$=JobDetailsDialog-TabPanel-tabs]"));
		assertTrue(tabs.getText().contains(query));
		tabs.findElement(By.xpath(".//*[text()='Results']")).click();
		wait.until(d -> tabs.getText().contains("Num. rows"));
		String results = tabs.getText();
		// (?s) lets .* cross lines: a result named result, its URL ending
		// tap/async/<id>/results/result, anything, then 3 as the last line, the row count from TOP
		// 3.
		assertTrue(results, results.matches("(?s).*\nresult\n\\S*tap/async/" + id + "/results/result\n.*\n3"));
		clickText("Close");

		// a job not started yet, shown next, has no start time of its own
		js("fetch('tap/async', {method: 'POST', headers: {'Content-type': 'application/x-www-form-urlencoded'},"
				+ " body: 'REQUEST=doQuery&LANG=ADQL&QUERY=SELECT+1&jobname=pendjob'})");
		// The POST above has no PHASE=RUN, so the job stays PENDING; the fetch is not awaited, and
		// click keeps retrying until the row is displayed.
		click(jobIcon("pendjob", "Job information"));
		wait.until(d -> details("Label-phaseid").equals("PENDING"));
		assertEquals("-", details("Label-startTime"));
		clickText("Close");
	}

	@Test
	public void renameFromEditIconAndDetails() {
		String id = submitJob("oldname", "SELECT TOP 1 source_id FROM survey.sources");
		// The edit icon is found by its name attribute, unlike the other row icons, which are
		// found by title.
		click(By.xpath("//tr[.//*[text()='oldname']]//*[@name='JOB_EDIT']"));
		WebElement box = visible(By.cssSelector("[id$=JobChangeNameDialog-TextBox-jobName]"));
		assertEquals("oldname", box.getAttribute("value"));
		box.clear();
		box.sendKeys("newname");
		clickText("Change");
		visible(jobIcon("newname", "Job information"));
		// The server's UWS XML must hold the new name as element text.
		assertTrue(serverJob(id).contains(">newname<"));

		click(jobIcon("newname", "Job information"));
		wait.until(d -> details("Label-jobName").equals("newname"));
		clickText("Change Job name");
		box = visible(By.cssSelector("[id$=JobChangeNameDialog-TextBox-jobName]"));
		box.clear();
		box.sendKeys("lastname");
		clickText("Change");
		// The open details dialog updates in place after the rename.
		wait.until(d -> details("Label-jobName").equals("lastname"));
		assertTrue(serverJob(id).contains(">lastname<"));
		clickText("Close");
		visible(jobIcon("lastname", "Job information"));
	}

	@Test
	public void tickedJobsDeletedAfterConfirmation() {
		String keep = submitJob("keepjob", "SELECT TOP 1 source_id FROM survey.sources");
		String[] ids = {submitJob("deljob1", "SELECT TOP 1 ra FROM survey.sources"),
				submitJob("deljob2", "SELECT TOP 1 dec FROM survey.sources")};
		for (String name : new String[] {"deljob1", "deljob2"}) {
			click(By.xpath("//tr[.//*[text()='" + name + "']]//input[@type='checkbox']"));
		}
		clickText("Remove selected");
		// The confirmation counts only the ticked jobs, here 2.
		waitText("Are you sure you want to remove 2 jobs ?");
		clickText("OK");
		wait.until(d -> d.findElements(By.xpath("//*[text()='deljob1' or text()='deljob2']")).isEmpty());
		visible(jobIcon("keepjob", "Job information"));
		for (String id : ids) {
			// Deleted jobs answer 404, while the unticked job still answers 200.
			assertTrue(serverJob(id).startsWith("404"));
		}
		assertTrue(serverJob(keep).startsWith("200"));
	}

	@Test
	public void showAdqlQueryPutsQueryInEditor() {
		String query = "SELECT TOP 2 source_id, ra FROM survey.sources WHERE dec > 0";
		submitJob("adqljob", query);
		WebElement editor = visible(By.cssSelector("textarea"));
		// Other text goes into the editor first, so the wait below proves the icon loaded the
		// query.
		editor.clear();
		editor.sendKeys("SELECT 1");
		click(jobIcon("adqljob", "Show ADQL query"));
		wait.until(d -> query.equals(editor.getAttribute("value")));
	}
}
