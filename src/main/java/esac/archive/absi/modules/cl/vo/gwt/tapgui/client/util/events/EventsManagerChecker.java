package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events;

/**
 * Scheduler that makes an EventsManager poll the server.
 */
public interface EventsManagerChecker {

	void initialize();

	/**
	 * @param checkTimeInterval milliseconds between two checks
	 * @param em the manager whose checkEvents() is called
	 */
	void start(int checkTimeInterval, EventsManager em);

}
