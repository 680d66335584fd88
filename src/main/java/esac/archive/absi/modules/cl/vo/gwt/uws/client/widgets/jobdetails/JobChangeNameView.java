package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails;

import com.google.gwt.event.dom.client.HasClickHandlers;

/**
 * View of the edit-job-name dialog.
 */
public interface JobChangeNameView {

	HasClickHandlers getSubmitButton();

	HasClickHandlers getCancelButton();

	/**
	 * The name as currently edited.
	 */
	String getJobName();

	String getJobid();

	/**
	 * Sets the job to rename and the name the edit box starts with.
	 */
	void setJobData(String jobid, String jobName);

	void center();

	void show();

	void hide();

}
