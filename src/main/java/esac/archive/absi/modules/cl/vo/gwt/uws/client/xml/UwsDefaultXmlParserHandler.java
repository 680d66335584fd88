/*
 * Turns XML responses from a UWS job service into client model objects: job id lists, job lists
 * with a total count, single jobs, user details, shared groups and shared resources. Each public
 * entry point parses its XML string with the GWT XMLParser and then walks the DOM. All job parsing
 * goes through parseJobInternal, which reads the uws-prefixed child elements of one job and uses
 * the parameter, result and error-summary helpers for the nested parts. The sharing methods read
 * plain, unprefixed tag names and attributes and turn any parsing exception into a logged error
 * and a null result.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.xml;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.xml.client.DOMException;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NamedNodeMap;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user.UserDetails;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.xml.UtilsXmlParserHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobCreatorFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobErrorSummary;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobParameter;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobResults;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobsList;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share.ShareMode;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share.ShareType;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share.SharedGroup;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share.SharedItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share.SharedItemBase;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share.SharedUser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Defines an implementation of UwsXmlParserHandler and the default
 * XML parsing given by the UWS recommendation.
 */
public class UwsDefaultXmlParserHandler implements UwsXmlParserHandler {
	
	/**
	 * Prefix placed before the parameter attribute names read in parseJobParametes, so that they
	 * read "esatapplus:parameter_type" and "esatapplus:parameter_data_type".
	 */
	public static final String EXTENDED_NAMESPACE = "esatapplus";
	
	/**
	 * Needs no setup and does nothing, so callers may skip it or call it any number of times.
	 */
	public void initialize() {}
	
	
	/**
	 * Looks up the bare tag name first and tries the prefixed form only when that finds nothing
	 * and a prefix is given. For example, with "uws" and "jobref" it searches "jobref" and then
	 * "uws:jobref". A null namespace means the bare lookup alone decides.
	 */
	protected NodeList getElementsByTagName(final Document dom, final String namespace, final String id) {
		NodeList nl = dom.getElementsByTagName(id);
		if ( (nl == null || nl.getLength() < 1) && namespace != null ) {
			nl = dom.getElementsByTagName(namespace + ":" + id);
		}
		return nl;
	}
	
	
	/**
	 * Same two-step lookup as the Document overload, limited to the descendants of parent.
	 */
	protected NodeList getElementsByTagName(final Element parent, final String namespace, final String id) {
		NodeList nl = parent.getElementsByTagName(id);
		if ( (nl == null || nl.getLength() < 1) && namespace != null ) {
			nl = parent.getElementsByTagName(namespace + ":" + id);
		}
		return nl;
	}
	 	
		
	/**
	 * Collects the "id" attribute of every jobref element, in document order, and returns an empty
	 * list when there is none.
	 */
	public List<String> getJobIdsFromAsyncResponse(final String xml) {
		
		List<String> jobids = new ArrayList<String>();
		
		Document dom = XMLParser.parse(xml);
		
		NodeList list = getElementsByTagName(dom, "uws", "jobref");
		final int numJobs = list.getLength();
		
		for (int i=0; i<numJobs; i++) {
			Node jobNode = list.item(i);
			// The cast assumes every match is an element, which holds because the matches come
			// from a tag-name lookup.
			String jobId = ((Element)jobNode).getAttribute("id");
			jobids.add(jobId);
		}
		return jobids;
	}
	
	
	/**
	 * Reads the "total" attribute of the first matched element only. A missing list, element or
	 * attribute, or text that is not an integer, gives 0; for example total="abc" gives 0 and
	 * total="42" gives 42.
	 */
	private int getNumTotalJobs(final NodeList list) {
		if (list == null) {
			return 0;
		}
		
		final int size = list.getLength();
		if (size <= 0) {
			return 0;
		}
		
		final Node node = list.item(0);
		if (node == null) {
			return 0;
		}
		
		final Node n = node.getAttributes().getNamedItem("total");
		if (n == null) {
			return 0;
		} 
		
		final String totalJobs = n.getNodeValue();
		try {
			return Integer.parseInt(totalJobs);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}
	
	
	/**
	 * The total is set before any job is parsed, so a response that has a total but no job
	 * elements still reports it.
	 */
	public JobsList parseJobsExtended(final String xml) {
		
		JobsList jobsResults = new JobsList();
		
		Document messageDom = XMLParser.parse(xml);

		NodeList nl = getElementsByTagName(messageDom, "uws", "jobs");
		final int numTotalResults = getNumTotalJobs(nl);
		jobsResults.setNumTotalResults(numTotalResults);

		// The lookup is reused for the job elements themselves; each one is handed to
		// parseJobInternal in document order.
		nl = getElementsByTagName(messageDom, "uws", "job");
		
		if (nl == null) {
			return jobsResults;
		}
		
		final int size = nl.getLength();
		if (size < 1) {
			return jobsResults;
		}
		
		List<Job> jobs = new ArrayList<Job>();
		for (int i=0; i<size; i++) {
			Job job = parseJobInternal(nl.item(i));
			// Whatever parseJobInternal returns is added, so a job it rejects with null still
			// takes a slot in the list.
			jobs.add(job);
		}
		jobsResults.setJobs(jobs);
		return jobsResults;
	}

	
	/**
	 * Only the first job element is parsed. Null is returned when the document has no job element
	 * or when the job cannot be built.
	 */
	public Job parseJobExtended(final String xml) {
		Document messageDom = XMLParser.parse(xml);
		NodeList nl = getElementsByTagName(messageDom, "uws", "job");
		
		if (nl == null) {
			return null;
		}
		
		final int size = nl.getLength();
		if (size < 1) {
			return null;
		}
		
		return parseJobInternal(nl.item(0));
	}

	 
	/**
	 * Matches child names against the literal "uws:" forms, unlike getElementsByTagName, so
	 * unprefixed children are ignored. If a tag repeats, its last occurrence wins. A node with no
	 * children, or one with no uws:jobId, gives null.
	 */
	public Job parseJobInternal(final Node jobNode) {
		try {
			NodeList nl = jobNode.getChildNodes();
			if (nl == null) {
				return null;
			}
			 
			final int size = nl.getLength();
			if (size < 1) {
				return null;
			}
			 
			String jobId = null;
			String jobName = null;
			String jobDesc = null;
			String jobType = null;
			String jobSession = null;
			String jobOwnerId = null;
			String jobPhase = null;
			String jobResultUrl = null;
			// -1 marks "not reported" for rows, size and maxDuration and is passed on unchanged
			// when the XML has no value.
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
			
			for (int i=0; i<size; i++) {
				Node n = nl.item(i);
				 
				String nodeName = n.getNodeName();
				
				if ("uws:jobId".equals(nodeName)) {
					jobId = UtilsXmlParserHandler.extractNodeValue(n);
				} else if ("uws:ownerId".equals(nodeName)) {
					jobOwnerId = UtilsXmlParserHandler.extractNodeValue(n);
				} else if ("uws:phase".equals(nodeName)) {
					jobPhase = UtilsXmlParserHandler.extractNodeValue(n);
				} else if ("uws:startTime".equals(nodeName)) {
					startTime = UtilsXmlParserHandler.extractDate(n);
				} else if ("uws:endTime".equals(nodeName)) {
					endTime = UtilsXmlParserHandler.extractDate(n);
				} else if ("uws:destructionTime".equals(nodeName)) {
					destructionTime = UtilsXmlParserHandler.extractDate(n);
				} else if ("uws:executionDuration".equals(nodeName)) {
					maxDuration = UtilsXmlParserHandler.extractLong(n);
				} else if ("uws:creationTime".equals(nodeName)) {
					creationTime = UtilsXmlParserHandler.extractDate(n);
				} else if ("uws:locationId".equals(nodeName)) {
					locationId = UtilsXmlParserHandler.extractNodeValue(n);
				} else if ("uws:name".equals(nodeName)) {
					jobName = UtilsXmlParserHandler.extractNodeValue(n);
				} else if ("uws:parameters".equals(nodeName)) {
					params = parseJobParametes(n);
				} else if ("uws:results".equals(nodeName)) {
					results = parseJobResults(n);
				} else if ("uws:errorSummary".equals(nodeName)) {
					errorSummary = parseJobErrorSummary(n);
				}
			}
			
			if (jobId == null) {
				return null;
			}
		
			if (params != null) {
				// Description, session, type and output format are not separate elements; they
				// come from parameters with these ids. Without a parameters block all four stay
				// null.
				jobDataOutputFormat = getJobParameter("format", params);
				jobDesc = getJobParameter("jobdescription", params);
				jobSession = getJobParameter("jobsession", params);
				jobType = getJobParameter("jobtype", params);			
			}
			
			if (results != null && results.size() > 0) {
				// When several results are listed, the job-level URL, rows, size, MIME type and
				// encoding come only from the one chosen by getMainResult. The full list is still
				// stored through setResults.
				JobResults jr = getMainResult(results);
				jobResultUrl = jr.getHref();
				jobResultRows = jr.getRows();
				jobResultSize = jr.getSize();
				jobResultMime = jr.getMimeType();
				jobResultEnc = jr.getContentEncoding();
			}
			
			Job job = JobCreatorFactory.getHandler().create(jobId, jobName);
			job.setDescription(jobDesc);
			job.setOwner(jobOwnerId);
			job.setSession(jobSession);
			job.setType(jobType);
			// The phase text is handed to UwsUtils as read, and stays null when no uws:phase
			// element was present.
			job.setStatus(UwsUtils.getJobStatusCode(jobPhase));
			job.setResultUrl(jobResultUrl);
			job.setResultRows(jobResultRows);
			job.setResultSize(jobResultSize);
			job.setResultMime(jobResultMime);
			job.setResultContentEncoding(jobResultEnc);
			job.setLocationId(locationId);
					
			if (errorSummary != null) {
				job.setMessage(errorSummary.getErrorSummaryMessage());
			}
			
			if (jobDataOutputFormat != null) {
				try {
					// valueOf needs the exact constant name, so a parameter value in another case,
					// such as "votable" against a constant VOTABLE, falls into the catch. There it
					// is logged and the format is left null.
					job.setDataOutputFormat(UwsConstants.OutputFormat.valueOf(jobDataOutputFormat));
				} catch (IllegalArgumentException iae) {
					Log.error("Unknown job data output format '" + jobDataOutputFormat + "'.");
					job.setDataOutputFormat(null);
				}
			}
			
			job.setStartTime(startTime);
			job.setEndTime(endTime);
			job.setDestructionTime(destructionTime);
			job.setMaxDuration(maxDuration);
			job.setCreationTime(creationTime);
			
			// Parameters
			job.setParameters(params);
			
			// Results
			job.setResults(results);

			// Error summary
			job.setError(errorSummary);
			
			return job;
		} catch (DOMException e) {
			Log.error("Could not parse XML document.");
			return null;
		}
	}
	
	
	/**
	 * Picks the first result whose id equals "result", ignoring case, and falls back to the first
	 * entry. For ids [a, RESULT, b] it returns the second entry. A null or empty list gives null.
	 */
	protected JobResults getMainResult(final List<JobResults> results) {
		if (results != null && results.size() > 0) {
			for (JobResults r : results) {
				if ("result".equalsIgnoreCase(r.getId())) {
					return r;
				}
			}
			// Main result (with id="result") was not found: return the first result of the list
			return results.get(0);
		}
		return null;
	}
	
	
	/**
	 * Returns null, not an empty list, when the node is null, has no children or has no
	 * uws:parameter child. Other children, such as text nodes, are skipped.
	 */
	protected List<JobParameter> parseJobParametes(final Node paramsNode) {
		if (paramsNode == null) {
			return null;
		}
		
		NodeList nl = paramsNode.getChildNodes();
		
		if (nl == null) {
			return null;
		}
		 
		final int size = nl.getLength();
		if (size < 1) {
			return null;
		}
		 
		List<JobParameter> params = null;
		for (int i=0; i<size; i++) {
			Node n = nl.item(i);
			 
			String nodeName = n.getNodeName();
			
			if ("uws:parameter".equals(nodeName)) {
				// The id and both extended attributes are read without a null check on
				// getNamedItem. Each uws:parameter element therefore has to carry all three.
				String idTmp = n.getAttributes().getNamedItem("id").getNodeValue();

				// The type is expected to be always present
				String type = n.getAttributes().getNamedItem(EXTENDED_NAMESPACE + ":parameter_type").getNodeValue();
				// The data type is expected to be always present
				String dataType = n.getAttributes().getNamedItem(EXTENDED_NAMESPACE + ":parameter_data_type").getNodeValue();
				// And the value
				String valueTmp = UtilsXmlParserHandler.extractNodeValue(n);
				
				JobParameter jp = new JobParameter();
				jp.setId(idTmp);
				jp.setStringRepresentation(valueTmp);
				jp.setDataType(dataType);
				jp.setParameterType(type);
				
				if (params == null) {
					params = new ArrayList<JobParameter>();
				}
				params.add(jp);
			}
		}		
		
		return params;
	}


	/**
	 * The first parameter with a matching id decides. A missing value, or the literal text "null"
	 * in any case such as "NULL", is returned as null. params must not be null; the caller checks
	 * this first.
	 */
	protected String getJobParameter(final String id, final List<JobParameter> params) {
		for (JobParameter jp : params) {
			if (id.equals(jp.getId())) {
				String value = jp.getStringRepresentation();
				if ( (value == null) || ("null".equalsIgnoreCase(value)) )  {
					return null;
				}				
				return value; 
			}
		}
		return null;
	}
	
	
	/**
	 * Builds one JobResults per uws:result child and returns null when there is none. Only
	 * attributes are read; the element content is not used.
	 */
	protected List<JobResults> parseJobResults(final Node resultsNode) {
		if (resultsNode == null) {
			return null;
		}
		
		NodeList nl = resultsNode.getChildNodes();
		if (nl == null) {
			return null;
		}
		 
		final int size = nl.getLength();
		if (size < 1) {
			return null;
		}
		
		List<JobResults> jobResultsList = null;
		for (int i=0; i<size; i++) {
			Node n = nl.item(i);
			 
			String nodeName = n.getNodeName();
			
			if ("uws:result".equals(nodeName)) {
				JobResults jobResults = new JobResults();
				
				NamedNodeMap nnMap = n.getAttributes();
				
				String value = null;
				// Each attribute is read in its own try block, so one bad value is logged and
				// skipped without losing the others from the same result.
				try {
					value = getNodeValue(nnMap, "id");
					// Empty or whitespace-only values are treated as absent and leave the field
					// unset.
					if (value != null && value.trim().length() > 0) { 
						jobResults.setId(value);
					}
				} catch (Exception e) {
					Log.error("Could not obtain result ID.");
				}

				// value is reset before each attribute, so a failure message shows the text of the
				// attribute that failed and not a leftover one.
				value = null;
				try {
					// The attribute is looked up by the literal qualified name "xlink:href", so
					// the href is found only when it uses that prefix.
					value = getNodeValue(nnMap, "xlink:href");
					if (value != null && value.trim().length() > 0) { 
						jobResults.setHref(value);
					}
				} catch (Exception e) {
					Log.error("Could not obtain result URL.");
				}
				
				value = null;
				try {
					value = getNodeValue(nnMap, "rows");
					if (value != null && value.trim().length() > 0) {
						// Rows are parsed as an int and size as a long. For example rows="1.5" or
						// rows="3000000000" throws, is logged and leaves rows unset.
						jobResults.setRows(Integer.parseInt(value));
					}
				} catch (Exception e) {
					Log.error("Could not parse job result \"rows\". Value found: '" + value + "'");
				}
				
				value = null;
				try {
					value = getNodeValue(nnMap, "size");
					if (value != null && value.trim().length() > 0) {
						jobResults.setSize(Long.parseLong(value));
					}
				} catch (Exception e) {
					Log.error("Could not parse job result \"size\". Value found: '" + value + "'");
				}

				value = null;
				try {
					value = getNodeValue(nnMap, "mime");
					if (value != null && value.trim().length() > 0) {
						jobResults.setMimeType(value);
					}
				} catch (Exception e) {
					Log.error("Could not parse job result \"mime\". Value found: '" + value + "'");
				}
			
				value = null;
				try {
					value = getNodeValue(nnMap, "encoding");
					if (value != null && value.trim().length() > 0) {
						jobResults.setContentEncoding(value);
					}
				} catch (Exception e) {
					Log.error("Could not parse job result \"encoding\". Value found: '" + value + "'");
				}

				if (jobResultsList == null) {
					jobResultsList = new ArrayList<JobResults>();
				}
				jobResultsList.add(jobResults);				
			}
		}
		return jobResultsList;
	}
	
	
	/**
	 * Null-safe attribute lookup: a null map or a missing attribute gives null rather than an
	 * exception.
	 */
	protected String getNodeValue(final NamedNodeMap nnMap, final String name) {
		if (nnMap == null) {
			return null;
		}
		Node nTmp = nnMap.getNamedItem(name);
		if (nTmp == null) {
			return null;
		}
		return nTmp.getNodeValue();
	}
	

	/**
	 * Returns a summary object whenever the node has children, even when none is uws:message, in
	 * which case the message stays unset. If several messages appear, the last one wins.
	 */
	public JobErrorSummary parseJobErrorSummary(final Node errorNode) {
		if (errorNode == null) {
			return null;
		}
		
		NodeList nl = errorNode.getChildNodes();
		
		if (nl == null) {
			return null;
		}
		 
		final int size = nl.getLength();
		if (size < 1) {
			return null;
		}
				
		JobErrorSummary jobErrorSummary = new JobErrorSummary();
		for (int i=0; i<size; i++) {
			Node n = nl.item(i);
			 
			String nodeName = n.getNodeName();
			
			if ("uws:message".equals(nodeName)) {
				String valueTmp = UtilsXmlParserHandler.extractNodeValue(n);
				jobErrorSummary.setErrorSummaryMessage(valueTmp);
			}
		}		
		
		return jobErrorSummary;
	}
	

	/**
	 * Reads each field from its own tag by name through UtilsXmlParserHandler, with no exception
	 * handling here. Parse failures therefore reach the caller, unlike the sharing methods.
	 */
	public UserDetails getUserDetails(final String xml) {
		Document doc = XMLParser.parse(xml);
		UserDetails userDetails = new UserDetails();
		String tmp = UtilsXmlParserHandler.getNodeValue(doc, "username");
		userDetails.setId(tmp);
		long l = UtilsXmlParserHandler.getNodeValueAsLong(doc, "db_quota");
		userDetails.setQuotaDb(l);
		l = UtilsXmlParserHandler.getNodeValueAsLong(doc, "files_quota");
		userDetails.setQuotaFiles(l);
		l = UtilsXmlParserHandler.getNodeValueAsLong(doc, "db_current_size");
		userDetails.setCurrentSizeDb(l);
		l = UtilsXmlParserHandler.getNodeValueAsLong(doc, "files_current_size");
		userDetails.setCurrentSizeFiles(l);
		l = UtilsXmlParserHandler.getNodeValueAsLong(doc, "async_max_exec_time");
		userDetails.setAsyncMaxExecTime(l);
		l = UtilsXmlParserHandler.getNodeValueAsLong(doc, "sync_max_exec_time");
		userDetails.setSyncMaxExecTime(l);
		tmp = UtilsXmlParserHandler.getNodeValue(doc, "user_name_details");
		userDetails.setName(tmp);
		int roles = UtilsXmlParserHandler.getNodeValueAsInt(doc, "roles");
		userDetails.setRoles(roles);
		return userDetails;
	}


	public List<SharedGroup> getSharedGroups(final String xml) {
		try {
			Document dom = XMLParser.parse(xml);
			// Looks up the bare tag name only, without the prefix fallback used for jobs. No group
			// elements gives an empty list, not null.
			NodeList list = dom.getElementsByTagName("sharedGroup");
			if (list == null) {
				return null;
			}
			int size = list.getLength();

			List<SharedGroup> groups = new ArrayList<SharedGroup>();
			
			for (int i = 0; i < size; i++) {
				Element e = (Element) list.item(i);

				SharedGroup group = new SharedGroup();					
			
				String tmp = e.getAttribute("id");
				group.setGroupid(tmp);

				tmp = e.getAttribute("owner");
				group.setOwnerid(tmp);

				tmp = UtilsXmlParserHandler.getTextChild(e, "title");
				if (tmp != null) {
					tmp = tmp.trim();
				}		
				group.setTitle(tmp);

				tmp = UtilsXmlParserHandler.getTextChild(e, "description");
				if (tmp != null) {
					tmp = tmp.trim();
				}		
				group.setDescription(tmp);
				
				// getElementsByTagName walks all descendants, so user elements nested at any depth
				// inside the group are collected.
				List<SharedUser> users = getUsers(e.getElementsByTagName("user"));
				group.setUsers(users);

				groups.add(group); 
			}
			// The order comes from the natural ordering of SharedGroup, not from the document
			// order.
			Collections.sort(groups);
			return groups;
			
		} catch (Exception e) {
			Log.error("Could not parse shared groups XML document.");
			return null;
		}
	}

	
	/**
	 * Returns null when there is no sharedItems or no sharedItem element, and also when any item
	 * fails to parse. There is no partial list.
	 */
	public List<SharedItemBase> getSharedResources(final String xml) {
		try {
			Document dom = XMLParser.parse(xml);
			NodeList list = dom.getElementsByTagName("sharedItems");
			if (list == null) {
				return null;
			}
			int size = list.getLength();
			if (size < 1) {
				return null;
			}
			
			// Get the id of the owner (the same for all shared items)
			Element e = (Element) list.item(0);
			// The owner is read once from the first sharedItems element and copied to every item
			// and sub-item, so owners on later sharedItems elements are ignored.
			final String ownerid = e.getAttribute("owner");
			
			list = dom.getElementsByTagName("sharedItem");
			if (list == null) {
				return null;
			}
			size = list.getLength();
			if (size < 1) {
				return null;
			}

			List<SharedItemBase> sharedItems = new ArrayList<SharedItemBase>();
			
			for (int i = 0; i < size; i++) {
				e = (Element) list.item(i);

				SharedItemBase si = new SharedItemBase();					
				si.setOwnerid(ownerid);

				String tmp = e.getAttribute("id");
				si.setResourceId(tmp);

				tmp = e.getAttribute("type");
				// The type must be an integer string. For example type="x" throws, and the outer
				// catch then discards the whole list.
				si.setResourceType(Integer.parseInt(tmp));

				tmp = UtilsXmlParserHandler.getTextChild(e, "title");
				if (tmp != null) {
					tmp = tmp.trim();
				}		
				si.setTitle(tmp);

				tmp = UtilsXmlParserHandler.getTextChild(e, "description");
				if (tmp != null) {
					tmp = tmp.trim();
				}		
				si.setDescription(tmp);
				
				// Now get the sub-items for this shared item
				final List<SharedItem> sil = getItems(e, ownerid, si.getResourceId(), si.getResourceType());
				si.setSharedItems(sil);

				sharedItems.add(si); 
			}
			return sharedItems;		
		} catch (Exception e) {
			Log.error("Could not parse shared items descriptions XML document.");
			return null;
		}
		
	}
	
	
	/**
	 * Builds one SharedItem per sharedToItem descendant of parent and returns null when there is
	 * none. Parsing errors are not caught here and propagate to getSharedResources.
	 */
	private List<SharedItem> getItems(final Element parent, final String ownerid, final String resourceId, final int resourceType) {
		NodeList list = parent.getElementsByTagName("sharedToItem");
		if (list == null) {
			return null;
		}
		int size = list.getLength();
		if (size < 1) {
			return null;
		}
		
		List<SharedItem> sharedToItems = new ArrayList<SharedItem>();
				
		for (int i = 0; i < size; i++) {
			Element e = (Element) list.item(i);

			SharedItem si = new SharedItem();
			
			si.setResourceId(resourceId);
			si.setResourceType(resourceType);
			
			String tmp = e.getAttribute("shareTo");
			si.setShareToId(tmp);
			
			tmp = e.getAttribute("shareType");
			// ShareType and ShareMode are looked up with valueOf, so the attribute text must match
			// a constant name exactly. Any other text throws IllegalArgumentException.
			si.setShareType(ShareType.valueOf(tmp));
			
			tmp = e.getAttribute("shareMode");
			si.setShareMode(ShareMode.valueOf(tmp));

			si.setOwnerid(ownerid);
			
			sharedToItems.add(si);
		}
		
		return sharedToItems;		
		
	}
	
	
	/**
	 * Returns null for a null or empty list. Otherwise each element becomes a SharedUser with its
	 * id and name trimmed, in document order.
	 */
	private List<SharedUser> getUsers(final NodeList list) {
		if (list == null) {
			return null;
		}
		final int size = list.getLength();
		if (size < 1) {
			return null;
		}
				
		List<SharedUser> users = new ArrayList<SharedUser>();
		
		for (int i = 0; i < size; i++) {
			Element e = (Element)list.item(i);
			
			String tmp = e.getAttribute("id");
			if (tmp != null) {
				tmp = tmp.trim();
			}
			SharedUser su = new SharedUser(tmp);
			
			tmp = e.getAttribute("name");
			if (tmp != null) {
				tmp = tmp.trim();
			}
			su.setName(tmp);
			users.add(su);
		}
		return users;
	}
	
	
}
