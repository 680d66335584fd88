/*
 * Listener for TableEvent, whose dispatch calls onEvent with the event holding one DbTable and an
 * action string.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers;

import com.google.gwt.event.shared.EventHandler;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.TableEvent;

public interface TableEventHandler extends EventHandler {

	void onEvent(TableEvent event);

}
