package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.notifications;

/**
 * Receiver of the notifications loaded from the server.
 */
public interface NotificationEvents {

	/**
	 * @param descriptions one notification per entry, as sent by the server
	 */
	void notifyNewEvents(String[] descriptions);

	void clearEvents();

}
