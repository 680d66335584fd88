/*
 * Shows a notifications icon with an unread count and a popup listing messages, driven through the
 * NotificationPulsatingActions calls. startProcess shows the count and starts a repeating timer
 * that toggles the icon's opacity, and cancelTimer stops it and restores the icon.
 * updatePopupMessagesPanelContent rebuilds the popup's labels and stores the raw list that
 * getPopupMessagesPanelViewedMessages later returns. The popup is a separate panel anchored to the
 * icon and is not part of the widget tree.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.fade;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Notifications icon with the number of unread user notifications beside it. While that number
 * is above 0 the icon pulses. The popup lists the consolidated messages, one label each.
 * NotificationsPresenter drives it.
 */
public class NotificationPulsatingWidget extends Composite implements NotificationPulsatingActions {

	/**
	 * Element ids are built as baseId + this prefix + role, so two instances with different
	 * baseIds get distinct ids.
	 */
	private static final String GWT_BASE_ID = "NotificationPulsatingWidget-";

	/**
	 * Time between two steps of the pulse.
	 */
	private static final int PULSE_PERIOD_MS = 600;

	private Image icon;
	private Label count;
	private PopupPanel popup;
	private VerticalPanel messagesPanel;
	private Button closeButton;

	/**
	 * Holds the very list passed to the last updatePopupMessagesPanelContent call, not a copy; it
	 * starts empty so the getter never returns null before the first update.
	 */
	private List<String> viewedMessages = new ArrayList<String>();

	private boolean dimmed = false;

	/**
	 * Each run flips the opacity between 0.3 and 1.0, so with a 600 ms period one dim-and-bright
	 * cycle takes 1200 ms.
	 */
	private final Timer pulseTimer = new Timer() {
		@Override
		public void run() {
			dimmed = !dimmed;
			icon.getElement().getStyle().setOpacity(dimmed ? 0.3 : 1.0);
		}
	};

	public interface Resources extends ClientBundle {
		@Source("notifications_24x24.png")
		ImageResource notificationsIcon();
	}

	private final Resources resources = GWT.create(Resources.class);

	public NotificationPulsatingWidget(String baseId) {
		icon = new Image(resources.notificationsIcon());
		icon.getElement().setId(baseId + GWT_BASE_ID + "Image-icon");
		icon.setTitle("Notifications");
		icon.getElement().getStyle().setCursor(Style.Cursor.POINTER);

		count = new Label();
		count.getElement().setId(baseId + GWT_BASE_ID + "Label-count");
		count.setStyleName("esdc-gwt-vo-notifications-count");
		// Hidden until startProcess receives a count above 0.
		count.setVisible(false);

		HorizontalPanel iconPanel = new HorizontalPanel();
		iconPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		iconPanel.setSpacing(2);
		iconPanel.add(icon);
		iconPanel.add(count);

		Label title = new Label("Notifications");
		title.setStyleName("esdc-gwt-vo-Label-XXL");

		messagesPanel = new VerticalPanel();
		messagesPanel.getElement().setId(baseId + GWT_BASE_ID + "VerticalPanel-messages");
		messagesPanel.setSpacing(4);

		closeButton = new Button("Close");
		closeButton.getElement().setId(baseId + GWT_BASE_ID + "Button-close");
		closeButton.setStyleName("esdc-gwt-vo-button-esa");

		VerticalPanel popupContent = new VerticalPanel();
		popupContent.setSpacing(6);
		popupContent.add(title);
		popupContent.add(messagesPanel);
		popupContent.add(closeButton);
		popupContent.setCellHorizontalAlignment(closeButton, HasHorizontalAlignment.ALIGN_CENTER);

		// The popup closes only through its button, so the presenter can mark the shown messages
		// as read.
		popup = new PopupPanel(false);
		popup.getElement().setId(baseId + GWT_BASE_ID + "PopupPanel-popup");
		popup.addStyleName("esdc-gwt-vo-notifications-popup");
		popup.setWidget(popupContent);

		// Only the icon and count form this composite; the popup is attached separately when
		// shown.
		initWidget(iconPanel);
	}

	@Override
	public HasClickHandlers getImageHandler() {
		return icon;
	}

	@Override
	public HasClickHandlers getCloseButtonHandler() {
		return closeButton;
	}

	@Override
	public void showPopupMessagesPanel() {
		popup.showRelativeTo(icon);
	}

	@Override
	public void hidePopupMessagesPanel() {
		popup.hide();
	}

	/**
	 * Each consolidated message is shown as UwsUtils.createTextForNotifications gives it.
	 */
	@Override
	public void updatePopupMessagesPanelContent(List<String> rawMessages, Set<String> consolidatedMessages) {
		// Stored even when there is nothing to show, so the viewed list matches the last update.
		viewedMessages = rawMessages;
		messagesPanel.clear();
		// A null or empty set yields a single placeholder label instead of an empty popup.
		if (consolidatedMessages == null || consolidatedMessages.isEmpty()) {
			messagesPanel.add(new Label("No new notifications."));
			return;
		}
		for (String msg : consolidatedMessages) {
			messagesPanel.add(new Label(UwsUtils.createTextForNotifications(msg)));
		}
	}

	@Override
	public List<String> getPopupMessagesPanelViewedMessages() {
		return viewedMessages;
	}

	@Override
	public void startProcess(int numNewUserMessages) {
		// A count of 0 or less stops any running pulse and hides the count instead of showing "0".
		if (numNewUserMessages <= 0) {
			cancelTimer();
			return;
		}
		count.setText(String.valueOf(numNewUserMessages));
		count.setVisible(true);
		pulseTimer.scheduleRepeating(PULSE_PERIOD_MS);
	}

	@Override
	public void cancelTimer() {
		pulseTimer.cancel();
		// Resetting the flag makes the next pulse start by dimming from full opacity.
		dimmed = false;
		icon.getElement().getStyle().setOpacity(1.0);
		count.setVisible(false);
	}

}
