/*
 * Builds a TapJob from the XML element of one UWS job. parseJobInternal reads each child element
 * by its prefixed uws: name. It takes the query, output format, description, session and type from
 * the parsed parameters, and the link, rows, size, MIME type and encoding from the main result. It
 * then copies all of this onto a job made by JobCreatorFactory. It returns null when the node has
 * no children, carries no uws:jobId, or a DOMException is thrown.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.xml;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.xml.client.DOMException;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.xml.UtilsXmlParserHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobCreatorFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobErrorSummary;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobParameter;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobResults;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.xml.UwsDefaultXmlParserHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.xml.UwsXmlParserHandler;

import java.util.Date;
import java.util.List;

public class TapJobXmlParserHandler extends UwsDefaultXmlParserHandler
		implements UwsXmlParserHandler {

	public final static String EXTENDED_NAMESPACE = "esatapplus";

	@Override
	public void initialize() {

	}

	/**
	 * Parse the document that contains information about a particular TAP UWS
	 * job using the TAP UWS XML schema.
	 * 
	 * @param jobNode
	 *            tap job uws xml document node
	 * 
	 * @return the tap job information.
	 */
	@Override
	public Job parseJobInternal(Node jobNode) {

		try {

			// A null or empty child list leaves nothing to read, so null is returned before any
			// job is made.
			NodeList nl = jobNode.getChildNodes();

			if (nl == null)
				return null;

			int size = nl.getLength();

			if (size < 1)
				return null;

			// ----------------------------------------
			// default UWS parameters to be extracted
			// ----------------------------------------
			String jobId = null;
			String jobName = null;
			String jobDesc = null;
			String jobType = null;
			String jobSession = null;
			String jobOwnerId = null;
			String jobPhase = null;
			String jobAdql = null;
			String jobResultUrl = null;
			// -1 marks rows, size and execution duration as unknown when the matching element or
			// result is absent.
			long jobResultRows = -1;
			long jobResultSize = -1;
			String jobResultMime = null;
			String jobResultEnc = null;
			String jobDataOutputFormat = null;

			Date startTime = null;

			Date endTime = null;

			Date destructionTime = null;

			long maxDuration = -1;

			Date creationTime = null;

			String locationId = null;

			List<JobParameter> params = null;
			List<JobResults> results = null;
			JobErrorSummary errorSummary = null;

			// Names are compared with the uws: prefix exactly as written, so elements under
			// another prefix, or none, are skipped. Such a document then has no jobId and yields
			// null. If an element repeats, the later one wins.
			for (int i = 0; i < size; i++) {
				Node n = nl.item(i);
				String nodeName = n.getNodeName();

				if ("uws:jobId".equals(nodeName))
					jobId = UtilsXmlParserHandler.extractNodeValue(n);
				else if ("uws:ownerId".equals(nodeName))
					jobOwnerId = UtilsXmlParserHandler.extractNodeValue(n);
				else if ("uws:phase".equals(nodeName))
					jobPhase = UtilsXmlParserHandler.extractNodeValue(n);
				else if ("uws:startTime".equals(nodeName))
					startTime = UtilsXmlParserHandler.extractDate(n);
				else if ("uws:endTime".equals(nodeName))
					endTime = UtilsXmlParserHandler.extractDate(n);
				else if ("uws:destructionTime".equals(nodeName))
					destructionTime = UtilsXmlParserHandler.extractDate(n);
				else if ("uws:executionDuration".equals(nodeName))
					maxDuration = UtilsXmlParserHandler.extractLong(n);
				else if ("uws:creationTime".equals(nodeName))
					creationTime = UtilsXmlParserHandler.extractDate(n);
				else if ("uws:locationId".equals(nodeName))
					locationId = UtilsXmlParserHandler.extractNodeValue(n);
				else if ("uws:name".equals(nodeName))
					jobName = UtilsXmlParserHandler.extractNodeValue(n);
				else if ("uws:parameters".equals(nodeName))
					params = parseJobParametes(n);
				else if ("uws:results".equals(nodeName))
					results = parseJobResults(n);
				else if ("uws:errorSummary".equals(nodeName)) {
					errorSummary = parseJobErrorSummary(n);
				}
			}

			// The job id is the only element that is required before a job is built.
			if (jobId == null)
				return null;
			
			// All five values stay null when the document has no uws:parameters element.
			if (params != null) {
				jobAdql = getJobParameter("query", params);
				jobDataOutputFormat = getJobParameter("format", params);
				jobDesc = getJobParameter("jobdescription", params);
				jobSession = getJobParameter("jobsession", params);
				jobType = getJobParameter("jobtype", params);
			}

			if (results != null && results.size() > 0) {
				// Only the result chosen by getMainResult fills the job's result fields; the whole
				// list is still stored by setResults below.
				JobResults jr = getMainResult(results);
				jobResultUrl = jr.getHref();
				jobResultRows = jr.getRows();
				jobResultSize = jr.getSize();
				jobResultMime = jr.getMimeType();
				jobResultEnc = jr.getContentEncoding();
			}

			// The cast needs the factory's current handler to create TapJob instances; any other
			// Job type throws ClassCastException here.
			TapJob job = (TapJob) JobCreatorFactory.getHandler().create(jobId,
					jobName);

			job.setDescription(jobDesc);
			job.setOwner(jobOwnerId);
			job.setSession(jobSession);
			job.setType(jobType);
			job.setStatus(UwsUtils.getJobStatusCode(jobPhase));
			job.setAdql(jobAdql);
			job.setResultUrl(jobResultUrl);
			job.setResultRows(jobResultRows);
			job.setResultSize(jobResultSize);
			job.setResultMime(jobResultMime);
			job.setResultContentEncoding(jobResultEnc);
			job.setLocationId(locationId);

			if (errorSummary != null) {
				job.setMessage(errorSummary.getErrorSummaryMessage());
			}

			// valueOf needs the exact enum constant name, case included. An unknown format is
			// logged and left null rather than dropping the whole job.
			if (jobDataOutputFormat != null) {
				try {
					job.setDataOutputFormat(UwsConstants.OutputFormat
							.valueOf(jobDataOutputFormat));
				} catch (IllegalArgumentException iae) {
					job.setDataOutputFormat(null);
					Log.error("Unknown job data output format '"
							+ jobDataOutputFormat + "'");
				}
			}

			job.setStartTime(startTime);
			job.setEndTime(endTime);
			job.setDestructionTime(destructionTime);
			job.setMaxDuration(maxDuration);
			job.setCreationTime(creationTime);

			job.setParameters(params);
			job.setResults(results);
			job.setError(errorSummary);

			return job;

		} catch (DOMException e) {

			// A DOMException from any node read drops the whole job: it is logged and the method
			// falls through to return null.
			Log.error("Could not parse XML document.");

		}

		return null;
	}

}
