package esac.archive.absi.modules.cl.vo.gwt.uws.client.events;

import com.google.gwt.event.shared.GwtEvent;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.events.handlers.JobEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;

/**
 * Asks for an action on one job. Handlers compare the action with equals, so it must be one of the
 * TapJobActions texts, e.g. "Display results".
 */
public class JobEvent extends GwtEvent<JobEventHandler> {

	/**
	 * Handlers register against this shared key, so it must not be reassigned.
	 */
	public static Type<JobEventHandler> TYPE = new Type<JobEventHandler>();

	private Job job;
	private String action;

	public JobEvent(Job job, String action) {
		this.job = job;
		this.action = action;
	}

	public Job getJob() {
		return job;
	}

	public String getAction() {
		return action;
	}

	@Override
	public Type<JobEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(JobEventHandler handler) {
		handler.onEvent(this);
	}

}
