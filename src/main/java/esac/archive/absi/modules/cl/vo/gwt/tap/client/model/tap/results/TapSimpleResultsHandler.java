/*
 * Sends one ADQL query to a TAP service and loads its results into a table view. The constructor
 * reduces the query to its text and URL-encodes it once. nextPage builds the results URL from that
 * text, the context, the software version and the content-encoding flag, then fetches it with the
 * method given at construction. Unlike the job handler it calls fetchPage directly, so the
 * inherited page index stays at 0. prevPage does nothing, and fetchData always throws.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.results;

import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.URL;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.presenter.TablePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.pager.PageResultsHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableRow;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableRowColumnDelegateHandler;

import java.util.Map;

/**
 * 
 * Handles the results of a simple TAP query
 * 
 * 
 */
public class TapSimpleResultsHandler extends AbstractTapResultsHandler implements
        PageResultsHandler {

    /**
     * Encoded once in the constructor; it is null when the query passed in was null.
     */
    private String urlEncodedAdqlQuery;

    /**
     * Chooses GET or POST in fetchPage; with POST, the query string of the built URL is sent as
     * the body.
     */
    private QueryConstants.HttpRequestMethod method;

    private String tapContext;

    private String softwareVersion;
    
    private boolean avoidContentEncoding;

    /**
     * Handler for simple results
     * 
     * @param tapContext
     * @param softwareVersion
     * @param adqlQuery
     * @param view
     * @param method
     * @param pageSize
     * @param delegatesMap
     * @param avoidContentEncoding
     */
    public TapSimpleResultsHandler(String tapContext,
            String softwareVersion,
            String adqlQuery,
            TablePresenter.View<TableRow> view,
            QueryConstants.HttpRequestMethod method,
            int pageSize,
            Map<String, TableRowColumnDelegateHandler> delegatesMap,
            boolean avoidContentEncoding) {
        super(view, pageSize, delegatesMap);
        this.urlEncodedAdqlQuery = getHttpQueryParameter(adqlQuery);
        this.method = method;
        this.tapContext = tapContext;
        this.softwareVersion = softwareVersion;
        this.avoidContentEncoding = avoidContentEncoding;
    }

    /**
     * 
     * Really only need to remove the 'query=' part of adql query to send post
     * parameters
     * 
     * 
     * @param adqlQuery
     * @return
     */
    private String getHttpQueryParameter(String adqlQuery) {
        // A null query is returned unchanged rather than encoded.
        if (adqlQuery == null) {
            return adqlQuery;
        }
        // Only the query text is kept from the input, and it is then encoded as a query-string
        // value.
        String q = TapUtils.extractQueryOnly(adqlQuery);

        return URL.encodeQueryString(q);
    }

    @Override
    public void nextPage() throws RequestException {
        String url = TapURLBuilder.buildGetSimpleResults(tapContext,
                urlEncodedAdqlQuery,
                softwareVersion,
                avoidContentEncoding);

        // Calls fetchPage rather than nextPage(url, method), so the page index never moves.
        fetchPage(url, method);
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
		throw new RequestException("This handler works with 'prevPage' and 'nextPage' only");
	}

}
