/*
 * Receives TapTreeEvents; onEvent reads the pressed action with getAction.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.model.events;

import com.google.gwt.event.shared.EventHandler;

public interface TapTreeEventHandler extends EventHandler {

	void onEvent(TapTreeEvent event);

}
