/*
 * Contract for an archive query that is built up piece by piece (source, where conditions,
 * ordering, grouping, distinct, paging, top limit) and then rendered as ADQL or as HTTP request
 * data. A query also carries its results, its total result count and the launch date of its count
 * query, and copy gives a separate Query.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.query;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data.DataTable;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.HttpRequestMethod;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.OrderCriteria;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.ReturnType;

import java.util.Date;
import java.util.List;

/**
 * A query to the archive: what to select, from where, with which conditions, and how the answer
 * is paged and returned.
 */
public interface Query {

	/**
	 * The getter returns Integer although this setter takes int, so callers reading it should
	 * allow for null.
	 */
	void setTopLimit(int topLimit);

	Integer getTopLimit();

	void setOrderBy(String field);

	String getOrderBy();

	String getGroupBy();

	void setGroupBy(String groupBy);

	void setPage(int page);

	int getPage();

	void setPageSize(int pageSize);

	int getPageSize();

	void setReturnType(ReturnType returnType);

	ReturnType getReturnType();

	HttpRequestMethod getHttpRequestMethod();

	void setHttpRequestMethod(HttpRequestMethod httpRequestMethod);

	void setSortCriteria(OrderCriteria sortCriteria);

	OrderCriteria getSortCriteria();

	/**
	 * Takes a Boolean object, so null can be passed, while isUseDistinct answers with a primitive
	 * boolean.
	 */
	void setUseDistinct(Boolean value);

	boolean isUseDistinct();

	String generateAdqlQuery();

	boolean hasTotalNumResults();

	void setServerContext(String context);

	String getServerContext();

	String getGetRequest();

	String getRequestData(boolean includeMaxRec);

	String getRequestData();

	String getCountRequestData();

	void setCountQueryDate(Date countQueryLaunchDate);

	Date getCountQueryLaunchDate();

	Query copy();

	String getTestUrl();

	void setTestUrl(String testUrl);

	DataTable getResults();

	void setResults(DataTable results);

	String getFriendlyName();

	String getFriendlyQuery();

	void setFriendlyName(String friendlyName);

	String getFrom();

	void setFrom(String from);

	void clearWhere();

	String getWhere();

	void setWhere(String where);

	void addAndWhere(String where);

	void addOrWhere(String where);

	/**
	 * QueryConstants.Operator.AND and OR render with their surrounding spaces, so their toString
	 * can be passed here as logicOper without extra padding.
	 */
	void addWhere(String logicOper, String where);

	void addWhere(String attribId, String relOper, String baseAttrib, List<String> ucds, boolean getAll);

	int getNumTotalResults();

	void setNumTotalResults(int numTotalResults);

}
