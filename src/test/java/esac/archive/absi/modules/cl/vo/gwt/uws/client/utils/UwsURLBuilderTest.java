package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils;

import com.google.gwt.junit.client.GWTTestCase;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails.JobsSearchPanelFunctions;
import esac.archive.absi.modules.cl.vo.gwt.uwsadm.client.util.AdmUtils;

/**
 * The UWS requests behind the job list: a page of jobs with order, filter and session, the
 * results of a job and the job rename.
 */
public class UwsURLBuilderTest extends GWTTestCase {
	private static final String CTX = "http://h/ctx/";

	public String getModuleName() { return "esac.archive.absi.modules.cl.vo.gwt.testmodules.Stateless"; }

	/** The job filter form with a name and a phase typed in. */
	static class Form implements JobsSearchPanelFunctions {
		public void clearSearchForm() { }
		public String getFilterByJobIdValue() { return null; }
		public String getFilterByJobNameValue() { return " my job&co "; }
		public String getFilterByOwnerIdValue() { return ""; }
		public String getFilterByPhaseIdValue() { return "COMPLETED"; }
		public String getFilterByQueryValue() { return " "; }
		public String getFilterByStartTimeInitValue() { return null; }
		public String getFilterByEndTimeInitValue() { return null; }
		public String getFilterByStartTimeLimitValue() { return "yesterday"; }
		public String getFilterByEndTimeLimitValue() { return null; }
	}

	public void testJobListPage() {
		// as JobPresenter asks for the second page of an anonymous user's session, filtered
		String filter = AdmUtils.createJobsFilter(new Form());
		assertEquals("jobname=my+job%26co&phase=COMPLETED&start_time_max=yesterday", filter);
		assertEquals(CTX + "tap/jobs/async?offset=20&limit=20&order=CREATION_TIME:DESC&filter_by_session=true"
				+ "&metadata_only=false&" + filter,
				UwsURLBuilder.buildGetAsyncJobs(CTX, 20, 20, "CREATION_TIME:DESC", filter, false, false, true));
	}

	public void testJobRequests() {
		assertEquals(CTX + "tap/async/J1/results/result?AVOID_CONTENT_ENCODING=true&format=votable",
				UwsURLBuilder.buildGetJobResults(CTX, "J1", null, "votable", true));
		assertEquals(CTX + "tap/async/J1/results/r2", UwsURLBuilder.buildGetJobResults(CTX, "J1", "r2", " ", false));
		assertEquals(CTX + "tap/admin?ACTION=job_change_name&JOBID=J1&JOBNAME=new+name%26x",
				UwsURLBuilder.buildJobChangeName(CTX, "J1", "new name&x"));
	}
}
