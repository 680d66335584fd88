/*
 * Polls an EventsManager on a fixed schedule. start stores the manager and schedules a repeating
 * GWT timer whose every tick calls checkEvents, and any exception from a check is logged at debug
 * level instead of leaving the tick.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.user.client.Timer;

public class DefaultEventsManagerChecker implements EventsManagerChecker {

    private EventsManager eventsManager;

    public void initialize() {
    }

    public void start(final int checkTimeInterval, EventsManager em) {
        eventsManager = em;
        Timer refreshTimer = new Timer() {
            @Override
            public void run() {
                try {
                    eventsManager.checkEvents();
                } catch (Exception e) {
                    Log.debug(e.getMessage());
                }
            }
        };
        // checkTimeInterval is in milliseconds, as GWT's Timer.scheduleRepeating expects; the
        // timer object is not kept in a field.
        refreshTimer.scheduleRepeating(checkTimeInterval);
    }

}
