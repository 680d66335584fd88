package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.model.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Announces the TAP service now shown in the table tree; an empty string is the application's own
 * service.
 */
public class TapSelectedEvent extends GwtEvent<TapSelectedEventHandler> {

	public static Type<TapSelectedEventHandler> TYPE = new Type<TapSelectedEventHandler>();

	private String tapServer;

	public TapSelectedEvent(String tapServer) {
		this.tapServer = tapServer;
	}

	public String getTapServer() {
		return tapServer;
	}

	@Override
	public Type<TapSelectedEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TapSelectedEventHandler handler) {
		handler.onEvent(this);
	}

}
