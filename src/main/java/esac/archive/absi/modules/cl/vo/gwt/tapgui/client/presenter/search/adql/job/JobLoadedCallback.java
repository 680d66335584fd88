package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;

/**
 * Called with a job loaded from the server.
 */
public interface JobLoadedCallback {

	void jobReceived(Job job);

}
