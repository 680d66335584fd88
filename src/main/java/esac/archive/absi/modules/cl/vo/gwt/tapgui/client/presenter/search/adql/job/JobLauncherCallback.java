package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;

/**
 * Called once the server has created an asynchronous job.
 */
public interface JobLauncherCallback {

	void jobLaunched(TapJob job);

}
