package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapConstants;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TapGuiResolvedTarget;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.SearchFormPresenter;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.http.UncachedRequestBuilder;

/**
 * Resolves a target name into coordinates with the server's name resolver, and gives the result
 * to the position view. A reply for a name that is no longer the latest one searched is ignored.
 * <p>
 * GET {ctx}servlet/target-resolver?TARGET_NAME=..&RESOLVER_TYPE=.. answers 200 with one target
 * line (see TargetResolverParser) when the name is resolved; any other status means not resolved.
 */
public class TargetResolverPresenter {

	private String tapContext;

	private SearchFormPresenter.View view;

	private String latestSearch;

	/**
	 * @param view the search form view; it is only stored here, as it may still be being built
	 */
	public TargetResolverPresenter(String tapContext, SearchFormPresenter.View view) {
		this.tapContext = tapContext;
		this.view = view;
	}

	public void setLatestSearch(String targetName) {
		this.latestSearch = targetName;
	}

	public void resolveTarget(final String targetName, TapConstants.TargetNameResolver resolver) {
		latestSearch = targetName;
		String url = TapURLBuilder.buildTargetResolverURL(tapContext, targetName, resolver);
		UncachedRequestBuilder builder = new UncachedRequestBuilder(RequestBuilder.GET, url);
		try {
			builder.sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, Response response) {
					if (!targetName.equals(latestSearch)) {
						return;
					}
					TapGuiResolvedTarget target = null;
					if (200 == response.getStatusCode()) {
						target = TargetResolverParser.parse(response.getText());
					}
					if (target != null) {
						view.getGeometricalPositionView().setResolvedTarget(target);
						view.getGeometricalPositionView().getTargetNameTextBox().addStyleName("targetFound");
					} else {
						targetNotResolved(targetName);
					}
				}

				@Override
				public void onError(Request request, Throwable exception) {
					Log.error("Error resolving target: " + exception.getMessage());
					if (targetName.equals(latestSearch)) {
						targetNotResolved(targetName);
					}
				}
			});
		} catch (RequestException e) {
			Log.error("Error resolving target: " + e.getMessage());
			targetNotResolved(targetName);
		}
	}

	private void targetNotResolved(String targetName) {
		view.getGeometricalPositionView().clearResolvedTarget();
		if (view.hasTargetErrorExtraMsg(targetName)) {
			view.processTargetErrorExtraMsg(targetName);
		}
	}

}
