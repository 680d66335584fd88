/*
 * Browser tests of the Basic tab, built on JobTestBase. Before each test the form is reset,
 * survey.sources is chosen, and the test waits until its columns are loaded. Each search is
 * submitted and its source_id column is compared, sorted, with the rows that expected() picks from
 * the same CSV data the server reads. Cone searches are checked by great-circle distance in
 * within().
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;

/**
 * The Basic tab: cone and box searches with a condition, columns and max results, the name
 * resolver, target-list and coordinates-list files, and "Show Query". Expected rows are read from
 * the stand-in's survey.sources data.
 */
public class BasicSearchIT extends JobTestBase {
	/**
	 * RA and Dec in degrees of the centres the resolver and coordinate files are expected to give
	 * for these targets.
	 */
	static final double[] M31 = {10.684708, 41.26875};
	static final double[] M45 = {56.75, 24.116667};

	@BeforeClass
	public static void open() throws Exception {
		start(null);
	}

	@Before
	public void reset() {
		clickText("Basic");
		clickText("Position");
		clickText("Reset Form");
		new Select(shown("[id$=ListBox-tables]")).selectByVisibleText("survey.sources");
		// Its columns are loaded once they are in the (hidden) table tree too.
		wait.until(d -> !d.findElements(By.xpath("//div[@role='treeitem']//div[text()='bp_rp']")).isEmpty());
	}

	/** The displayed element among those matching the css selector. */
	static WebElement shown(String css) {
		// The first displayed match is returned; wait.until retries while it is null.
		return wait.until(d -> d.findElements(By.cssSelector(css)).stream().filter(WebElement::isDisplayed)
				.findFirst().orElse(null));
	}

	static void type(String css, String text) {
		WebElement box = shown(css);
		box.clear();
		box.sendKeys(text);
	}

	/** source_id of the data rows that pass the test (ra, dec in degrees), sorted. */
	static List<String> expected(Predicate<double[]> test) throws Exception {
		// Lines starting with # are dropped, then the header; column 0 is source_id, and columns 2
		// and 3 are RA and Dec. Sorting makes the comparison ignore row order.
		return Files.readAllLines(Paths.get("stubs/server/data/main/survey.sources.csv")).stream()
				.filter(l -> !l.startsWith("#")).skip(1).map(l -> l.split(","))
				.filter(f -> test.test(new double[] {Double.parseDouble(f[2]), Double.parseDouble(f[3])}))
				.map(f -> f[0]).sorted().collect(Collectors.toList());
	}

	static boolean within(double[] p, double[] centre, double arcsec) {
		// Spherical law of cosines. Math.min keeps a rounding excess over 1 from making acos
		// return NaN. Radians are turned back into degrees, then × 3600 into arcsec; a point at
		// the centre gives 0.
		double r = Math.PI / 180;
		double cos = Math.sin(p[1] * r) * Math.sin(centre[1] * r)
				+ Math.cos(p[1] * r) * Math.cos(centre[1] * r) * Math.cos((p[0] - centre[0]) * r);
		return Math.acos(Math.min(1, cos)) / r * 3600 <= arcsec;
	}

	/** Submits and checks the source_id column of the new results against the expected rows. */
	static void submitAndCheck(List<String> expected) {
		// Once a new result set appears, the count of "No job id" texts grows; the wait below
		// relies on this.
		int tabs = driver.findElements(By.xpath("//*[text()='No job id']")).size();
		clickText("Submit Query");
		wait.until(d -> d.findElements(By.xpath("//*[text()='No job id']")).size() > tabs);
		// "1-N of N" means all N expected rows are on one page, so the shown column holds every
		// row.
		By pager = By.xpath("//*[normalize-space(text())='1-" + expected.size() + " of " + expected.size() + "']");
		wait.until(d -> d.findElements(pager).stream().anyMatch(WebElement::isDisplayed));
		assertEquals(expected, TableTreeIT.shownColumn(1).stream().sorted().collect(Collectors.toList()));
	}

	/** Picks a radio button (name, equatorial, circle, box) of the Position or File tab. */
	static void pick(String tab, String radio) {
		clickText(tab);
		// The radio ids follow search-<tab>-RadioButton-<radio>, for example
		// search-position-RadioButton-circle.
		shown("[id$=search-" + tab.toLowerCase() + "-RadioButton-" + radio + "] input").click();
	}

	static void radius(String value, String unit) {
		type("[id$=RadiusPanel-TextBox-radius]", value);
		shown("[id$=radiusUnitButton]").click();
		clickText(unit);
	}

	static String editorText() {
		return (String) js("return arguments[0].value", shown("textarea"));
	}

	@Test
	public void coneWithConditionColumnsAndMaxResults() throws Exception {
		pick("Position", "equatorial");
		pick("Position", "circle");
		type("[id$=eqRaTextBox]", "10.684708");
		// An empty Dec is refused with a message, and no query is run.
		type("[id$=eqDecTextBox]", "");
		clickText("Submit Query");
		waitText("Please give both RA and Dec of the circle centre.");
		type("[id$=eqDecTextBox]", "41.26875");
		// 1 arc min is 60 arcsec in the check below and 1/60 = 0.0166…° in the ADQL, hence the
		// "0.01" prefix.
		radius("1", "arc min");
		clickText("Add condition");
		new Select(shown("[id$=ListBox-column]")).selectByVisibleText("dec");
		new Select(shown("[id$=ListBox-operator]")).selectByVisibleText(">");
		type("[id$=TextBox-value]", "41.26");
		shown("[id$=MultipleDropdownList-PushButton-button]").click();
		for (String column : new String[] {"source_id", "dec"}) {
			shown("[id$=MultipleDropdownList-PopupPanel-popupPanel]").findElement(By.xpath(".//label[text()='" + column + "']")).click();
		}
		clickText("Columns to display:");
		new Select(visible(By.xpath("//*[normalize-space(text())='Max. number of results:']/following::select[1]")))
				.selectByVisibleText("100");
		// The expected rows are those within the cone that also satisfy the added condition dec >
		// 41.26.
		submitAndCheck(expected(p -> within(p, M31, 60) && p[1] > 41.26));
		assertEquals(List.of("source_id", "dec"), driver.findElements(By.cssSelector("[id$=TableView-CellTable-table] thead th"))
				.stream().filter(WebElement::isDisplayed).map(e -> e.getText().split("\n")[0]).collect(Collectors.toList()));

		clickText("Show query in ADQL form");
		String query = editorText();
		assertTrue(query, query.startsWith("SELECT TOP 100") && query.contains("CIRCLE('ICRS',10.684708,41.26875,0.01"));
	}

	@Test
	public void boxSearchRefusesMalformedCoordinate() throws Exception {
		pick("Position", "equatorial");
		pick("Position", "box");
		type("[id$=eqRaRangeStartTextBox]", "10.6x");
		type("[id$=eqRaRangeEndTextBox]", "10.7");
		type("[id$=eqDecRangeStartTextBox]", "41.2");
		type("[id$=eqDecRangeEndTextBox]", "41.3");
		clickText("Submit Query");
		waitText("RA interval start format not valid");
		// The message quotes the rejected input exactly.
		assertEquals("RA interval start format not valid: '10.6x'", shown(".tapgui-MessagePanel").getText());
		type("[id$=eqRaRangeStartTextBox]", "10.6");
		submitAndCheck(expected(p -> p[0] >= 10.6 && p[0] <= 10.7 && p[1] >= 41.2 && p[1] <= 41.3));
	}

	@Test
	public void nameResolverAndConeAroundTarget() throws Exception {
		pick("Position", "name");
		type("[id$=nameTextBox]", "Nowhere");
		waitText("Nowhere Not resolved");
		type("[id$=nameTextBox]", "M31");
		waitText("M31 resolved");
		radius("20", "arc sec");
		submitAndCheck(expected(p -> within(p, M31, 20)));
	}

	@Test
	public void targetListFile() throws Exception {
		pick("File", "name");
		// The second name cannot be resolved, so the file is refused before another one is given.
		shown("input[type=file]").sendKeys(file(".txt", "M31\nNowhere\n").getAbsolutePath());
		waitText("ERROR at line 2. Unable to resolve target");
		assertTrue(shown(".tapgui-MessagePanel").getText().endsWith("Unable to resolve target 'Nowhere'"));
		shown("input[type=file]").sendKeys(file(".txt", "M31\nM45\n").getAbsolutePath());
		waitText("2 targets found");
		waitText("File validated");
		radius("20", "arc sec");
		submitAndCheck(expected(p -> within(p, M31, 20) || within(p, M45, 20)));
	}

	@Test
	public void coordinatesListFile() throws Exception {
		pick("File", "equatorial");
		shown("input[type=file]").sendKeys(file(".txt", "10.684708,41.26875\n56.75;24.116667\n").getAbsolutePath());
		waitText("Fomat ERROR at line 2");
		clickText("OK");
		// 3:47:00 is 3h47m × 15 = 56.75°, and +24:07:00 is 24.116667°, the M45 centre.
		shown("input[type=file]").sendKeys(file(".txt", "10.684708,41.26875\n3:47:00,+24:07:00\n").getAbsolutePath());
		waitText("2 entries found");
		radius("20", "arc sec");
		submitAndCheck(expected(p -> within(p, M31, 20) || within(p, M45, 20)));
	}

	@Test
	public void showQueryOpensItInTheEditor() {
		pick("Position", "name");
		type("[id$=nameTextBox]", "M45");
		waitText("M45 resolved");
		clickText("Show Query");
		wait.until(d -> editorText().contains("FROM survey.sources"));
		String query = editorText();
		// The resolved target shows propagated coordinates with six decimals, so 56.75 appears as
		// 56.750000.
		assertTrue(query, query.startsWith("SELECT TOP ") && query.contains("CIRCLE('ICRS',COORD1(EPOCH_PROP_POS(56.750000,24.116667,"));
	}
}
