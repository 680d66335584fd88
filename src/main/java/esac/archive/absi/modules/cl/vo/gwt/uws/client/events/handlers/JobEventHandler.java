/*
 * Listener interface whose single method, onEvent, receives a JobEvent.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers;

import com.google.gwt.event.shared.EventHandler;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.JobEvent;

public interface JobEventHandler extends EventHandler {

	void onEvent(JobEvent event);

}
