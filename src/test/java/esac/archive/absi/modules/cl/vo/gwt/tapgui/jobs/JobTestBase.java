package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.AfterClass;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Job tests: the compiled client served by the stand-in server on a free loopback port, driven in
 * headless Chromium.
 */
public abstract class JobTestBase {
	protected static Process server;
	protected static String baseUrl;
	protected static WebDriver driver;
	protected static WebDriverWait wait;
	protected static File vospace;

	/** Starts the stand-in (as the given user, or anonymous for null) and opens the page. */
	protected static void start(String user) throws Exception {
		vospace = Files.createTempDirectory("vospace").toFile();
		List<String> cmd = new java.util.ArrayList<>(List.of(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"tapstub.TapStubServer", "--port", "0", "--app", "target/www",
				"--vospace", vospace.toString()));
		if (user != null) {
			cmd.addAll(List.of("--user", user));
		}
		server = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("listening on port ")) {
		}
		baseUrl = "http://127.0.0.1:" + line.substring("listening on port ".length()).trim() + "/";
		Thread drain = new Thread(() -> out.lines().forEach(l -> { }));
		drain.setDaemon(true);
		drain.start();

		System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage",
				"--disable-quic", "--no-first-run", "--disable-background-networking",
				"--disable-component-update", "--disable-sync", "--window-size=1400,1000",
				"--user-data-dir=" + Files.createTempDirectory("chromium"));
		driver = new ChromeDriver(options);
		wait = new WebDriverWait(driver, Duration.ofSeconds(30));
		driver.get(baseUrl);
	}

	@AfterClass
	public static void stop() {
		if (driver != null) {
			driver.quit();
			driver = null;
		}
		if (server != null) {
			server.destroy();
			server = null;
		}
	}

	protected static WebElement visible(By by) {
		return wait.until(ExpectedConditions.visibilityOfElementLocated(by));
	}

	/** Clicks the displayed element whose own text is exactly the given one. */
	protected static void clickText(String text) {
		click(By.xpath("//*[normalize-space(text())='" + text + "']"));
	}

	/** The icon with that title in the job list's row of that job. */
	protected static By jobIcon(String jobName, String title) {
		return By.xpath("//tr[.//*[text()='" + jobName + "']]//*[@title='" + title + "']");
	}

	/** Submits the query from the ADQL tab's form as a job of that name; returns its id, once its row is listed. */
	protected static String submitJob(String name, String query) {
		clickText("Advanced (ADQL)");
		js("arguments[0].value = arguments[1]", visible(By.cssSelector("textarea")), query);
		WebElement box = visible(By.cssSelector("[id$=TextBox-jobName]"));
		box.clear();
		box.sendKeys(name);
		clickText("Submit Query");
		// the row's tooltip starts with the job's id
		return wait.until(d -> {
			try {
				return d.findElement(By.xpath("//div[@title][text()='" + name + "']")).getAttribute("title").split(" ")[0];
			} catch (StaleElementReferenceException e) {
				return null;
			}
		});
	}

	/** Clicks the first displayed element found, again if the page redraws it meanwhile. */
	protected static void click(By by) {
		wait.until(d -> {
			try {
				WebElement e = d.findElements(by).stream().filter(WebElement::isDisplayed).findFirst().orElse(null);
				if (e != null) {
					e.click();
				}
				return e != null;
			} catch (StaleElementReferenceException e) {
				return false;
			}
		});
	}

	protected static void waitText(String text) {
		wait.until(ExpectedConditions.presenceOfElementLocated(
				By.xpath("//*[contains(normalize-space(.),'" + text + "')]")));
	}

	/** From now on keeps each text that the element shows, however briefly: see recorded(). */
	protected static void recordTexts(String css) {
		js("window.recorded = []; var css = arguments[0]; new MutationObserver(function() {"
				+ " var l = document.querySelector(css);"
				+ " if (l && l.textContent && recorded.indexOf(l.textContent) < 0) recorded.push(l.textContent);"
				+ " }).observe(document.body, {subtree: true, childList: true, characterData: true});", css);
	}

	protected static List<?> recorded() {
		return (List<?>) js("return recorded");
	}

	protected static Object js(String script, Object... args) {
		return ((JavascriptExecutor) driver).executeScript(script, args);
	}

	protected static File file(String name, String content) throws Exception {
		File f = File.createTempFile("upload", name);
		Files.writeString(f.toPath(), content);
		return f;
	}
}
