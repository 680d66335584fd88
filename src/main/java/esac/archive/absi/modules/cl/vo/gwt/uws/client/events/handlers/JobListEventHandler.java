/*
 * Listener for JobListEvent, whose dispatch calls onEvent with the event so its action can be
 * read.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers;

import com.google.gwt.event.shared.EventHandler;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.JobListEvent;

public interface JobListEventHandler extends EventHandler {

	void onEvent(JobListEvent event);

}
