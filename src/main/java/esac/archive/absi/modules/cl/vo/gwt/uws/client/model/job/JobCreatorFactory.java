package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job;

/**
 * Holds the global JobCreator. Until setHandler is called, plain UwsJob objects are built.
 */
public class JobCreatorFactory {

	private static JobCreator handler = null;

	private JobCreatorFactory() {
		//empty
	}

	public static JobCreator getHandler() {
		if (handler == null) {
			handler = new JobCreator() {
				@Override
				public Job create(String jobId) {
					return new UwsJob(jobId);
				}

				@Override
				public Job create(String uwsJobId, String title) {
					return new UwsJob(uwsJobId, title);
				}
			};
		}
		return handler;
	}

	public static void setHandler(JobCreator h) {
		JobCreatorFactory.handler = h;
	}
}
