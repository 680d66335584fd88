package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;

import java.util.Date;
import java.util.List;

/**
 * One UWS job as the client sees it. The status is the int code of UwsUtils.getJobStatusCode
 * (0 PENDING ... 4 COMPLETED, 5 ERROR, -1 NEED_REFRESH, -1000 unknown).
 */
public interface Job {

	String getId();

	String getName();

	String getOwner();

	int getStatus();

	/**
	 * True for the terminal phases ABORTED, COMPLETED and ERROR.
	 */
	boolean isFinished();

	Date getCreationTime();

	Date getStartTime();

	Date getEndTime();

	long getMaxDuration();

	String getLocationId();

	long getResultSize();

	long getResultRows();

	/**
	 * Id of the main result (the one with id "result", otherwise the first), or null.
	 */
	String getResultId();

	String getResultUrl();

	String getMessage();

	UwsConstants.OutputFormat getDataOutputFormat();

	List<JobParameter> getParameters();

	List<JobResults> getResults();

	JobErrorSummary getError();

	JobFunctions getJobFunctions();

	void setJobFunctions(JobFunctions jobFunctions);

	boolean isSelected();

	void setSelected(boolean selected);

	void setDescription(String description);

	void setOwner(String owner);

	void setSession(String session);

	void setType(String type);

	void setStatus(int status);

	void setResultUrl(String resultUrl);

	void setResultRows(long resultRows);

	void setResultSize(long resultSize);

	void setResultMime(String resultMime);

	void setResultContentEncoding(String resultContentEncoding);

	void setLocationId(String locationId);

	void setMessage(String message);

	void setDataOutputFormat(UwsConstants.OutputFormat dataOutputFormat);

	void setStartTime(Date startTime);

	void setEndTime(Date endTime);

	void setDestructionTime(Date destructionTime);

	void setMaxDuration(long maxDuration);

	void setCreationTime(Date creationTime);

	void setParameters(List<JobParameter> parameters);

	void setResults(List<JobResults> results);

	void setError(JobErrorSummary error);

}
