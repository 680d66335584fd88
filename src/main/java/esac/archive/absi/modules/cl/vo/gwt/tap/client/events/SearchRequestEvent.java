package esac.archive.absi.modules.cl.vo.gwt.tap.client.events;

import com.google.gwt.event.shared.GwtEvent;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.events.handlers.SearchRequestEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.SearchInfo;

/**
 * Asks for a search to be run and its results shown. Fired by the simple search form and by the
 * tree's quick view.
 */
public class SearchRequestEvent extends GwtEvent<SearchRequestEventHandler> {

	public static Type<SearchRequestEventHandler> TYPE = new Type<SearchRequestEventHandler>();

	private SearchInfo searchInfo;

	public SearchRequestEvent(SearchInfo searchInfo) {
		this.searchInfo = searchInfo;
	}

	public SearchInfo getSearchInfo() {
		return searchInfo;
	}

	@Override
	public Type<SearchRequestEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(SearchRequestEventHandler handler) {
		handler.doExecuteSearch(this);
	}

}
