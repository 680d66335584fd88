package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.fade;

import com.google.gwt.event.dom.client.HasClickHandlers;

import java.util.List;
import java.util.Set;

/**
 * View of the notifications icon: it pulses while there are unread user notifications, and
 * clicking it opens a popup that lists them.
 */
public interface NotificationPulsatingActions {

	/**
	 * The icon; a click asks for the popup.
	 */
	HasClickHandlers getImageHandler();

	/**
	 * The close button of the popup.
	 */
	HasClickHandlers getCloseButtonHandler();

	void showPopupMessagesPanel();

	void hidePopupMessagesPanel();

	/**
	 * Fills the popup with the consolidated messages and remembers the raw messages behind them.
	 */
	void updatePopupMessagesPanelContent(List<String> rawMessages, Set<String> consolidatedMessages);

	/**
	 * The raw messages the popup was last filled with, i.e. the ones the user has seen.
	 */
	List<String> getPopupMessagesPanelViewedMessages();

	/**
	 * Shows the number of unread user notifications and pulses while it is above 0.
	 */
	void startProcess(int numNewUserMessages);

	/**
	 * Stops the pulse and hides the count.
	 */
	void cancelTimer();

}
