/*
 * Parses UWS XML through the handler installed in gwtSetUp and checks the jobs through the same
 * UwsUtils and TapUtils calls that produce what users see: status text, size text, tooltip and
 * list entries. A single job covers times, parameters and results. An error job covers missing
 * values, and a job list covers the total, a job without id and an unknown phase.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.xml;

import java.util.List;

import com.google.gwt.junit.client.GWTTestCase;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJobCreator;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.xml.TapJobXmlParserHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobCreatorFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobsList;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;

/**
 * UWS job and job-list documents read into jobs, as the job list and the job details show them.
 */
public class UwsJobXmlParserTest extends GWTTestCase {
	/**
	 * Namespace declarations spliced into each root element, so the uws, xlink and esatapplus
	 * prefixes resolve.
	 */
	private static final String NS = " xmlns:uws='http://www.ivoa.net/xml/UWS/v1.0'"
			+ " xmlns:xlink='http://www.w3.org/1999/xlink' xmlns:esatapplus='http://esa.int/xml/EsaTapPlus'";

	public String getModuleName() { return "esac.archive.absi.modules.cl.vo.gwt.testmodules.UwsXml"; }

	private static String param(String id, String value) {
		return "<uws:parameter id='" + id + "' esatapplus:parameter_type='string' esatapplus:parameter_data_type='String'>"
				+ value + "</uws:parameter>";
	}

	/**
	 * Runs before each test so that parseJobExtended returns TapJob instances, which the casts
	 * below rely on.
	 */
	@Override
	protected void gwtSetUp() {
		// as TapGuiSearchPresenter sets them up
		JobCreatorFactory.setHandler(new TapJobCreator());
		UwsXmlParserHandlerFactory.setHandler(new TapJobXmlParserHandler());
	}

	public void testJobPhaseTimesParametersAndResults() {
		String xml = "<uws:job" + NS + ">\n<uws:jobId>1709287200000O</uws:jobId>"
				+ "<uws:ownerId>user_a</uws:ownerId><uws:phase>COMPLETED</uws:phase>\n"
				+ "<uws:startTime>2024-03-01T10:00:00.000Z</uws:startTime><uws:endTime>2024-03-01T10:00:02.500Z</uws:endTime>"
				+ "<uws:executionDuration>600</uws:executionDuration><uws:name>stars</uws:name>\n<uws:parameters>"
				+ param("query", "SELECT TOP 5 * FROM cat.src WHERE mag &lt; 5") + param("format", "votable")
				+ param("request", "EXTERNAL_TAP") + param("ext_tap_url", "http://ext/tap") + "</uws:parameters>\n"
				+ "<uws:results><uws:result id='extra' xlink:href='http://h/extra'/>"
				+ "<uws:result id='result' xlink:href='http://h/r' mime='application/x-votable+xml' rows='42' size='2048'/>"
				+ "</uws:results></uws:job>";
		TapJob job = (TapJob) UwsXmlParserHandlerFactory.getHandler().parseJobExtended(xml);

		assertEquals("COMPLETED", UwsUtils.getJobStatusAsString(job));
		assertTrue(job.isFinished());
		assertEquals(1709287200000L, job.getStartTime().getTime());
		assertEquals(600, job.getMaxDuration());
		assertEquals(UwsConstants.OutputFormat.votable, job.getDataOutputFormat());
		// The URL comes from the result with id result, not the first one listed.
		assertEquals("http://h/r", job.getResultUrl());
		// 2048 bytes divided by 1024 gives the "2.0 KB" shown.
		assertEquals("2.0 KB", UwsUtils.getJobSizeText(job));
		// The tooltip keeps the raw size, shows the 2.5 seconds between start and end as 2 s, and
		// shows the query with &lt; unescaped.
		assertEquals("1709287200000O - stars\n\nResulting rows: 42\nResulting size: 2048\nProcessing time: 2 s"
				+ "\nExternal TAP: http://ext/tap\n\nQuery:\nSELECT TOP 5 * FROM cat.src WHERE mag < 5", TapUtils.getJobTooltip(job));

		String msg = "Cannot parse query \"SELECT x\" for job 9";
		job = (TapJob) UwsXmlParserHandlerFactory.getHandler().parseJobExtended("<uws:job" + NS + "><uws:jobId>9</uws:jobId>"
				+ "<uws:phase>ERROR</uws:phase><uws:parameters>" + param("format", "unknown") + "</uws:parameters><uws:errorSummary>"
				+ "<uws:message>" + msg.replace("\"", "&quot;") + "</uws:message></uws:errorSummary></uws:job>");
		// The ERROR phase reads as status 5 and format unknown gives no output format. Without a
		// request parameter the job is not external, and without results the row count is -1.
		assertEquals(5, job.getStatus());
		assertNull(job.getDataOutputFormat());
		assertFalse(job.isExternalTap());
		assertEquals(-1, job.getResultRows());
		assertEquals(msg, job.getMessage());
	}

	public void testJobListWithTotal() {
		String xml = "<uws:jobs" + NS + " total='57'>"
				+ "<uws:job><uws:jobId>A1</uws:jobId><uws:phase>EXECUTING</uws:phase><uws:name>n1</uws:name></uws:job>"
				+ "<uws:job><uws:phase>QUEUED</uws:phase></uws:job>"
				+ "<uws:job><uws:jobId>A3</uws:jobId><uws:phase>held</uws:phase></uws:job></uws:jobs>";
		JobsList list = UwsXmlParserHandlerFactory.getHandler().parseJobsExtended(xml);
		assertEquals(57, list.getNumTotalResults());
		List<Job> jobs = list.getJobs();
		// The job without a jobId still takes a place in the list, as null.
		assertEquals(3, jobs.size());
		assertEquals("A1 - n1", UwsUtils.getJobIdToShow(jobs.get(0)));
		assertEquals("EXECUTING", UwsUtils.getJobStatusAsString(jobs.get(0)));
		assertFalse(jobs.get(0).isFinished());
		assertNull(jobs.get(1));
		// A phase in lower case, held, is not recognised and shows as Unknown.
		assertEquals("Unknown", UwsUtils.getJobStatusAsString(jobs.get(2)));
		// A list without a total attribute reports 0.
		assertEquals(0, UwsXmlParserHandlerFactory.getHandler().parseJobsExtended("<uws:jobs" + NS + "/>").getNumTotalResults());
	}
}
