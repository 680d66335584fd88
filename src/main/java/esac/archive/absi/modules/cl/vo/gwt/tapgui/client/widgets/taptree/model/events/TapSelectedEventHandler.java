/*
 * Receives TapSelectedEvents from the event bus through onEvent.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.model.events;

import com.google.gwt.event.shared.EventHandler;

public interface TapSelectedEventHandler extends EventHandler {

	void onEvent(TapSelectedEvent event);

}
