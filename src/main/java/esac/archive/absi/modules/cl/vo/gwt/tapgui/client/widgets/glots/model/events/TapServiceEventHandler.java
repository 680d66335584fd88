/*
 * Callback for TapServiceEvent, called by the event's dispatch.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.events;

import com.google.gwt.event.shared.EventHandler;

public interface TapServiceEventHandler extends EventHandler {

	void onEvent(TapServiceEvent event);

}
