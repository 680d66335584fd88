package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.events;

import com.google.gwt.event.shared.GwtEvent;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsResult;

/**
 * Asks to show a TAP service (and, for a table result, to add that table to its tree).
 */
public class TapServiceEvent extends GwtEvent<TapServiceEventHandler> {

	public static Type<TapServiceEventHandler> TYPE = new Type<TapServiceEventHandler>();

	private GlotsResult glotsResult;

	public TapServiceEvent(GlotsResult glotsResult) {
		this.glotsResult = glotsResult;
	}

	public GlotsResult getGlotsResult() {
		return glotsResult;
	}

	@Override
	public Type<TapServiceEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TapServiceEventHandler handler) {
		handler.onEvent(this);
	}

}
