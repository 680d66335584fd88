package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job;

/**
 * Per-row actions of the jobs table. Each job keeps a reference to the object that carries them
 * out (see Job.getJobFunctions).
 */
public interface JobFunctions {

	void jobItemdelete(Job job);

	void jobItemShowResults(Job job);

	void jobItemLaunchSamp(Job job);

	void jobItemUploadResults(Job job);

	void jobItemDownloadResults(Job job);

	void jobItemShowAdql(Job job);

	void jobItemShowError(Job job);

	void jobItemShowSummary(Job job);

	void jobItemSendToVOSpace(Job job);

	void jobInfo(Job job);

	void jobItemEditJobName(Job job);

	void jobItemDatalink(Job job);

}
