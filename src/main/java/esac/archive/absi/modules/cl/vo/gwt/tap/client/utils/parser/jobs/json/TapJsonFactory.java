/*
 * The first call creates one TapJsonResultsParser, and later calls return that same instance;
 * sharing is harmless because the parser holds only constants.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.jobs.json;

/**
 * Gives the parser of TAP results in JSON.
 */
public class TapJsonFactory {

	private static TapJsonResultsParser tapJobResultsHandler = null;

	private TapJsonFactory() {
	}

	public static TapJsonResultsParser getTapJobResultsHandler() {
		if (tapJobResultsHandler == null) {
			tapJobResultsHandler = new TapJsonResultsParser();
		}
		return tapJobResultsHandler;
	}

}
