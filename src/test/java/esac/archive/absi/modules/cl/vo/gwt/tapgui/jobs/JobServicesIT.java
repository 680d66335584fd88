/*
 * Exercises job services as a named user: datalink search and download, and sending results to
 * VOSpace. The datalink test submits jobs with two ids, one id without links, and no id column.
 * For each job it opens the DataLink dialog and checks the linked data and link lists saved to a
 * temporary download directory. The VOSpace test sends a job's results to a vos location and waits
 * for the file under the vospace directory that start() created. recordTexts catches the dialog's
 * progress messages, which show only briefly.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;

/**
 * Job services: datalink and send to VOSpace (SAMP: JobSampTest).
 */
public class JobServicesIT extends JobTestBase {
	@BeforeClass
	public static void open() throws Exception {
		start("alice");
	}

	@Test
	public void datalinkListsLinksAndDownloadsData() throws Exception {
		// A directory of this test's own means the name prefixes polled below match only files it
		// downloads.
		File downloads = Files.createTempDirectory("downloads").toFile();
		((ChromeDriver) driver).executeCdpCommand("Browser.setDownloadBehavior",
				Map.of("behavior", "allow", "downloadPath", downloads.getAbsolutePath()));
		submitJob("dljob", "SELECT source_id, ra FROM survey.sources WHERE source_id IN (4000000000030714379, 4000000000326767091)");
		visible(jobIcon("dljob", "Completed"));
		click(jobIcon("dljob", "Search associated data in Datalink"));
		waitText("TAP Job DataLink");
		// The Epoch photometry row must show (2) for the query that selected two source ids.
		visible(By.xpath("//tr[.//*[text()='Epoch photometry']]//*[text()='(2)']"));
		new Select(visible(By.cssSelector("[id$=Download-Format-Panel] select"))).selectByVisibleText("CSV");
		// Images in the cell after the one holding the (2) table: the first downloads the linked
		// data, the second the link list.
		String icons = "//*[text()='(2)']/ancestor::table[1]/ancestor::td[1]/following-sibling::td[1]//img";
		visible(By.xpath(icons)).click();
		// The wait needs exactly one non-empty matching file; returning null keeps it polling.
		File file = wait.until(d -> {
			File[] f = downloads.listFiles((dir, n) -> n.startsWith("epoch_photometry"));
			return f.length == 1 && f[0].length() > 0 ? f[0] : null;
		});
		String data = Files.readString(file.toPath());
		// Each id must begin a line after the CSV header.
		assertTrue(data, data.contains("\n4000000000326767091,") && data.contains("\n4000000000030714379,"));
		// the links themselves
		visible(By.xpath("(" + icons + ")[2]")).click();
		File links = wait.until(d -> {
			File[] f = downloads.listFiles((dir, n) -> n.startsWith("datalinks"));
			return f.length == 1 && f[0].length() > 0 ? f[0] : null;
		});
		String votable = Files.readString(links.toPath());
		assertTrue(votable, votable.contains("ID=4000000000326767091") && votable.contains("ID=4000000000030714379"));
		visible(By.cssSelector("[id$=Download-Format-Panel] [title='Get Datalinks']"));
		visible(By.cssSelector("[id$=Download-Format-Panel] [title='Send to SAMP']"));
		// another id column finds nothing: the earlier rows go
		new Select(visible(By.cssSelector("[id$=ListBox-jobColumnList]"))).selectByVisibleText("ra");
		clickText("Show Data");
		wait.until(ExpectedConditions.invisibilityOfElementLocated(By.xpath("//*[text()='Epoch photometry']")));
		visible(By.xpath("//*[text()='No results found.']"));
		clickText("Close");

		submitJob("nolinks", "SELECT source_id FROM survey.sources WHERE source_id = 4000000000115844410");
		visible(jobIcon("nolinks", "Completed"));
		click(jobIcon("nolinks", "Search associated data in Datalink"));
		wait.until(ExpectedConditions.invisibilityOfElementLocated(By.xpath("//*[text()='Epoch photometry']")));
		visible(By.xpath("//*[text()='No results found.']"));
		clickText("Close");

		// no id column, so no search for this job: Get Datalinks gets its column's links, not the last search's
		submitJob("noid", "SELECT TOP 1 ra FROM survey.sources");
		visible(jobIcon("noid", "Completed"));
		click(jobIcon("noid", "Search associated data in Datalink"));
		// Seeing ra among the column options shows the dialog has loaded this job's columns.
		visible(By.xpath("//*[contains(@id,'ListBox-jobColumnList')]/option[text()='ra']"));
		// The new link list is expected under the same name, so the old file is removed for the
		// length wait to see only the new one.
		links.delete();
		click(By.cssSelector("[id$=Button-datalinksButton]"));
		wait.until(d -> links.length() > 0);
		// The last search was for the nolinks job's id, which must not leak into this file.
		assertFalse(Files.readString(links.toPath()).contains("4000000000115844410"));
		clickText("Close");
	}

	@Test
	public void sendToVOSpaceWritesFile() throws Exception {
		submitJob("vosjob", "SELECT TOP 3 source_id, ra, dec FROM survey.sources ORDER BY source_id");
		visible(jobIcon("vosjob", "Completed"));
		click(jobIcon("vosjob", "Send to VOSpace"));
		WebElement location = visible(By.cssSelector("[id$=TextBox-location]"));
		location.clear();
		location.sendKeys("vos://example!vospace/alice/results");
		WebElement fileName = visible(By.cssSelector("[id$=TextBox-fileName]"));
		fileName.clear();
		fileName.sendKeys("three.vot");
		// Recording starts before Send, so the first progress text is kept even if it is replaced
		// at once.
		recordTexts("[id$=DialogSendToVOSpace-Label-progressLabel]");
		clickText("Send");
		// The server writes to the location's path after the service part, plus the file name,
		// inside the vospace directory given at start.
		File written = new File(vospace, "alice/results/three.vot");
		wait.until(d -> written.length() > 0);
		// The dialog closing shows the send has finished on the client side too.
		wait.until(ExpectedConditions.invisibilityOfElementLocated(By.cssSelector("[id$=TextBox-location]")));
		// The first text recorded must be the first of the two progress steps.
		assertEquals("Initializing connection (1/2)", recorded().get(0));
		assertTrue(Files.readString(written.toPath()).contains("<VOTABLE"));
	}
}
