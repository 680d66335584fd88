package esac.archive.absi.modules.cl.vo.gwt.uws.client.events;

import com.google.gwt.event.shared.GwtEvent;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.ShareEventHandler;

/**
 * Asks the share UI to open the share dialog for one user table, named "schema.table".
 */
public class ShareEvent extends GwtEvent<ShareEventHandler> {

	/**
	 * Handlers register against this shared key, so it must not be reassigned.
	 */
	public static Type<ShareEventHandler> TYPE = new Type<ShareEventHandler>();

	private String tableName;

	public ShareEvent(String fullQualifiedTableName) {
		this.tableName = fullQualifiedTableName;
	}

	public String getTableName() {
		return tableName;
	}

	@Override
	public Type<ShareEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ShareEventHandler handler) {
		handler.onEvent(this);
	}

}
