package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job;

/**
 * Builds the job objects the parsers fill, so that an application can have its own Job type.
 */
public interface JobCreator {

	Job create(String jobId);

	/**
	 * @param title the job name
	 */
	Job create(String uwsJobId, String title);

}
