package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;

/**
 * The start: the page opens with its three tabs and the table tree, and an ADQL query becomes a
 * job that reaches COMPLETED in the job list.
 */
public class StartIT extends JobTestBase
{
	@BeforeClass
	public static void open() throws Exception
	{
		start(null);
	}

	@Test
	public void pageShowsTabsAndTableTree()
	{
		waitText("Basic");
		waitText("Results");
		clickText("Advanced (ADQL)");
		waitText("survey");
		waitText("sources");
		waitText("epoch_photometry");
	}

	@Test
	public void adqlQueryRunsAsJob()
	{
		clickText("Advanced (ADQL)");
		WebElement editor = visible(By.cssSelector("textarea"));
		editor.clear();
		editor.sendKeys("SELECT TOP 5 source_id, ra, dec FROM survey.sources");
		WebElement jobName = visible(By.cssSelector("[id$=TextBox-jobName]"));
		jobName.sendKeys("startjob");
		clickText("Submit Query");
		WebElement status = visible(By.xpath(
				"//tr[.//*[contains(text(),'startjob')]]//*[@title='Completed']"));
		assertTrue(status.isDisplayed());
	}
}
