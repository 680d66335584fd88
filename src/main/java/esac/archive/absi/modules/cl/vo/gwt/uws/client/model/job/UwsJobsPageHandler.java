package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.presenter.TablePresenter;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.pager.PageResultsHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMessageParser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.xml.UwsXmlParserHandlerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads pages of the user's jobs list (GET {ctx}tap/jobs/async) and pushes them to the table view.
 * Every loaded job gets the given JobFunctions for its row actions.
 */
public class UwsJobsPageHandler implements PageResultsHandler {

	private String tapContext;
	private TablePresenter.View view;
	private JobFunctions jobFunctions;

	private List<Job> currentJobs;
	private int currentIndex;
	private int numResults;
	private int pageSize;

	private String order;
	private String jobsFilter;
	private boolean filterBySession;

	public UwsJobsPageHandler(String tapContext, TablePresenter.View view, JobFunctions jobFunctions) {
		this.tapContext = tapContext;
		this.view = view;
		this.jobFunctions = jobFunctions;
	}

	/**
	 * The jobs of the page last loaded, or null before the first load.
	 */
	public List<Job> getCurrentJobs() {
		return currentJobs;
	}

	/**
	 * The selected jobs of the current page; empty when none is selected.
	 */
	public List<Job> getSelectedJobs() {
		List<Job> selected = new ArrayList<Job>();
		if (currentJobs == null) {
			return selected;
		}
		for (Job job : currentJobs) {
			if (job.isSelected()) {
				selected.add(job);
			}
		}
		return selected;
	}

	@Override
	public int getCurrentResultsIndex() {
		return currentIndex;
	}

	@Override
	public int getNumResults() {
		return numResults;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public void nextPage() throws RequestException {
		fetchData(currentIndex + pageSize, pageSize, order, jobsFilter, filterBySession);
	}

	@Override
	public void prevPage() throws RequestException {
		fetchData(Math.max(0, currentIndex - pageSize), pageSize, order, jobsFilter, filterBySession);
	}

	/**
	 * Sends the request for size jobs from index start, with all parameters (metadata_only=false),
	 * and returns true once it is sent. The view is updated when the answer arrives.
	 */
	@Override
	public boolean fetchData(final int start, int size, String order, String jobsFilter, boolean filterBySession) throws RequestException {
		this.currentIndex = start;
		this.pageSize = size;
		this.order = order;
		this.jobsFilter = jobsFilter;
		this.filterBySession = filterBySession;

		String url = UwsURLBuilder.buildGetAsyncJobs(tapContext, start, size, order, jobsFilter, false, false, filterBySession);
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.GET, url);
		builder.sendRequest(null, new RequestCallback() {
			@Override
			public void onResponseReceived(Request request, Response response) {
				if (200 == response.getStatusCode()) {
					JobsList jobsList = UwsXmlParserHandlerFactory.getHandler().parseJobsExtended(response.getText());
					List<Job> jobs = new ArrayList<Job>();
					if (jobsList.getJobs() != null) {
						for (Job job : jobsList.getJobs()) {
							// Jobs the parser could not read come as null entries.
							if (job != null) {
								job.setJobFunctions(jobFunctions);
								jobs.add(job);
							}
						}
					}
					currentJobs = jobs;
					numResults = jobsList.getNumTotalResults();
					view.setData(start, jobs, numResults);
				} else {
					Log.error("Error fetching jobs list (" + response.getStatusCode() + ")");
					UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(
							UwsErrorMessageParser.parseTapErrorMessage(response.getText()));
				}
			}

			@Override
			public void onError(Request request, Throwable exception) {
				Log.error(exception.getMessage());
				Log.error("Error fetching jobs list from server");
			}
		});
		return true;
	}

}
