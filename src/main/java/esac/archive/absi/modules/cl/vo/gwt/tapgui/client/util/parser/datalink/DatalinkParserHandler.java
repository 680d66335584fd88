/*
 * Contract for turning a datalink result document into links grouped by retrieval type, with a
 * flag that decides whether links without a valid URL are dropped.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.parser.datalink;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink.DatalinkLink;

import java.util.List;
import java.util.Map;

public interface DatalinkParserHandler {
	
	/**
	 * The two named values for the ignoreInvalidItems argument of getDatalinks.
	 */
	public static final boolean IGNORE_INVALID_ITEMS = true;
	public static final boolean PARSE_ALL_ITEMS = false;

	public void initialize();
	
	public Map<String, List<DatalinkLink>> getDatalinks(String dataSet, boolean ignoreInvalidItems);	
	
	
}
