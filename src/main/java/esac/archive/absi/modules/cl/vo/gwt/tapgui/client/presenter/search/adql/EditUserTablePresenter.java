/*
 * Sends a one-stage table-edit request through the submit sequence in TaskPresenter. Once the base
 * class has a task id and has started the progress bar, submit builds the body from that id and
 * the view's updates and posts it form-encoded. Whatever the outcome, it calls readyToSubmit. A
 * 200 reply closes the dialog, and any other status is parsed and shown as an error.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.edit.EditTableUpdate;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapConstants;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;

import java.util.List;

/**
 * Presenter for the edit-user-table dialog. It gets a task id, starts a progress bar that follows
 * that task, and posts the column changes to the TableTool servlet.
 */
public class EditUserTablePresenter extends TaskPresenter {

	/**
	 * The same object as the base class's view, kept with the narrower type so that
	 * getTablesToBeUpdated can be called.
	 */
	private View view;

	public EditUserTablePresenter(final String tapContext, final View view) {
		super(tapContext, view);
		this.view = view;
	}

	@Override
	protected String[] getStages() {
		return new String[] { TapConstants.TASK_TYPE_TABLE_EDIT };
	}

	@Override
	protected String getStageLabel(String[] stages, int index) {
		// There is only one stage, so the index is not needed.
		return "Updating tables";
	}

	@Override
	protected void submit(final String taskid) {
		final String url = TapURLBuilder.buildEditTableRequest(tapContext);
		final String data = TapURLBuilder.buildEditTableRequestData(taskid, view.getTablesToBeUpdated());
		Log.info("Edit tables url: " + url + "  Data: " + data);

		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.POST, url);
		// The header declares the body built by buildEditTableRequestData as form-encoded data.
		builder.setHeader("Content-type", "application/x-www-form-urlencoded");
		try {
			builder.sendRequest(data, new RequestCallback() {
				public void onResponseReceived(Request request, Response response) {
					if (200 != response.getStatusCode()) {
						showError(response.getText());
					} else {
						view.hide();
					}
					// Runs for both success and failure, so the status handler is cancelled and
					// Submit can be used again.
					readyToSubmit();
				}

				public void onError(Request request, Throwable exception) {
					Log.error("Error editing tables: " + exception.getMessage());
					readyToSubmit();
				}
			});
		} catch (RequestException e) {
			Log.error("Error editing tables: " + e.getMessage());
			readyToSubmit();
		}
	}

	public static interface View extends TaskPresenter.View {
		/**
		 * @return the changed columns of each table
		 */
		List<EditTableUpdate> getTablesToBeUpdated();
	}

}
