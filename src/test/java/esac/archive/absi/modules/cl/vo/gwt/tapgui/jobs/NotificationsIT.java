package esac.archive.absi.modules.cl.vo.gwt.tapgui.jobs;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.support.ui.ExpectedConditions;

/**
 * What the server tells a signed-in user (alice) without a reload: notifications (a colleague
 * shared a table with her) and server events (a job and a table made outside the page).
 */
public class NotificationsIT extends JobTestBase {
	@BeforeClass
	public static void open() throws Exception {
		start("alice");
	}

	@Test
	public void unreadNotificationsListedThenMarkedRead() throws Exception {
		By count = By.cssSelector("[id$=NotificationPulsatingWidget-Label-count]");
		assertEquals("1", visible(count).getText());
		visible(By.cssSelector("[id$=NotificationPulsatingWidget-Image-icon]")).click();
		assertEquals("New shared table: user_colleague.favourites", visible(By.cssSelector(
				"[id$=NotificationPulsatingWidget-VerticalPanel-messages] .gwt-Label")).getText());
		clickText("Close");
		wait.until(ExpectedConditions.invisibilityOfElementLocated(count));
		wait.until(d -> {
			try {
				return UserTablesIT.http("GET", "tap/notification?action=GetNotifications", null).body().isEmpty();
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void serverChangesRefreshJobsAndTree() throws Exception {
		clickText("Advanced (ADQL)");
		// a new session's first poll reports nothing from before it (here: the share notification)
		assertEquals("", UserTablesIT.http("GET", "tap/event", null).body());
		String id = UserTablesIT.job("made_outside", "SELECT TOP 3 source_id, ra, dec FROM survey.sources");
		visible(By.xpath("//tr[.//*[text()='made_outside']]//*[@title='Completed']"));
		assertEquals(200, UserTablesIT.http("POST", "Upload?TABLE_NAME=outside_table&JOBID=" + id, null).statusCode());
		UserTablesIT.present(UserTablesIT.treeItem("user_alice.outside_table"));
	}
}
