/*
 * Extracts ADQL example queries and their descriptions from an HTML examples page into
 * AdqlQueryItem objects by plain string searching, not by HTML parsing. parseExamples picks one of
 * two scanners. With no tap service it expects an exact div opening, then an h4 name, then a pre
 * query. For a non-empty service it accepts any div whose opening tag holds typeof="example",
 * balances nested divs to find the block end, and takes the pre whose tag holds property="query"
 * as the query and the rest of the block as the description.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.examples;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.adql.AdqlQueryItem;

import java.util.ArrayList;
import java.util.List;

public class ExamplesParser {

	private static final String EXAMPLE_TYPEOF_PROPERTY = "typeof=\"example\"";
	private static final String EXAMPLE_ADQL_PROPERTY_QUERY = "property=\"query\"";
	private static final String EXAMPLE_START = "<div typeof=\"example\"";
	private static final String EXAMPLE_DESCRIPTION = "<h4 property=\"name\">";
	private static final String EXAMPLE_DESCRIPTION_END = "</h4>";
	private static final String EXAMPLE_ADQL = "<pre property=\"query\"";
	private static final String EXAMPLE_ADQL_END = "</pre>";


	/**
	 * Scratch record for one external example: start and end bound the block in the page,
	 * queryStart and queryEnd bound the query inside the extracted block text, and description and
	 * query stay null until a query is found.
	 */
	static class DescriptionAndQuery {
		int start;
		int end;
		int queryStart;
		int queryEnd;
		String description;
		String query;
	}

	public static List<AdqlQueryItem> parseExamples(String htmlExamples, String tapService) {
		// A null page yields an empty list instead of an exception.
		if (htmlExamples == null) {
			return new ArrayList<AdqlQueryItem>();
		}
		if (tapService == null || tapService.isEmpty()) {
			return parseMainServiceExamples(htmlExamples);
		} else {
			return parseExternalServiceExamples(htmlExamples);
		}
	}

	private static List<AdqlQueryItem> parseExternalServiceExamples(String htmlExamples) {
		List<AdqlQueryItem> examples;

		examples = new ArrayList<AdqlQueryItem>();
		int start = 0;
		DescriptionAndQuery daq = null;
		while (start >= 0) {
			int pos = findExternalTapExampleStart(htmlExamples, start);
			if(pos < 0) {
				break;
			}if(pos == htmlExamples.length()){
				break;
			}
			daq = parseExternalExample(pos, htmlExamples, examples);
			// daq.end is -1 when no closing div remains, which ends the loop.
			start = daq.end;
		}

		return examples;
	}

	private static int findExternalTapExampleStart(String htmlExamples, int start) {
		int p = start;
		while (true) {
			// The trailing space means a bare "<div>" with no attributes never matches.
			p = htmlExamples.indexOf("<div ", p);
			if (p < 0) {
				return -1;
			}
			int e = htmlExamples.indexOf(">", p);
			if (e < 0) {
				return -1;
			}
			String div = htmlExamples.substring(p, e);
			if(div.contains(EXAMPLE_TYPEOF_PROPERTY)) {
				// Returns the index just past '>', so the example text starts inside the div; for
				// a page starting with <div typeof="example"> the result is 22.
				return e + 1;
			}
			// Resumes from this '>' so a div without the property is not scanned again.
			p = e;
		}
	}

	private static DescriptionAndQuery parseExternalExample(int pos, String htmlExamples,
			List<AdqlQueryItem> examples) {
		DescriptionAndQuery daq = findExternalTapExample(pos, htmlExamples);
		if (daq.query == null) {
			return daq;
		}		
		// Only &gt; and &lt; are decoded; other entities stay as written.
		String adql = daq.query.replaceAll("&gt;", ">");
		adql = adql.replaceAll("&lt;", "<");
		AdqlQueryItem item = new AdqlQueryItem(daq.description, adql);	
		// Only items from this scanner are marked external; parseExample never sets the flag.
		item.setExternalTap(true);
		
		examples.add(item);
		return daq;
	}

	public static DescriptionAndQuery findExternalTapExample(int start, String htmlExamples) {
		DescriptionAndQuery daq = new DescriptionAndQuery();
		daq.start = start;
		// First closing div after the opening tag; it may belong to a nested div, and
		// getExampleFromExternalTap moves it outward.
		int e = htmlExamples.indexOf("</div", start);

		daq.end = e;
		if (e < 0) {
			return daq;
		}	
		
		String example = getExampleFromExternalTap(daq, htmlExamples);
		if(example == null){
			return daq;
		}		

		parseExternalTapExample(daq, example);
		return daq;
	}
	
	public static String getExampleFromExternalTap(DescriptionAndQuery daq, String htmlExamples){
		int counter = 0;
		String textToFirstClose = htmlExamples.substring(daq.start, daq.end);
		int testPos = 0;
		int check;
		// Each div opening before the first close means that close belongs to an inner div.
		while((check = textToFirstClose.indexOf("<div", testPos)) >= 0){
			testPos = check + 1;
			counter++;
		}		
		
		testPos = daq.end + 1;
		
		// move the end past one closing div per nested div found
		while(counter > 0){
			int next = htmlExamples.indexOf("</div", testPos);
			if (next < 0) {
				// With too few closing tags the end stays at the last one found.
				break;
			}
			daq.end = next;
			testPos = daq.end + 1;
			counter--;
		}
		
		// E.g. for <div typeof="example"><div>a</div>b</div> one nested div is counted, the end
		// moves from the inner close to the outer one, and the example is "<div>a</div>b".
		String example = htmlExamples.substring(daq.start, daq.end); 
		
		return example;
	}


	private static void parseExternalTapExample(DescriptionAndQuery daq, String example) {

		StringBuilder sbDesc = new StringBuilder();
		StringBuilder sbQuery = new StringBuilder();

		findExtTapExampleQuery(daq, example);
		if (daq.queryStart < 0) {
			return;
		}

		// description
		sbDesc.append(example.substring(0, daq.queryStart));
		if (daq.queryEnd >= 0) {
			// description is after query
			sbDesc.append(example.substring(daq.queryEnd));
		}

		// query
		if (daq.queryEnd >= 0) {
			sbQuery.append(example.substring(daq.queryStart, daq.queryEnd));
		} else {
			// Without a closing pre the query runs to the end of the block.
			sbQuery.append(example.substring(daq.queryStart));
		}

		daq.query = sbQuery.toString();
		daq.description = sbDesc.toString();
	}


	/**
	 * Starts from daq.queryStart, which is 0 in a fresh record, and walks pre tags until one holds
	 * property="query". On success queryStart is just past its '>' and queryEnd is the next </pre>
	 * or -1; when no pre tag remains queryStart becomes -1.
	 */
	private static void findExtTapExampleQuery(DescriptionAndQuery daq, String example) {

		while(true){
			daq.queryStart = example.indexOf("<pre", daq.queryStart);
			daq.queryEnd = -1;
			if(daq.queryStart < 0){
				return;
			}
			daq.queryEnd = example.indexOf(">", daq.queryStart);
			if(daq.queryEnd < 0){
				return;
			}
			String preTag = example.substring(daq.queryStart, daq.queryEnd);
			
			if(preTag.contains(EXAMPLE_ADQL_PROPERTY_QUERY)){
				daq.queryStart = daq.queryEnd + 1;
				daq.queryEnd = example.indexOf("</pre>", daq.queryStart);
				return;
			}else{
				// Continues from the rejected tag's '>' so the same pre is not found again.
				daq.queryStart = daq.queryEnd;
			}
		}
	}	


	private static List<AdqlQueryItem> parseMainServiceExamples(String htmlExamples) {
		List<AdqlQueryItem> examples;

		examples = new ArrayList<AdqlQueryItem>();
		int start = 0;
		while (true) {
			int pos = htmlExamples.indexOf(EXAMPLE_START, start);
			if (pos < 0) {
				break;
			}
			// Every value parseExample returns lies past pos, because each searched tag differs
			// from the div start, so the loop always advances and ends.
			start = parseExample(pos, htmlExamples, examples);
		}
		return examples;
	}

	private static int parseExample(int pos, String htmlExamples, List<AdqlQueryItem> examples) {

		// Each search starts at the previous hit and is not bounded by this div's end.
		int descStart = htmlExamples.indexOf(EXAMPLE_DESCRIPTION, pos);
		if (descStart < 0) {
			return pos + 1;
		}
		int descEnd = htmlExamples.indexOf(EXAMPLE_DESCRIPTION_END, descStart);
		if (descEnd < 0) {
			return descStart;
		}
		int adql = htmlExamples.indexOf(EXAMPLE_ADQL, descEnd);
		if (adql < 0) {
			return descEnd;
		}
		
		int adqlTagEnd = htmlExamples.indexOf(">", adql);
		if (adqlTagEnd < 0) {
			return descEnd;
		}
		
		int adqlEnd = htmlExamples.indexOf(EXAMPLE_ADQL_END, adql);
		if (adqlEnd < 0) {
			return adql;
		}

		// Skipping the tag length keeps only the inner text, e.g. <h4 property="name">Cone
		// search</h4> gives "Cone search".
		String description = htmlExamples.substring(descStart + EXAMPLE_DESCRIPTION.length(), descEnd);
		// The query lies between the pre tag's '>' and </pre>; e.g. "a &lt; b" becomes "a < b".
		String query = htmlExamples.substring(adqlTagEnd + 1, adqlEnd).replaceAll("&gt;", ">");
		query = query.replaceAll("&lt;", "<");

		AdqlQueryItem item = new AdqlQueryItem(description, query);

		examples.add(item);

		// The next scan starts at the closing pre, past this example's query.
		return adqlEnd;
	}

}
