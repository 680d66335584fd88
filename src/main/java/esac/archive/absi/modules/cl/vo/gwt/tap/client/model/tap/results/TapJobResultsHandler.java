/*
 * Shows the results of a UWS job in a table by asking the TAP service for the job's results
 * converted to JSON. nextPage builds the URL from the TAP context, the job id, RESULTS_INDEX and
 * the row limit. It passes that URL to the inherited nextPage with POST, which sends the query
 * string as the request body and moves the page index forward. prevPage does nothing, and
 * fetchData always throws.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.results;

import com.google.gwt.http.client.RequestException;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.presenter.TablePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.pager.PageResultsHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableRow;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableRowColumnDelegateHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;

import java.util.Map;

/**
 * 
 * Handler controlling the results of a job and displaying them in a table
 * 
 * 
 */
public class TapJobResultsHandler extends AbstractTapResultsHandler implements
	PageResultsHandler {

    private static final int RESULTS_INDEX = 0;
    private Job job;
    private String tapContext;
    /**
     * Upper limit on result rows, put into the URL; it is the same on every call.
     */
    private int maxAsyncResultsNumber;

    /**
     * 
     * 
     * @param job
     * @param view
     */
    public TapJobResultsHandler(
	    String tapContext,
	    Job job,
	    TablePresenter.View<TableRow> view,
	    int pageSize,
	    int maxAsyncResultsNumber) {
	this(tapContext,
		job,
		view,
		pageSize,
		maxAsyncResultsNumber,
		null);
    }

    /**
     * 
     * 
     * @param job
     * @param view
     */
    public TapJobResultsHandler(
	    String tapContext,
	    Job job,
	    TablePresenter.View<TableRow> view,
	    int pageSize,
	    int maxAsyncResultsNumber,
	    Map<String, TableRowColumnDelegateHandler> delegatesMap) {
	super(view, pageSize, delegatesMap);
	this.job = job;
	this.tapContext = tapContext;
	this.maxAsyncResultsNumber = maxAsyncResultsNumber;
    }

    @Override
    public void nextPage() throws RequestException {
	// The URL does not depend on the current page index, so each call asks for the same results.
	final String url = TapURLBuilder.buildGetTranslationToJson(tapContext,
		job.getId(), RESULTS_INDEX,
		maxAsyncResultsNumber);

	nextPage(url, QueryConstants.HttpRequestMethod.POST);
    }

    /**
     * 
     * Not allowed
     * 
     */
    @Override
    public void prevPage() throws RequestException {
	// Nothing is done
    }

	@Override
	public boolean fetchData(int start, int size, String order, String jobsFilter, boolean filterBySession) throws RequestException {
		// Always throws, so a pager has to use nextPage instead.
		throw new RequestException("This handler works with 'prevPage' and 'nextPage' only");
	}


}
