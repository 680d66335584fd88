package esac.archive.absi.modules.cl.vo.gwt.utils.client.search;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.HumanReadableCondition;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.Query;

import java.util.List;

/**
 * A search request: the queries to run and the TAP service to run them on (null for the local
 * service).
 */
public class SearchInfo {

	private String tapService;
	private List<Query> metadataQueryList;
	private List<HumanReadableCondition> searchFilterListHumanReadable;

	public String getTapService() {
		return tapService;
	}

	public void setTapService(String tapService) {
		this.tapService = tapService;
	}

	public List<Query> getMetadataQueryList() {
		return metadataQueryList;
	}

	public void setMetadataQueryList(List<Query> metadataQueryList) {
		this.metadataQueryList = metadataQueryList;
	}

	public void setSearchFilterListHumanReadable(List<HumanReadableCondition> searchFilterListHumanReadable) {
		this.searchFilterListHumanReadable = searchFilterListHumanReadable;
	}
}
