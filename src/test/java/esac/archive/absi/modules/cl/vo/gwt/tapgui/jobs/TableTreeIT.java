package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;

/**
 * The table tree of the Advanced (ADQL) tab: schemas, tables, columns on expanding a table, the
 * table info popup, and its "Show first 20 rows" quick view.
 */
public class TableTreeIT extends JobTestBase {
	@BeforeClass
	public static void open() throws Exception {
		start(null);
	}

	/** Opens the tree node with that label, if closed. */
	static void expand(String label) {
		WebElement img = visible(By.xpath("//div[normalize-space(text())='" + label
				+ "']/ancestor::div[@role='treeitem']/parent::td/preceding-sibling::td/img"));
		if (!img.findElement(By.xpath("ancestor::table[1]/following-sibling::div[1]")).isDisplayed()) {
			img.click();
		}
	}

	/** The popup of a tree label, as "Field: value" lines. */
	static String info(String label) {
		clickText(label);
		return visible(By.cssSelector(".esdc-gwt-vo-advanced-help")).getText().replace(":\n", ": ");
	}

	/** The texts of the n-th column (from 1) of the results table on screen. */
	static List<String> shownColumn(int n) {
		return driver.findElements(By.cssSelector("[id$=TableView-CellTable-table] tbody tr td:nth-child(" + n + ")"))
				.stream().filter(WebElement::isDisplayed).map(WebElement::getText).collect(Collectors.toList());
	}

	@Test
	public void treeShowsTablesColumnsAndInfo() {
		clickText("Advanced (ADQL)");
		expand("survey");
		waitText("survey.epoch_photometry");
		expand("survey.sources");
		for (String column : new String[] {"source_id", "designation", "ra", "dec", "parallax", "bp_rp"}) {
			visible(By.xpath("//div[@role='treeitem']//div[text()='" + column + "']"));
		}
		String info = info("survey.sources");
		assertTrue(info, info.contains("Name: survey.sources"));
		assertTrue(info, info.contains("Description: Main catalogue of the stand-in survey"));
		assertTrue(info, info.contains("Size (rows): 85"));
		assertTrue(info, info.contains("Show first 20 rows"));
		clickText("Advanced (ADQL)");
	}

	@Test
	public void quickViewShowsFirst20Rows() throws Exception {
		clickText("Advanced (ADQL)");
		expand("survey");
		info("survey.sources");
		clickText("Show first 20 rows");
		visible(By.xpath("//*[normalize-space(text())='1-20 of 20']"));
		List<String> shown = shownColumn(1);
		List<String> first = Files.readAllLines(Paths.get("stubs/server/data/main/survey.sources.csv")).stream()
				.filter(l -> !l.startsWith("#")).skip(1).limit(20).map(l -> l.split(",")[0])
				.collect(Collectors.toList());
		assertEquals(first, shown);
	}
}
