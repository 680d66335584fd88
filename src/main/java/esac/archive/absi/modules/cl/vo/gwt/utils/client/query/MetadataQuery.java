/*
 * Collects the parts of an ADQL SELECT (columns, function columns, TOP, table, where conditions,
 * GROUP BY, ORDER BY, sort direction, paging) in mutable fields and renders them only when getAdql
 * or generateAdqlQuery is called, so setters may run in any order beforehand. Where conditions
 * come from two places. One is a WhereConditionMap whose key holds the left side plus operator, or
 * a whole pre-built block, and whose value holds the operand. The other is a free-text
 * whereConditionBlock. getWhere joins both with AND. Attribute ids always have "__" turned into
 * "." before they reach the ADQL text.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.query;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.model.data.DataTable;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.HttpRequestMethod;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.Operator;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.OrderCriteria;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.query.QueryConstants.ReturnType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MetadataQuery implements Query {

	/**
	 * The table given here becomes the FROM target; setFrom can replace it later.
	 */
	public MetadataQuery(String targetTable) {
		this.targetTable = targetTable;
	}
	
	/**
	 * Both page and pageSize use -1 for unset; generateAdqlQuery emits each only when it is 0 or
	 * more, so a value of 0 is still sent.
	 */
	private int page = -1;
	private int pageSize = -1;
	private String resourceClass;
	private ReturnType returnType;
	/**
	 * A null or empty array renders as SELECT *, and in that case the function columns are not
	 * rendered either, because getAdql calls createSelectedAttributes only when this array has
	 * entries.
	 */
	private AttributeLite selectAttributes[];
	/**
	 * Raw expressions written verbatim after the plain columns, with no "__" replacement; created
	 * lazily by addSelectFunctionAttribute.
	 */
	private List<String> selectFunctionAttributes;
	private String selectEntity;
	/**
	 * Each key is either "attributeId + operator text" with the operand as value, or a complete
	 * condition block with an empty value; getWhere prints key and value back to back.
	 */
	private WhereConditionMap<String, String> whereConditionMap = new WhereConditionMap<String, String>();
	/**
	 * Free-text condition ANDed after all map conditions; blank text is ignored by getWhere and
	 * hasWhereConditions.
	 */
	private String whereConditionBlock;
	private String groupBy;
	/**
	 * Boxed so that null can mean no TOP clause; clearTopLimit restores that state.
	 */
	private Integer topLimit;
	private String orderBy;
	private OrderCriteria sortCriteria;
	/**
	 * Must be non-null whenever columns are rendered or isUseDistinct is called, because both
	 * unbox it.
	 */
	private Boolean useDistinct = false;
	static final String LEFT_PARENTHESIS = "(";
	static final String RIGHT_PARENTHESIS = ")";
	private String metadataQueryFriendlyName ;


	@Override
	public void setTopLimit(int topLimit) {
		this.topLimit = Integer.valueOf(topLimit);
	}
	
	@Override
	public Integer getTopLimit() {
		return topLimit;
	}
	/**
	 * Setting null makes getAdql skip the TOP clause entirely.
	 */
	public void clearTopLimit() {
		topLimit = null;
		
	}
	
	@Override
	public void setOrderBy(String field) {
		this.orderBy = field;
	}
	
	@Override
	public String getOrderBy() {
		return orderBy;
	}

	@Override
	public String getGroupBy() {
		return groupBy;
	}

	@Override
	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
		
	}
	
	@Override
	public void setPage(int page) {
		this.page = page;
	}
	
	@Override
	public int getPage() {
		return this.page;
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public int getPageSize() {
		return this.pageSize;
	}

	public void setResourceClass(String resourceClass) {
		this.resourceClass = resourceClass;
	}

	public String getResourceClass() {
		return this.resourceClass;
	}

	public void setSelectEntity(String selectEntity) {
		this.selectEntity =  selectEntity;
	}
	
	public String getSelectEntity() {
		return selectEntity;
	}
	
	
	public String getMetadataQueryFriendlyName() {
		return metadataQueryFriendlyName;
	}

	public void setMetadataQueryFriendlyName(String metadataQueryFriendlyName) {
		this.metadataQueryFriendlyName = metadataQueryFriendlyName;
	}


	@Override
	public void setReturnType(ReturnType returnType) {
		this.returnType = returnType;
	}

	@Override
	public ReturnType getReturnType() {
		return this.returnType;
	}


	public void setSelectAttributes(AttributeLite[] selectAttributes) {
		// Stores the caller's array itself, so later writes to that array change the rendered
		// columns.
		this.selectAttributes = selectAttributes;
	}
	
	public void setSelectAttributes(List<AttributeLite> selectAttributes) {
		// Copies the list element by element into a new array, so later changes to the list do not
		// affect this query.
		this.selectAttributes = new AttributeLite[selectAttributes.size()];
		for(int i = 0; i < this.selectAttributes.length; i++) {
			this.selectAttributes[i] = selectAttributes.get(i);
		}
	}

	public void addSelectAttribute(AttributeLite selectAttribute) {
		if(selectAttributes == null) {
			selectAttributes = new AttributeLite[]{selectAttribute};
		}else {
			// Grows the array by one slot per call and puts the new attribute last, so column
			// order follows call order.
			selectAttributes = Arrays.copyOf(selectAttributes, selectAttributes.length+1);
			selectAttributes[selectAttributes.length-1] = selectAttribute;
		}
	}
	/**
	 * Compares against the raw ids, before the "__" to "." replacement, ignoring case;
	 * selectAttributes must be non-null, since a for-each over a null array throws.
	 */
	public boolean hasSelectAttribute(String attributeId) {
		for(AttributeLite s : selectAttributes) {
			if(s.getAttributeId().equalsIgnoreCase(attributeId)) {
				return true;
			}
		}
		return false;
	}
	public AttributeLite[] getSelectAttributes() {
		return selectAttributes;
	}
	public void clearSelectedAttributes() {
		selectAttributes = null;
	}
	
	public void addSelectFunctionAttribute(String selectFunctionAttribute) {
		if(selectFunctionAttributes == null) {
			selectFunctionAttributes = new ArrayList<String>();
		}
		selectFunctionAttributes.add(selectFunctionAttribute);
	}
	public List<String> getSelectFunctionAttributes(){
		return selectFunctionAttributes;
	}
	
	/**
	 * Requests default to GET until setHttpRequestMethod changes it.
	 */
	private HttpRequestMethod httpRequestMethod = HttpRequestMethod.GET;
	@Override
	public HttpRequestMethod getHttpRequestMethod() { return httpRequestMethod; }
	@Override
	public void setHttpRequestMethod(HttpRequestMethod httpRequestMethod) { this.httpRequestMethod = httpRequestMethod; }

	
	/**
	 * The key combines the converted id and the operator text, so for id "t__ra" the condition
	 * renders as "t.ra", then the operator text, then the value as given, with no quoting added.
	 */
	public void addWhereCondition(AttributeLite attr, Operator operator, String value) {
		whereConditionMap.put(joinAttributeAndOperator(attr, operator), value);
	}
	
	private static String joinAttributeAndOperator(AttributeLite attr, Operator operator) {
		return attr.getAttributeId().replaceAll("__", ".") + operator.toString();
	}
	
	/**
	 * Stores the geometric expression compared with the literal 1, key being the expression plus
	 * the EQUALS operator text and value "1".
	 */
	public void addGeometricalWhereCondition(String geoCondition) {
		whereConditionMap.put(geoCondition + Operator.EQUALS, "1");
	}
	
	/**
	 * Wraps all geometric conditions in one parenthesised group, each compared with 1 and
	 * separated by OR, stored as a key with an empty value so getWhere prints it unchanged.
	 */
	public void addGeometricalWhereConditions(List<String> geoConditionList) {
		StringBuilder adqlGeometricalConditionBlock = new StringBuilder();
		adqlGeometricalConditionBlock.append(LEFT_PARENTHESIS);
		
		int numGeoCondition = geoConditionList.size();
		int geoCondCount = 0;
		for(String geoCondition : geoConditionList) {
			adqlGeometricalConditionBlock.append(geoCondition).append(Operator.EQUALS).append("1");
			geoCondCount++;
			// Counting against the list size puts OR only between items, never after the last one.
			if(geoCondCount < numGeoCondition) {
				adqlGeometricalConditionBlock.append(Operator.OR);
			}
		}
		
		adqlGeometricalConditionBlock.append(RIGHT_PARENTHESIS);
		
		whereConditionMap.put(adqlGeometricalConditionBlock.toString(), "");
	}
	
	/**
	 * Example: attribute "t__id" with values ["1","2"] stores "(t.id op 1 OR t.id op 2)" as one
	 * key, where op is the operator text; values are appended verbatim, so string literals must
	 * carry their own quotes.
	 */
	public void addOrWhereConditionFromList(AttributeLite attr, Operator operator, List<String> values) {
		whereConditionMap.put(buildOrBlockFromList(attr, operator, values).toString(), "");
	}	
		
	/**
	 * Static form of the same OR group, returned as text so callers can nest it inside larger
	 * conditions.
	 */
	public static String buildOrConditionFromList(AttributeLite attr, Operator operator, List<String> values) {
		return buildOrBlockFromList(attr, operator, values).toString();
	}

	private static StringBuilder buildOrBlockFromList(AttributeLite attr, Operator operator, List<String> values) {
		String adqlAttributeId = attr.getAttributeId().replaceAll("__", ".");
		StringBuilder adqlOrConditionBlock = new StringBuilder();
		
		adqlOrConditionBlock.append(LEFT_PARENTHESIS);
		
		int numValues = values.size();
		int valuesCount = 0;
		for(String value : values) {
			adqlOrConditionBlock.append(adqlAttributeId).append(operator.toString()).append(value);
			
			valuesCount++;
			if(valuesCount < numValues) {
				adqlOrConditionBlock.append(Operator.OR);
			}
		}
		
		adqlOrConditionBlock.append(RIGHT_PARENTHESIS);
		return adqlOrConditionBlock;
	}
	
	public void addOrBlockWhereConditionFromList(List<String> adqlConditions) {
		addWhereConditionFromList(adqlConditions, Operator.OR);
	}
	
	public void addAndBlockWhereConditionFromList(List<String> adqlConditions) {
		addWhereConditionFromList(adqlConditions, Operator.AND);
	}
	
	/**
	 * An empty list adds nothing. A single condition is stored unwrapped. Two or more are wrapped
	 * in parentheses and joined with the given operator. In all cases the stored value is empty.
	 */
	private void addWhereConditionFromList(List<String> adqlConditions, Operator operator) {
		if(adqlConditions.size() == 0) {
			return;
		}
		if(adqlConditions.size() == 1) {
			whereConditionMap.put(adqlConditions.get(0), "");
		} else {
			whereConditionMap.put(buildBlock(adqlConditions, operator).toString(), "");
		}
	}
	
	public static String buildAndBlockConditionFromList(List<String> adqlConditions) {
		return buildBlock(adqlConditions, Operator.AND).toString();
	}
	
	public static String buildOrBlockConditionFromList(List<String> adqlConditions) {
		return buildBlock(adqlConditions, Operator.OR).toString();
	}

	/**
	 * Only the operator object's text is placed between conditions; any spacing must come from
	 * that text or from the conditions themselves.
	 */
	private static StringBuilder buildBlock(List<String> adqlConditions, Operator operator) {
		StringBuilder adqlConditionBlock = new StringBuilder();
		
		adqlConditionBlock.append(LEFT_PARENTHESIS);
		
		int numConditions = adqlConditions.size();
		int conditionsCount = 0;
		for(String condition : adqlConditions) {
			adqlConditionBlock.append(condition);
			
			conditionsCount++;
			if(conditionsCount < numConditions) {
				adqlConditionBlock.append(operator);
			}
		}
		
		adqlConditionBlock.append(RIGHT_PARENTHESIS);
		return adqlConditionBlock;
	}

	/**
	 * Builds "(attr op value AND (orAttr op v1 OR orAttr op v2 ...))". When orBlockValueList is
	 * empty, the AND part is left out and the result is just "(attr op value)".
	 */
	public static String buildAndWithOrBlockConditionString(
			AttributeLite andWhereAttr, Operator andWhereOperator, String andWhereValue, 
			AttributeLite orBlockAttr, Operator orBlockOperator, List<String> orBlockValueList) {
		
		StringBuilder adqlAndWithOrBlock = new StringBuilder();
		adqlAndWithOrBlock.append(LEFT_PARENTHESIS);
		
		String andwhereAttributeId = andWhereAttr.getAttributeId().replaceAll("__", ".");
		adqlAndWithOrBlock.append(andwhereAttributeId).append(andWhereOperator.toString()).append(andWhereValue);

		if( !orBlockValueList.isEmpty()) {
			adqlAndWithOrBlock.append(Operator.AND);
			
			adqlAndWithOrBlock.append(buildOrBlock(orBlockAttr, orBlockOperator, orBlockValueList));
		}

		adqlAndWithOrBlock.append(RIGHT_PARENTHESIS);
		return adqlAndWithOrBlock.toString();
	}
	
	
	/**
	 * Splits the input at the first occurrence of the BETWEEN operator text and stores two
	 * conditions: attribute greater-or-equal the left part and attribute less-or-equal the right
	 * part. Neither part is trimmed, so spaces next to the token stay in the values.
	 */
	public void addBetweenWhereCondition(AttributeLite attr, Operator operator, String valueBetweenAndValue) {
		whereConditionMap.put(joinAttributeAndOperator(attr, Operator.GREATER_OR_EQUALS_THAN),  stripMinValueFromBetween(valueBetweenAndValue, false));
		whereConditionMap.put(joinAttributeAndOperator(attr, Operator.LESS_OR_EQUALS_THAN),  stripMaxValueFromBetween(valueBetweenAndValue, false));
	}
	
	/**
	 * The useQuotes flag wraps the extracted value in single quotes; both calls in this class pass
	 * false.
	 */
	private static String stripMinValueFromBetween(String valueBetweenAndValue, boolean useQuotes) {
		String result = "";
		if(useQuotes) {
			result += "'";
		}
		result += getLeftToToken(valueBetweenAndValue, Operator.BETWEEN.toString());
		if(useQuotes) {
			result += "'";
		}
		return result;
	}
	
	private static String stripMaxValueFromBetween(String valueBetweenAndValue, boolean useQuotes) {
		String result = "";
		if(useQuotes) {
			result += "'";
		}
		result += getRightFromToken(valueBetweenAndValue, Operator.BETWEEN.toString());
		if(useQuotes) {
			result += "'";
		}
		return result;
	}
	
	private static String getRightFromToken(String originalString, String token) {
		// Returns everything after the first occurrence of the token.
		return originalString.substring(originalString.indexOf(token) + token.length(), originalString.length());
	}
	
	private static String getLeftToToken(String originalString, String token) {
		// Returns everything before the first occurrence of the token; if the token is absent,
		// indexOf gives -1 and substring throws.
		return originalString.substring(0, originalString.indexOf(token));
	}

	/**
	 * Same shape as buildAndWithOrBlockConditionString with a second OR group; each group is
	 * appended with AND only when its value list is non-empty.
	 */
	public static String buildAndWithTwoOrBlocksConditionString(
			AttributeLite andWhereAttr, Operator andWhereOperator, String andWhereValue,
			AttributeLite orBlockAttr, Operator orBlockOperator, List<String> orBlockValueList,
			AttributeLite orBlockAttr2, Operator orBlockOperator2, List<String> orBlockValueList2
			) {
		
		StringBuilder adqlAndWithOrBlock = new StringBuilder();
		adqlAndWithOrBlock.append(LEFT_PARENTHESIS);
		
		String andwhereAttributeId = andWhereAttr.getAttributeId().replaceAll("__", ".");
		adqlAndWithOrBlock.append(andwhereAttributeId).append(andWhereOperator.toString()).append(andWhereValue);

		if( !orBlockValueList.isEmpty()) {
			adqlAndWithOrBlock.append(Operator.AND);
			adqlAndWithOrBlock.append(buildOrBlock(orBlockAttr, orBlockOperator, orBlockValueList));
		}

		if( !orBlockValueList2.isEmpty()) {
			adqlAndWithOrBlock.append(Operator.AND);
			adqlAndWithOrBlock.append(buildOrBlock(orBlockAttr2, orBlockOperator2, orBlockValueList2));
		}

		adqlAndWithOrBlock.append(RIGHT_PARENTHESIS);
		return adqlAndWithOrBlock.toString();
	}
	
	/**
	 * Produces the same "(attr op v1 OR attr op v2)" text as buildOrBlockFromList, returned as a
	 * String.
	 */
	private static String buildOrBlock(AttributeLite orBlockAttr, Operator orBlockOperator, List<String> orBlockValueList) {
		StringBuilder orBlock = new StringBuilder();
		String orBlockAttributeId = orBlockAttr.getAttributeId().replaceAll("__", ".");
		
		orBlock.append(LEFT_PARENTHESIS);

		int numValues = orBlockValueList.size();
		int valuesCount = 0;
		for(String value : orBlockValueList) {
			orBlock.append(orBlockAttributeId).append(orBlockOperator.toString()).append(value);
			
			valuesCount++;
			if(valuesCount < numValues) {
				orBlock.append(Operator.OR);
			}
		}
		
		orBlock.append(RIGHT_PARENTHESIS);
		
		return orBlock.toString();
	}
	
	/**
	 * Replaces the map reference itself. A null map is tolerated by getWhere and
	 * hasWhereConditions, but clearWhere calls clear on it directly.
	 */
	public void setWhereConditions(WhereConditionMap<String, String> whereCondition) {
		this.whereConditionMap = whereCondition;
	}

	public WhereConditionMap<String, String> getWhereConditions() {
		return this.whereConditionMap;
	}

	/**
	 * True when either the map has entries or the free-text block has non-blank content.
	 */
	public boolean hasWhereConditions() {
		return (whereConditionMap != null && ! whereConditionMap.isEmpty()) ||
				whereConditionBlock != null && ! whereConditionBlock.trim().isEmpty();
	}

	
	@Override
	public void setSortCriteria(OrderCriteria sortCriteria) {
		this.sortCriteria = sortCriteria;
	}
	
	@Override
	public OrderCriteria getSortCriteria() {
		return sortCriteria;
	}
	
	public Boolean getUseDistinct() {
		return useDistinct;
	}
	
	@Override
	public void setUseDistinct(Boolean value) {
		this.useDistinct = value;
	}
	
	public void setWhereConditionBlock(String whereConditionBlock) {
		this.whereConditionBlock = whereConditionBlock;
	}

	public String getWhereConditionBlock() {
		return this.whereConditionBlock;
	}


	@Override
	public String generateAdqlQuery() {
		// Builds "RESOURCE_CLASS=...&QUERY=...&PAGE=...&PAGE_SIZE=...&RETURN_TYPE=..." in that
		// order, skipping unset parts. Example: page 2, pageSize 50, and nothing else set gives
		// "QUERY=<adql>&PAGE=2&PAGE_SIZE=50".
		String url = "";
		if (resourceClass != null) {
			url += "RESOURCE_CLASS=" + resourceClass + "&";
		}
		final String query = getAdql();
		url += "QUERY=" + query;
		url += "&";
		if (page >= 0) {
			url += "PAGE=" + page + "&";
		}
		if (pageSize >= 0) {
			url += "PAGE_SIZE=" + pageSize + "&";
		}
		if (returnType != null) {
			url += "RETURN_TYPE=" + returnType.toString() + "&";
		}
		// Every included part ends with "&", so exactly one trailing separator is removed here.
		if (url.endsWith("&")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}
	
	public String getAdql() {
		return getAdql("");
	}
	
	/**
	 * An empty formatting puts newlines before FROM and WHERE. Otherwise the formatting text
	 * replaces those newlines and is also put before each column (after a tab) and before GROUP
	 * BY, ORDER BY and the sort criteria. Example: TOP 10, columns "t__ra","t__dec", table "cat",
	 * no conditions gives "SELECT TOP 10 t.ra,t.dec\nFROM cat ".
	 */
	public String getAdql(String formatting) {
		StringBuilder buf = new StringBuilder("SELECT");
		buf.append(" ");
		if (topLimit != null) {
			buf.append("TOP");
			buf.append(" ");
			buf.append(topLimit);
			buf.append(" ");
		}
		
		if (selectAttributes != null    &&    selectAttributes.length > 0) {
			if(! formatting.isEmpty()) {
				createSelectedAttributes(buf, "\t"+formatting);
			} else {
				createSelectedAttributes(buf);
			}
		}else {
			buf.append("*");
		}
		
		if(formatting.isEmpty()) {
			buf.append("\n");
		} else {
			buf.append(formatting);
		}			
		buf.append("FROM");
		buf.append(" ");
		buf.append(targetTable);

		buf.append(" ");
		String where = getWhere();
		if (where != null &&  ! where.isEmpty() ) {
			if(formatting.isEmpty()) {
				buf.append("\n");
			} else {
				buf.append(formatting);
			}
			buf.append(where);
		}			
		// GROUP BY, ORDER BY and the sort criteria are appended in that fixed order after WHERE;
		// the sort text is added whenever it is set, even without an ORDER BY.
		if (groupBy != null && groupBy.trim().length() > 0) {
			buf.append(formatting);
			buf.append(" GROUP BY ").append(groupBy);
		}
		if (orderBy != null && orderBy.trim().length() > 0) {
			buf.append(formatting);
			buf.append(" ORDER BY ").append(orderBy);
		}
		if (sortCriteria != null) {
			buf.append(formatting);
			buf.append(" ").append(sortCriteria.toString());
		}
		return buf.toString();
	}

	public void createSelectedAttributes(StringBuilder buf) {
		createSelectedAttributes(buf, "");
	}

	/**
	 * DISTINCT comes first, then the plain columns separated by commas with the formatting text
	 * before each one. The function columns follow in the same style.
	 */
	public void createSelectedAttributes(StringBuilder buf, String formatting) {
		if (useDistinct) {
			buf.append("DISTINCT ");
		}
		for (int i = 0; i < selectAttributes.length; i++) {
			if (i != 0) {
				buf.append(",");
			}
			buf.append(formatting).append(selectAttributes[i].getAttributeId().replaceAll("__", "."));
		}
		
		// Handle, or not, the selectFunctionAttributes
		if(selectFunctionAttributes != null) {
			// A leading comma is needed only when plain columns were already written; with none,
			// the first function column starts the list.
			boolean firstTime = selectAttributes.length == 0;
			for(String selectFunctionAttribute : selectFunctionAttributes) {
				if(firstTime) {
					firstTime = false;
				} else {
					buf.append(",");
				}
				buf.append(formatting).append(selectFunctionAttribute);
			}
		}
	}
	
	//////////////////////////// Not implemented in Metadata Queries ////////////////////////////
	// BEGIN
	
	@Override
	public boolean hasTotalNumResults() { return false; }
	
	@Override
	public void setServerContext(String context) { }
	
	@Override
	public String getServerContext() { return null; }
	
	@Override
	public String getGetRequest() { return null; }
	
	@Override
	public String getRequestData(boolean includeMaxRec) { return null; }
	
	@Override
	public String getRequestData() { return null; }
	
	@Override
	public String getCountRequestData() { return null; }
	
	@Override
	public void setCountQueryDate(Date countQueryLaunchDate) { }
	
	@Override
	public Date getCountQueryLaunchDate() { return null; }
	
	@Override
	public Query copy() { return null; }
	
	@Override
	public String getTestUrl() { return null; }
	
	@Override
	public void setTestUrl(String testUrl) { }
	
	@Override
	public DataTable getResults() { return null; }
	
	@Override
	public void setResults(DataTable results) { }
	
	@Override
	public String getFriendlyName() { return null; }
	
	@Override
	public String getFriendlyQuery() { return null; }
	
	@Override
	public void setFriendlyName(String friendlyName) { }
	
	
	// END
	
	////////////////////////// Some where clause operations ////////////////////
	//////// BEGIN

	private String targetTable;
	@Override
	public String getFrom() {
		return this.targetTable;
	}

	@Override
	public void setFrom(String from) {
		this.targetTable = from;
	}
	
	@Override
	public void clearWhere() {
		// Empties the existing map in place rather than replacing it, so a map supplied through
		// setWhereConditions is emptied as well.
		this.whereConditionMap.clear();
		whereConditionBlock = null;
	}
	
	@Override
	public String getWhere() {
		// Returns an empty string when there are no conditions. Otherwise each map key is followed
		// directly by its value, and entries are joined with " AND ". Example: key k1 with value
		// v1 plus block b renders as "WHERE k1v1 AND b", using the AND operator text.
		StringBuilder buf = new StringBuilder();
		boolean addedWhere = false;
		if (whereConditionMap != null && ! whereConditionMap.isEmpty() ) {
			addedWhere = true;
			buf.append("WHERE ");
			List<String> keys = whereConditionMap.getKeys();
			boolean firstTime = true;
			for (final String keyword : keys) {
				if (firstTime) {
					firstTime = false;
				} else {
					buf.append(" " + Operator.AND +  " ");
				}
				buf.append(keyword);
				buf.append(whereConditionMap.getValue(keyword));
			}
		}
		if (whereConditionBlock != null &&  ! whereConditionBlock.trim().isEmpty() ) {
			if(! addedWhere) {
				buf.append("WHERE ");
				addedWhere = true;
			} else {
				buf.append(" " + Operator.AND + " ");
			}
			buf.append(whereConditionBlock);
		}
		return buf.toString();
	}
	
	@Override
	public void setWhere(String where) {
		
	}
	
	@Override
	public void addAndWhere(String where) {
		
	}
	
	@Override
	public void addOrWhere(String where) {
		
	}
	
	@Override
	public void addWhere(String logicOper, String where) {
		
	}
	
	@Override
	public void addWhere(String attribId, String relOper, String baseAttrib, List<String> ucds, boolean getAll) {
		
	}

	@Override
	public int getNumTotalResults() {
		return 0;
	}

	@Override
	public void setNumTotalResults(int numTotalResults) {
		
	}

	@Override
	public boolean isUseDistinct() {
		return useDistinct;
	}
	
	/**
	 * Printing a query therefore shows the parameter string from generateAdqlQuery, not the bare
	 * ADQL.
	 */
	@Override
	public String toString() {
		return generateAdqlQuery();
	}

	
	////////////////// END
}
