/*
 * Pairs one DbTable with an action string and passes both to each TableEventHandler through
 * dispatch, which calls onEvent with this event. Both values are set once in the constructor and
 * only read afterwards.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.events;

import com.google.gwt.event.shared.GwtEvent;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.TableEventHandler;

/**
 * The table-side twin of JobEvent: asks for an action, e.g. "Datalink", on one table.
 */
public class TableEvent extends GwtEvent<TableEventHandler> {

	/**
	 * The key that getAssociatedType returns, so the event bus sends TableEvents only to handlers
	 * registered under TYPE.
	 */
	public static Type<TableEventHandler> TYPE = new Type<TableEventHandler>();

	private DbTable table;
	private String action;

	public TableEvent(DbTable table, String action) {
		this.table = table;
		this.action = action;
	}

	public DbTable getTable() {
		return table;
	}

	public String getAction() {
		return action;
	}

	@Override
	public Type<TableEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(TableEventHandler handler) {
		handler.onEvent(this);
	}

}
