package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job;

/**
 * Content of a uws:errorSummary element. Only the message is read from the XML, so type and
 * details stay null.
 */
public class JobErrorSummary {

	private String errorSummaryMessage;
	private String errorSummaryType;
	private String errorSummaryDetails;

	public JobErrorSummary() {
	}

	public String getErrorSummaryMessage() {
		return errorSummaryMessage;
	}

	public void setErrorSummaryMessage(String errorSummaryMessage) {
		this.errorSummaryMessage = errorSummaryMessage;
	}

	public String getErrorSummaryType() {
		return errorSummaryType;
	}

	public String getErrorSummaryDetails() {
		return errorSummaryDetails;
	}

}
