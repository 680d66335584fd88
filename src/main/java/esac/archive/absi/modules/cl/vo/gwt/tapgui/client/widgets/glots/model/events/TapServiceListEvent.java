/*
 * Carries the hits accepted together in the external TAP search dialog to the handlers registered
 * for TYPE on the event bus.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.events;

import com.google.gwt.event.shared.GwtEvent;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsResult;

import java.util.List;

/**
 * The services and tables selected together in the external TAP search dialog.
 */
public class TapServiceListEvent extends GwtEvent<TapServiceListEventHandler> {

	/**
	 * One shared static type, so every handler added for it receives each such event.
	 */
	public static Type<TapServiceListEventHandler> TYPE = new Type<TapServiceListEventHandler>();

	private List<GlotsResult> glotsResults;

	public TapServiceListEvent(List<GlotsResult> glotsResults) {
		// The list is stored as given, without a copy.
		this.glotsResults = glotsResults;
	}

	public List<GlotsResult> getGlotsResults() {
		return glotsResults;
	}

	@Override
	public Type<TapServiceListEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TapServiceListEventHandler handler) {
		handler.onEvent(this);
	}

}
