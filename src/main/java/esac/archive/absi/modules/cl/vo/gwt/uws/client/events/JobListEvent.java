package esac.archive.absi.modules.cl.vo.gwt.uws.client.events;

import com.google.gwt.event.shared.GwtEvent;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.JobListEventHandler;

/**
 * Tells that the job list changed. With action "REFRESH" the job list reloads its first page.
 */
public class JobListEvent extends GwtEvent<JobListEventHandler> {

	/**
	 * Handlers register against this shared key, so it must not be reassigned.
	 */
	public static Type<JobListEventHandler> TYPE = new Type<JobListEventHandler>();

	private String action;

	public JobListEvent(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	@Override
	public Type<JobListEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(JobListEventHandler handler) {
		handler.onEvent(this);
	}

}
