package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.Select;

import com.google.gwt.event.shared.SimpleEventBus;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.JobPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.EsdcSampEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.handlers.EsdcSampEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;

/**
 * Job services: datalink, send to VOSpace and SAMP.
 */
public class JobServicesIT extends JobTestBase
{
	@BeforeClass
	public static void open() throws Exception
	{
		start("alice");
	}

	/** Runs a query as a job and waits until it is completed in the list. */
	private static void runJob(String name, String query)
	{
		clickText("Advanced (ADQL)");
		WebElement editor = visible(By.cssSelector("textarea"));
		editor.clear();
		editor.sendKeys(query);
		WebElement jobName = visible(By.cssSelector("[id$=TextBox-jobName]"));
		jobName.clear();
		jobName.sendKeys(name);
		clickText("Submit Query");
		visible(By.xpath("//tr[.//*[contains(text(),'" + name + "')]]//*[@title='Completed']"));
	}

	private static void clickJobIcon(String name, String title)
	{
		click(By.xpath("//tr[.//*[contains(text(),'" + name + "')]]//*[@title='" + title + "']"));
	}

	@Test
	public void datalinkListsLinksAndDownloadsData() throws Exception
	{
		File downloads = Files.createTempDirectory("downloads").toFile();
		((ChromeDriver) driver).executeCdpCommand("Browser.setDownloadBehavior",
				Map.of("behavior", "allow", "downloadPath", downloads.getAbsolutePath()));
		runJob("dljob", "SELECT source_id, ra FROM survey.sources WHERE source_id IN (4000000000030714379, 4000000000326767091)");
		clickJobIcon("dljob", "Search associated data in Datalink");
		waitText("TAP Job DataLink");
		visible(By.xpath("//tr[.//*[text()='Epoch photometry']]//*[text()='(2)']"));
		new Select(visible(By.cssSelector("[id$=Download-Format-Panel] select"))).selectByVisibleText("CSV");
		String icons = "//*[text()='(2)']/ancestor::table[1]/ancestor::td[1]/following-sibling::td[1]//img";
		visible(By.xpath(icons)).click();
		File file = wait.until(d -> { File[] f = downloads.listFiles((dir, n) -> n.startsWith("epoch_photometry"));
				return f.length == 1 && f[0].length() > 0 ? f[0] : null; });
		String data = Files.readString(file.toPath());
		assertTrue(data, data.contains("\n4000000000326767091,") && data.contains("\n4000000000030714379,"));
		// the links themselves
		visible(By.xpath("(" + icons + ")[2]")).click();
		File links = wait.until(d -> { File[] f = downloads.listFiles((dir, n) -> n.startsWith("datalinks"));
				return f.length == 1 && f[0].length() > 0 ? f[0] : null; });
		String votable = Files.readString(links.toPath());
		assertTrue(votable, votable.contains("ID=4000000000326767091") && votable.contains("ID=4000000000030714379"));
		clickText("Close");

		runJob("nolinks", "SELECT source_id FROM survey.sources WHERE source_id = 4000000000115844410");
		clickJobIcon("nolinks", "Search associated data in Datalink");
		wait.until(ExpectedConditions.invisibilityOfElementLocated(By.xpath("//*[text()='Epoch photometry']")));
		visible(By.xpath("//*[text()='No results found.']"));
		clickText("Close");
	}

	@Test
	public void sendToVOSpaceWritesFile() throws Exception
	{
		runJob("vosjob", "SELECT TOP 3 source_id, ra, dec FROM survey.sources ORDER BY source_id");
		clickJobIcon("vosjob", "Send to VOSpace");
		WebElement location = visible(By.cssSelector("[id$=TextBox-location]"));
		location.clear();
		location.sendKeys("vos://example!vospace/alice/results");
		WebElement fileName = visible(By.cssSelector("[id$=TextBox-fileName]"));
		fileName.clear();
		fileName.sendKeys("three.vot");
		recordTexts("[id$=DialogSendToVOSpace-Label-progressLabel]");
		clickText("Send");
		File written = new File(vospace, "alice/results/three.vot");
		wait.until(d -> written.length() > 0);
		wait.until(ExpectedConditions.invisibilityOfElementLocated(By.cssSelector("[id$=TextBox-location]")));
		assertEquals("Initializing connection (1/2)", recorded().get(0));
		assertTrue(Files.readString(written.toPath()).contains("<VOTABLE"));
	}

	/** A view whose getters give further such views (interfaces) or nothing. */
	@SuppressWarnings("unchecked")
	static <T> T fake(Class<T> type)
	{
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			Class<?> r = m.getReturnType();
			return r.isInterface() ? fake(r) : r == boolean.class ? false : r == int.class ? 0 : null;
		});
	}

	@Test
	public void sampSendsVotableOfCompletedJob()
	{
		SimpleEventBus bus = new SimpleEventBus();
		List<EsdcSampEvent> events = new ArrayList<>();
		bus.addHandler(EsdcSampEvent.TYPE, (EsdcSampEventHandler) events::add);
		JobPresenter presenter = new JobPresenter("TAP", "http://h:8080/", bus, fake(JobPresenter.View.class), null, 20, false);

		TapJob job = new TapJob("1700000000001A", "stars");
		job.setResultUrl("http://h:8080/tap/async/1700000000001A/results/");
		job.setDataOutputFormat(UwsConstants.OutputFormat.csv);
		presenter.jobItemLaunchSamp(job);
		assertEquals(0, events.size());

		job.setDataOutputFormat(UwsConstants.OutputFormat.votable);
		presenter.jobItemLaunchSamp(job);
		assertEquals(1, events.size());
		assertEquals("load.votable", events.get(0).getAction());
		Map<?, ?> params = events.get(0).getTreeMap();
		assertEquals("https://h:8443/tap/async/1700000000001A/results/result", params.get("URL"));
		assertEquals("1700000000001A", params.get("TABLEID"));
		assertEquals("stars", params.get("TABLENAME"));
	}
}
