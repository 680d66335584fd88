/*
 * Carries an int code for the pressed tree action button and is dispatched to the
 * TapTreeEventHandlers registered under TYPE.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.model.events;

import com.google.gwt.event.shared.GwtEvent;

/**
 * An action button of the table tree was pressed.
 */
public class TapTreeEvent extends GwtEvent<TapTreeEventHandler> {

	/**
	 * TapTreePresenter.bind maps each view button to one of these codes; the constructor accepts
	 * any int.
	 */
	public static final int ACTION_XMATCH = 0;
	public static final int ACTION_UPLOAD = 1;
	public static final int ACTION_REMOVE = 2;
	public static final int ACTION_EDIT = 3;
	public static final int ACTION_SHARE = 4;

	public static Type<TapTreeEventHandler> TYPE = new Type<TapTreeEventHandler>();

	private int action;

	public TapTreeEvent(int action) {
		this.action = action;
	}

	public int getAction() {
		return action;
	}

	@Override
	public Type<TapTreeEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TapTreeEventHandler handler) {
		handler.onEvent(this);
	}

}
