/*
 * Holds one JobPresenterCreator shared by all callers and creates it lazily. The first getHandler
 * call builds a default creator that passes its arguments straight to the JobPresenter
 * constructor, adding the results page size.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job;

import com.google.gwt.event.shared.EventBus;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapConstants;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.JobPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.SendToVOSpacePresenter;

/**
 * Gives the creator of the job presenter.
 */
public class JobPresenterFactory {

	public interface JobPresenterCreator {
		JobPresenter create(String appid, String tapContext, EventBus eventBus, JobPresenter.View view,
				SendToVOSpacePresenter sendToVOSpacePresenter, boolean avoidContentEncoding);
	}

	/**
	 * Static, so every caller gets the same creator; it stays null until the first getHandler
	 * call.
	 */
	private static JobPresenterCreator handler = null;

	/**
	 * Private, so the class is used only through its static getter.
	 */
	private JobPresenterFactory() {
		//empty
	}

	/**
	 * The default creator pages the jobs by TapConstants.DEFAULT_RESULTS_PAGE_SIZE.
	 */
	public static JobPresenterCreator getHandler() {
		if (handler == null) {
			handler = new JobPresenterCreator() {
				@Override
				public JobPresenter create(String appid, String tapContext, EventBus eventBus, JobPresenter.View view,
						SendToVOSpacePresenter sendToVOSpacePresenter, boolean avoidContentEncoding) {
					return new JobPresenter(appid, tapContext, eventBus, view, sendToVOSpacePresenter,
							TapConstants.DEFAULT_RESULTS_PAGE_SIZE, avoidContentEncoding);
				}
			};
		}
		return handler;
	}

}
