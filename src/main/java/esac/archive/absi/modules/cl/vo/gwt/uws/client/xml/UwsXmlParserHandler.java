package esac.archive.absi.modules.cl.vo.gwt.uws.client.xml;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user.UserDetails;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobsList;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share.SharedGroup;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share.SharedItemBase;

import java.util.List;

/**
 * Parses the XML answers of the UWS service. Obtained through UwsXmlParserHandlerFactory, so an
 * application can plug in its own parser.
 */
public interface UwsXmlParserHandler {

	void initialize();

	/**
	 * The first job of the document, or null.
	 */
	Job parseJobExtended(String xml);

	/**
	 * One page of a jobs list, with the total number of jobs.
	 */
	JobsList parseJobsExtended(String xml);

	List<String> getJobIdsFromAsyncResponse(String xml);

	UserDetails getUserDetails(String xml);

	List<SharedGroup> getSharedGroups(String xml);

	List<SharedItemBase> getSharedResources(String xml);

}
