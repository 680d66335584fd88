/*
 * Sends a rename request for a job when the edit-job-name dialog's submit button is clicked and
 * reacts to the answer. The constructor wires the dialog's buttons at once, so a presenter must be
 * built only after its views exist. On status 200 it closes the dialog and pushes the new name
 * into the details view; otherwise the error goes to the shared error dialog.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMessageParser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandlerFactory;

/**
 * Renames a job from the edit-job-name dialog. On success the dialog closes and the details view
 * shows the new name.
 */
public class JobChangeNamePresenter {

	private String tapContext;
	private JobChangeNameView view;
	private JobDetailsView detailsView;

	public JobChangeNamePresenter(String tapContext, JobChangeNameView view, JobDetailsView detailsView) {
		this.tapContext = tapContext;
		this.view = view;
		this.detailsView = detailsView;
		bind();
	}

	private void bind() {
		view.getSubmitButton().addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				doChangeJobName();
			}
		});

		view.getCancelButton().addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				view.hide();
			}
		});
	}

	/**
	 * POSTs {ctx}tap/admin?ACTION=job_change_name&JOBID=..&JOBNAME=.. with no body. Any status but
	 * 200 is shown as an error parsed from the response body.
	 */
	private void doChangeJobName() {
		// Captured before the request so the details view gets the name that was actually sent,
		// even if the edit box changes while the request is pending.
		final String jobName = view.getJobName();
		String url = UwsURLBuilder.buildJobChangeName(tapContext, view.getJobid(), jobName);
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.POST, url);
		try {
			builder.sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, Response response) {
					// Only 200 counts as success; e.g. a 204 answer is parsed and shown as an
					// error, and the dialog stays open for another try.
					if (200 == response.getStatusCode()) {
						view.hide();
						detailsView.updateJobName(jobName);
					} else {
						UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(
								UwsErrorMessageParser.parseTapErrorMessage(response.getText()));
					}
				}

				@Override
				public void onError(Request request, Throwable exception) {
					// Reached when the request fails without an HTTP answer; the exception text
					// becomes the dialog body.
					Log.error("Error changing job name: " + exception.getMessage());
					UwsMessageDialogHandlerFactory.getErrorHandler().showMessage("Error changing job name", exception.getMessage());
				}
			});
		} catch (RequestException e) {
			// Thrown when the request cannot be sent at all, before any callback runs.
			Log.error("Error changing job name: " + e.getMessage());
			UwsMessageDialogHandlerFactory.getErrorHandler().showMessage("Error changing job name", e.getMessage());
		}
	}

}
