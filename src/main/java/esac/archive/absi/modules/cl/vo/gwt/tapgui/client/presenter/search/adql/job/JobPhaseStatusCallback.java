package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job;

/**
 * Called with the phase of a job, as a UwsUtils.getJobStatusCode status code.
 */
public interface JobPhaseStatusCallback {

	void jobPhaseReceived(int status);

}
