/*
 * SearchRequestEvent.dispatch calls doExecuteSearch, passing the event that carries the SearchInfo
 * to run.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.events.handlers;

import com.google.gwt.event.shared.EventHandler;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.events.SearchRequestEvent;

public interface SearchRequestEventHandler extends EventHandler {

	void doExecuteSearch(SearchRequestEvent event);

}
