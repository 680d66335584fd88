/*
 * Turns CSV text from a registry query into table results, column descriptions, or columns grouped
 * by table and service. Each public method splits the text on newlines and maps the first line's
 * trimmed header names to their positions. It then parses every later line by looking up fixed
 * header names in that map. Row fields come from findItems, which does not split on commas inside
 * double quotes and strips quotes that wrap a whole field.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsTableColumn;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsTableResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TapGlotsResultsParser 
{
	
	/**
	 * Returns one GlotsTableResult per line after the header, in input order; a text holding only
	 * the header gives an empty list.
	 */
	public static List<GlotsTableResult> getGlotsResults(String csv)
	{
		List<GlotsTableResult> results = new ArrayList<GlotsTableResult>();
		
		
		// Splitting on \n alone leaves any \r at line ends, which is why header names are trimmed
		// in getHeader and each value is trimmed where it is read.
		String[] lines = csv.split("\n");
		
		// Only the first line is taken as the header; headers stays null until then and is read
		// only on later lines.
		boolean firstTime = true;
		Map<String, Integer> headers = null;
		
		for (String line: lines){
			if (firstTime) 
			{
				
				headers = getHeader(line);
				
				firstTime = false;
			}
			else {
				GlotsTableResult result = parseGlotsResult(line, headers);
				
				
				results.add(result);
			}
			
		}
		
		return results;
	}
	
	
	/**
	 * Maps each trimmed header name to its zero-based column, for example "ivoid, accessurl" gives
	 * ivoid=0 and accessurl=1. A repeated name keeps its last position, because put overwrites.
	 * The header is split on every comma, with no quote handling.
	 */
	private static Map<String, Integer> getHeader(String line) 
	{
		String[] items = line.split(",");
		
		Map<String, Integer> header = new HashMap<String, Integer>();
		
		//add trim in order to eliminate leading/trailing spaces
		
		for (int i = 0; i < items.length; i ++)
			header.put(items[i].trim(), i);
		
		
		return header;
	}

	private static GlotsTableResult parseGlotsResult(String result, Map<String, Integer> headers) 
	{
		List<String> items = findItems(result);
		
		GlotsTableResult r = new GlotsTableResult();
		
		// Unboxing a null lookup into int throws NullPointerException, so the header must contain
		// accessurl, ivoid, table_name and table_desc.
		int index = headers.get("accessurl");
		
		//assign the service url
		r.setServiceUrl(items.get(index).trim());
		
		//assign the ivoid
		index = headers.get("ivoid");
		r.setIvoid(items.get(index).trim());
		
		//assign the table name
		index = headers.get("table_name");
		r.setTableName(items.get(index).trim());
		
		//assign the table description
		index = headers.get("table_desc");
		String desc = items.get(index).trim();
		
		// findItems only strips quotes around an untrimmed field, so this second pass catches
		// quotes behind whitespace. For example, the field ' "abc"' is kept quoted by findItems,
		// then trimmed to "abc" and stored as abc. An opening quote with no closing one is also
		// dropped.
		if (desc.startsWith("\""))
		{
			if (desc.endsWith("\""))
			{
				r.setDescription(desc.substring(1, desc.length() - 1));
			}
			else
				r.setDescription(desc.substring(1));
		}
		else
			r.setDescription(desc);
		
		
		return r;
	}

	
	/**
	 * Walks the line character by character, with p always equal to i. Each comma outside quotes
	 * ends the field running from prev up to it, and prev then moves past the comma. Every quote
	 * toggles quotesFound, so commas between a pair of quotes stay inside the field. The text
	 * after the last split is always added, so n unquoted commas give n+1 fields, empty ones
	 * included. For example, a,"b,c", gives a, then b,c, then an empty field.
	 */
	private static List<String> findItems(String item)
	{
		int p = 0;
		int prev = 0;
		
		List<String> items = new ArrayList<String>();
		
		int length = item.length();
		
		boolean quotesFound = false;
		
		for (int i = 0; i < length; i++)
		{
			char c = item.charAt(i);
			
			switch(c)
			{
				case '"':
						//toggle
						if (quotesFound)
							quotesFound = false;
						else 
							quotesFound = true;
						
						p++;
						break;
				
				case ',':
						//if not inside quotes, split on position p
						if (!quotesFound)
						{
							//strip the surrounding quotes, if any
							items.add(getValidItem(item.substring(prev, p)));
								
							prev = p + 1;
						}
						
						p++;
						break;
						
				default:
						p++;
						break;
						
			}
		}
		
		items.add(getValidItem(item.substring(prev)));
		
		return items;
	}
	
	
	/**
	 * Removes one leading and one trailing quote only when both are present; otherwise the text is
	 * returned as it is.
	 */
	private static String getValidItem(String item)
	{
			
		if (item.startsWith("\"") && item.endsWith("\""))
		{
			return item.substring(1, item.length() - 1);
		}
		else 
		{
			return item;
		}	
	}


	/**
	 * Uses the same header-then-rows loop as getGlotsResults, but turns each row into a
	 * GlotsTableColumn.
	 */
	public static List<GlotsTableColumn> getGlotsColumnsForTable(String csv) 
	{
		

List<GlotsTableColumn> columns = new ArrayList<GlotsTableColumn>();
		
		
		String[] lines = csv.split("\n");
		
		boolean firstTime = true;
		Map<String, Integer> headers = null;
		
		for (String line: lines){
			
			if (firstTime) 
			{
				
				headers = getHeader(line);
				
				firstTime = false;
			}
			else {
				GlotsTableColumn result = parseGlotsTableColumn(line, headers);
				
				
				columns.add(result);
			}
			
		}
		
		return columns;
	}


	private static GlotsTableColumn parseGlotsTableColumn(String result,
			Map<String, Integer> headers) 
	{
		
		// Quote-aware split, as for the tables: a comma inside quotes does not end a field, the
		// quotes are stripped and trailing empty fields are kept.
		String[] items = findItems(result).toArray(new String[0]);
		
		// Starts from a column built with -1 and two nulls, then fills every field from the row by
		// header name. All twelve header names looked up below must be in the header, and each row
		// needs a field at each of their positions, or the lookup throws.
		GlotsTableColumn r = new GlotsTableColumn(-1, null, null);
		
		int index = headers.get("accessurl");
		
		//assign the service url
		r.setTapServer(items[index].trim());
		
		//assign the ivoid
		index = headers.get("ivoid");
		r.setIvoid(items[index].trim());
		
		//assign the table name
		index = headers.get("table_name");
		r.setTableName(items[index].trim());
		
		//assign the column name
		index = headers.get("column_name");
		r.setName(items[index].trim());
		
		//assign description
		index = headers.get("description");
		r.setDesc(items[index].trim());
		
		
		
		//assign unit
		index = headers.get("unit");
		r.setUnit(items[index].trim());
		
		//assign ucd
		index = headers.get("ucd");
		r.setUcd(items[index].trim());
		
		//assign utype
		index = headers.get("utype");
		r.setUtype(items[index].trim());
		
		//assign data type
		index = headers.get("datatype");
		r.setDataType(items[index].trim());
		
		//is principal
		index = headers.get("principal");
		// parseBoolean is true only for "true", ignoring case, so values such as 1 or t are read
		// as false.
		r.setPrincipal(Boolean.parseBoolean(items[index].trim()));
		
		//is indexed
		index = headers.get("indexed");
		r.setIndexed(Boolean.parseBoolean(items[index].trim()));
		
		//is std
		index = headers.get("std");
		r.setStd(items[index].trim());
		
		return r;
	}



	/**
	 * Groups columns under a key made of the table name and TAP server joined by |, for example
	 * table t1 on server s1 gives "t1|s1". Each list keeps row order; the HashMap keeps no key
	 * order.
	 */
	public static Map<String, List<GlotsTableColumn>> getGlotsColumnsForTableMultiple(
			String csv) 
	{
		
		
		
		Map<String, List<GlotsTableColumn>> tablesServicesAndColumns = new HashMap<String, List<GlotsTableColumn>>();
		
		String tapServer = null;
		
		
		String[] lines = csv.split("\n");
		
		boolean firstTime = true;
		Map<String, Integer> headers = null;
		
		for (String line: lines){
			
			if (firstTime) 
			{
				
				headers = getHeader(line);
				
				firstTime = false;
			}
			else {
				GlotsTableColumn result = parseGlotsTableColumn(line, headers);
				
				tapServer = result.getTapServer();
				
				String tableName = result.getTableName();
				
				String id = tableName + "|" + tapServer;
				
				List<GlotsTableColumn> columns = tablesServicesAndColumns.get(id);
				
				// The first row for a key creates and stores its list, and later rows append to
				// that same list.
				if (columns == null)
				{
					columns = new ArrayList<GlotsTableColumn>();
					tablesServicesAndColumns.put(id, columns);
				}
				
				columns.add(result);
			}
			
		}
		
		
		return tablesServicesAndColumns;
	}

}
