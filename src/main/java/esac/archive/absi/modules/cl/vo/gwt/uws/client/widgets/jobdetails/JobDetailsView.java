/*
 * Lets a presenter fill the job-details dialog from a Job, react to its buttons, and reach the
 * nested rename dialog.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails;

import com.google.gwt.event.dom.client.HasClickHandlers;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;

/**
 * View of the job-details dialog.
 */
public interface JobDetailsView {

	HasClickHandlers getCancelButton();

	HasClickHandlers getChangeJobNameButton();

	void populateFields(Job job);

	JobChangeNameView getJobChangeNameView();

	/**
	 * Called by JobChangeNamePresenter after a successful rename.
	 */
	void updateJobName(String jobName);

	void center();

	void show();

	void hide();

}
