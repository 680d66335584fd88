/*
 * Feeds tap/notification lines to NotificationsPresenter and checks three results: the counts it
 * shows, the system warnings it posts on a SimpleEventBus, and the texts its popup receives. Icon
 * is a fake view that records the count passed to each startProcess call, keeps the click handler
 * the presenter registers on the image, and stores what updatePopupMessagesPanelContent receives.
 * The test sends two batches of lines, then calls the stored click handler to open the popup and
 * reads back what it was given.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.notifications;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.NotificationEvent;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.NotificationEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.notification.Notification;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.fade.NotificationPulsatingActions;

/**
 * The lines of tap/notification ("id[type: T, S]=message"): user notifications counted once per
 * type, subtype and message, system warnings (-100) sent on the bus, and the texts shown.
 */
public class NotificationsPresenterTest {
	/**
	 * getImageHandler returns this, so the presenter's image click handler lands in the click
	 * field; the close button gets a fresh Icon, so its handler is dropped.
	 */
	static class Icon implements NotificationPulsatingActions, HasClickHandlers {
		ClickHandler click;
		List<Integer> counts = new ArrayList<Integer>();
		List<String> raw;
		Set<String> shown;

		public HandlerRegistration addClickHandler(ClickHandler h) {
			click = h;
			return null;
		}
		public void fireEvent(GwtEvent<?> event) { }
		public HasClickHandlers getImageHandler() { return this; }
		public HasClickHandlers getCloseButtonHandler() { return new Icon(); }
		public void showPopupMessagesPanel() { }
		public void hidePopupMessagesPanel() { }
		public void updatePopupMessagesPanelContent(List<String> r, Set<String> c) {
			raw = r;
			shown = c;
		}
		public List<String> getPopupMessagesPanelViewedMessages() { return raw; }
		public void startProcess(int n) { counts.add(n); }
		public void cancelTimer() { }
	}

	@Test
	public void userNotificationsCountedOnceAndWarningsSent() {
		Icon icon = new Icon();
		SimpleEventBus bus = new SimpleEventBus();
		final List<NotificationEvent> events = new ArrayList<NotificationEvent>();
		bus.addHandler(NotificationEvent.TYPE, new NotificationEventHandler() {
			public void onEvent(NotificationEvent event) { events.add(event); }
		});
		NotificationsPresenter presenter = new NotificationsPresenter("http://h/ctx/", bus, null, icon);

		presenter.notifyNewEvents(new String[] {"41[type: 210, 0]=Table shared:user_b.stars",
				"42[type: 210, 0]=Table shared:user_b.stars", "43[type: 212, 1]=Item removed:grp1",
				"44[type: -100, 1]= Maintenance at 18:00 ", "OK", " "});
		presenter.notifyNewEvents(new String[] {"43[type: 212, 1]=Item removed:grp1", "46[type: 211, 0]=Group updated:g"});
		// startProcess gets the running total after each batch, not the number of lines added.
		assertEquals(Arrays.asList(2, 3), icon.counts);
		assertEquals(1, events.size());
		assertEquals("ADD_SYSTEM_WARNINGS", events.get(0).getAction());
		Notification n = events.get(0).getNotifications().iterator().next();
		// The warning's message arrives trimmed: the spaces around " Maintenance at 18:00 " are
		// gone.
		assertEquals("44/-100/1/Maintenance at 18:00", n.getId() + "/" + n.getType() + "/" + n.getSubtype() + "/" + n.getMessage());

		// The handler is called with a null event, so the presenter's click code must not read the
		// event.
		icon.click.onClick(null);
		// The raw list has five entries, while the shown set below holds only three distinct
		// texts.
		assertEquals(5, icon.raw.size());
		List<String> texts = new ArrayList<String>();
		for (String msg : icon.shown) {
			texts.add(UwsUtils.createTextForNotifications(msg));
		}
		// Types 210 and 212 get readable prefixes; type 211 has none here and comes back as its
		// stored text without the id. The expected order is the set's iteration order.
		assertEquals(Arrays.asList("New shared table: user_b.stars", "[type: 211, 0]=Group updated:g",
				"Removed shared item: grp1"), texts);
	}
}
