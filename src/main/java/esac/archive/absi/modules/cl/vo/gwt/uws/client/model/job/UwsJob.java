/*
 * Keeps one job's server state in plain fields that the parser fills through the setters. Two
 * fields are client-only: the row selection and the JobFunctions that carry out row actions.
 * update copies a freshly parsed job's server fields into an existing instance, so objects already
 * held elsewhere, such as a loaded page list, see the new state. getParameter and getResultId
 * search the parameter and result lists, and isFinished turns the int status into a yes or no
 * through UwsUtils. Getters return the stored references themselves, so lists and dates are shared
 * with callers.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;

import java.util.Date;
import java.util.List;

/**
 * Plain UWS job bean. Rows, size and duration stay -1 until the server reports them.
 */
public class UwsJob implements Job {

	private String id;
	private String name;
	private String description;
	private String owner;
	private String session;
	private String type;
	/**
	 * Starts at -1000, the code Job documents as unknown, and stays there until the parser calls
	 * setStatus.
	 */
	private int status = -1000;
	private String resultUrl;
	private long resultRows = -1;
	private long resultSize = -1;
	private String resultMime;
	private String resultContentEncoding;
	private String locationId;
	private String message;
	private UwsConstants.OutputFormat dataOutputFormat;
	private Date startTime;
	private Date endTime;
	private Date destructionTime;
	private long maxDuration = -1;
	private Date creationTime;
	private List<JobParameter> parameters;
	private List<JobResults> results;
	private JobErrorSummary error;

	/**
	 * Client-side state that no XML sets: a freshly built UwsJob has selected false and
	 * jobFunctions null, so refreshing by replacing the object, instead of calling update, drops
	 * both.
	 */
	private boolean selected;
	private JobFunctions jobFunctions;

	/**
	 * Used by the default JobCreator; the name and every other reference field start null.
	 */
	public UwsJob(String jobId) {
		this.id = jobId;
	}

	public UwsJob(String jobId, String name) {
		this.id = jobId;
		this.name = name;
	}

	/**
	 * Takes the server state of a freshly loaded copy of this job. The id, the selection and the
	 * job functions are kept.
	 */
	public void update(UwsJob newJob) {
		// Nothing checks that newJob has the same id, and the id field is left as it was.
		this.name = newJob.name;
		this.description = newJob.description;
		this.owner = newJob.owner;
		this.session = newJob.session;
		this.type = newJob.type;
		this.status = newJob.status;
		this.resultUrl = newJob.resultUrl;
		this.resultRows = newJob.resultRows;
		this.resultSize = newJob.resultSize;
		this.resultMime = newJob.resultMime;
		this.resultContentEncoding = newJob.resultContentEncoding;
		this.locationId = newJob.locationId;
		this.message = newJob.message;
		this.dataOutputFormat = newJob.dataOutputFormat;
		this.startTime = newJob.startTime;
		this.endTime = newJob.endTime;
		this.destructionTime = newJob.destructionTime;
		this.maxDuration = newJob.maxDuration;
		this.creationTime = newJob.creationTime;
		// The lists are assigned, not copied, so after update this job and newJob share the same
		// parameter and result lists.
		this.parameters = newJob.parameters;
		this.results = newJob.results;
		this.error = newJob.error;
	}

	/**
	 * Value of the parameter with the given id (exact match), or null when the job has no such
	 * parameter.
	 */
	public String getParameter(String id) {
		// A job whose parameters were never set answers null for every id.
		if (parameters == null) {
			return null;
		}
		for (JobParameter p : parameters) {
			// The lookup calls equals on the argument, so id must be non-null once a list is set;
			// entries with a null id never match. The first match wins, e.g. [format=csv,
			// format=votable] gives "csv".
			if (id.equals(p.getId())) {
				return p.getStringRepresentation();
			}
		}
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getOwner() {
		return owner;
	}

	@Override
	public void setOwner(String owner) {
		this.owner = owner;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setSession(String session) {
		this.session = session;
	}

	/**
	 * Not part of Job, so code holding only a Job reference cannot read it.
	 */
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public boolean isFinished() {
		// The decision depends only on the int status code.
		return UwsUtils.isJobFinished(status);
	}

	@Override
	public String getResultUrl() {
		return resultUrl;
	}

	@Override
	public void setResultUrl(String resultUrl) {
		this.resultUrl = resultUrl;
	}

	@Override
	public long getResultRows() {
		return resultRows;
	}

	@Override
	public void setResultRows(long resultRows) {
		this.resultRows = resultRows;
	}

	@Override
	public long getResultSize() {
		return resultSize;
	}

	@Override
	public void setResultSize(long resultSize) {
		this.resultSize = resultSize;
	}

	@Override
	public void setResultMime(String resultMime) {
		this.resultMime = resultMime;
	}

	@Override
	public void setResultContentEncoding(String resultContentEncoding) {
		this.resultContentEncoding = resultContentEncoding;
	}

	@Override
	public String getResultId() {
		// With no results there is no main result, so null.
		if (results == null || results.isEmpty()) {
			return null;
		}
		for (JobResults r : results) {
			// The match ignores case but returns the stored id as written, e.g. ids ["log",
			// "Result"] give "Result"; a null id never matches.
			if ("result".equalsIgnoreCase(r.getId())) {
				return r.getId();
			}
		}
		// With no "result" entry, e.g. ids ["log", "data"], the first id, "log", is returned, and
		// that id may itself be null.
		return results.get(0).getId();
	}

	@Override
	public String getLocationId() {
		return locationId;
	}

	@Override
	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public UwsConstants.OutputFormat getDataOutputFormat() {
		return dataOutputFormat;
	}

	@Override
	public void setDataOutputFormat(UwsConstants.OutputFormat dataOutputFormat) {
		this.dataOutputFormat = dataOutputFormat;
	}

	@Override
	public Date getStartTime() {
		return startTime;
	}

	@Override
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	@Override
	public Date getEndTime() {
		return endTime;
	}

	@Override
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	@Override
	public void setDestructionTime(Date destructionTime) {
		this.destructionTime = destructionTime;
	}

	@Override
	public long getMaxDuration() {
		return maxDuration;
	}

	@Override
	public void setMaxDuration(long maxDuration) {
		this.maxDuration = maxDuration;
	}

	@Override
	public Date getCreationTime() {
		return creationTime;
	}

	@Override
	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	@Override
	public List<JobParameter> getParameters() {
		return parameters;
	}

	@Override
	public void setParameters(List<JobParameter> parameters) {
		this.parameters = parameters;
	}

	@Override
	public List<JobResults> getResults() {
		return results;
	}

	@Override
	public void setResults(List<JobResults> results) {
		this.results = results;
	}

	@Override
	public JobErrorSummary getError() {
		return error;
	}

	@Override
	public void setError(JobErrorSummary error) {
		this.error = error;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		// UwsJobsPageHandler.getSelectedJobs reads this flag to build its selection.
		this.selected = selected;
	}

	@Override
	public JobFunctions getJobFunctions() {
		return jobFunctions;
	}

	@Override
	public void setJobFunctions(JobFunctions jobFunctions) {
		// UwsJobsPageHandler sets this on each job it loads, so the row actions reach its
		// JobFunctions.
		this.jobFunctions = jobFunctions;
	}

}
