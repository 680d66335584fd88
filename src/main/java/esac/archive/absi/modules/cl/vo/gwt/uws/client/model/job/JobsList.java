package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job;

import java.util.List;

/**
 * One page of the jobs list, plus the total number of jobs the server reported.
 */
public class JobsList {

	private int numTotalResults;
	private List<Job> jobs;

	public JobsList() {
	}

	public int getNumTotalResults() {
		return numTotalResults;
	}

	public void setNumTotalResults(int numTotalResults) {
		this.numTotalResults = numTotalResults;
	}

	/**
	 * Null when the page held no job. Entries the parser could not read are null.
	 */
	public List<Job> getJobs() {
		return jobs;
	}

	public void setJobs(List<Job> jobs) {
		this.jobs = jobs;
	}
}
