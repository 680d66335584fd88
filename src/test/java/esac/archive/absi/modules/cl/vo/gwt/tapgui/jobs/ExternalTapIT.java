package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * External TAP services: the search finds the stand-in's other service and its tables, which are
 * added to the selector and the tree; a service added by URL; removal after confirmation; a query
 * run as a job on the external service, and its examples (one with a nested div) fill the editor.
 */
public class ExternalTapIT extends JobTestBase {
	@BeforeClass
	public static void open() throws Exception {
		start(null);
		clickText("Advanced (ADQL)");
		waitText("survey");
	}

	private static void openSelector() {
		visible(By.cssSelector("[id$=TableTreePanel-DropdownList-PushButton-button]")).click();
	}

	private static void addExternalService() {
		openSelector();
		clickText("External TAP search");
		WebElement keywords = visible(By.cssSelector("[id$=DialogGlotsSearch-TextBox-keywords]"));
		keywords.clear();
		keywords.sendKeys("galaxies");
		visible(By.cssSelector("[id$=DialogGlotsSearch-Button-submit]")).click();
		waitText("Nearby bright galaxies");
		visible(By.xpath("//tr[.//*[text()='extcat.galaxies']]//input[@type='checkbox']")).click();
		clickText("Add selected");
		waitText("gal_id");
	}

	@Test
	public void searchAddsServiceAndTablesThenRemoval() {
		addExternalService();
		// a column description with a comma comes quoted in the columns CSV
		String info = TableTreeIT.info("distance_mpc");
		assertTrue(info, info.contains("Description: Distance, from redshift") && info.contains("Units: Mpc"));
		clickText("Advanced (ADQL)");
		String host = baseUrl.replaceAll("^http://|/$", "");
		openSelector();
		visible(By.xpath("//*[text()='" + host + "']"));
		WebElement remove = visible(By.cssSelector("[id*=removeTapIconItem-]"));
		remove.click();
		waitText("Please, confirm you want to remove current TAP service");
		clickText("OK");
		wait.until(d -> d.findElements(By.cssSelector("[id*=removeTapIconItem-]")).isEmpty());
		waitText("epoch_photometry");
		assertTrue(driver.findElements(By.xpath("//*[text()='gal_id']")).stream().noneMatch(WebElement::isDisplayed));
	}

	@Test
	public void serviceAddedByUrl() {
		openSelector();
		clickText("External TAP search");
		WebElement url = visible(By.cssSelector("[id$=DialogGlotsSearch-TextBox-extTapUrl]"));
		url.clear();
		url.sendKeys(baseUrl + "ext/tap");
		visible(By.cssSelector("[id$=DialogGlotsSearch-Button-exttap]")).click();
		waitText("External TAP URL: " + baseUrl + "ext/tap");
		openSelector();
		assertEquals(1, driver.findElements(By.cssSelector("[id*=removeTapIconItem-]")).size());
		visible(By.cssSelector("[id$=TableTreePanel-DropdownList-PushButton-button]")).click();
	}

	private static String editorText() {
		return visible(By.cssSelector("textarea")).getAttribute("value");
	}

	@Test
	public void queryRunsOnExternalService() {
		addExternalService();
		// its example holds a div of its own before the query
		clickText("Query examples");
		click(By.xpath("//*[contains(text(),'Spiral galaxies')]"));
		wait.until(d -> editorText().equals("SELECT TOP 10 name, morph_type, b_mag FROM extcat.galaxies WHERE morph_type LIKE 'S%'"));

		submitJob("extjob", "SELECT name, morph_type FROM extcat.galaxies WHERE name = 'M31'");
		visible(By.xpath("//tr[.//*[contains(text(),'extjob')]]//*[@title='Completed']"));
		click(By.xpath("//tr[.//*[contains(text(),'extjob')]]//*[@title='Display top 2000 results']"));
		waitText("SA(s)b");

		// the job's service is selected once, so its examples are asked once
		js("window.asked = []; var open = XMLHttpRequest.prototype.open;"
				+ " XMLHttpRequest.prototype.open = function(m, u) { asked.push(u); return open.apply(this, arguments); };");
		clickText("Show query in ADQL form");
		wait.until(d -> editorText().contains("WHERE name = 'M31'"));
		assertEquals(1L, js("return asked.filter(function(u) { return u.indexOf('examples?ext_tap_url=') >= 0; }).length"));
	}
}
