package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata;

/**
 * Where the host application keeps more information on columns flagged for it
 * (Utils.TAP_COLUMN_REQUIRE_EXTERNAL_INFO): the link is
 * {externalBaseUrl}/{schema}/{table}/{column}, opened in the window named externalTabId with the
 * text externalLinkText, on a new line when useNewLine is true.
 */
public class TapExternalLinkInfo {

	private String externalBaseUrl;
	private String externalTabId;
	private String externalLinkText;
	private boolean useNewLine;

	public TapExternalLinkInfo(String externalBaseUrl, String externalTabId, String externalLinkText,
			boolean useNewLine) {
		this.externalBaseUrl = externalBaseUrl;
		this.externalTabId = externalTabId;
		this.externalLinkText = externalLinkText;
		this.useNewLine = useNewLine;
	}

	public String getExternalBaseUrl() {
		return externalBaseUrl;
	}

	public String getExternalTabId() {
		return externalTabId;
	}

	public String getExternalLinkText() {
		return externalLinkText;
	}

	public boolean isUseNewLine() {
		return useNewLine;
	}

}
