package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;

/**
 * The start: the page opens with its three tabs.
 */
public class StartIT extends JobTestBase {
	@BeforeClass
	public static void open() throws Exception {
		start(null);
	}

	@Test
	public void pageOpensWithItsTabs() {
		waitText("Basic");
		waitText("Results");
		clickText("Advanced (ADQL)");
		visible(By.cssSelector("textarea"));
	}
}
