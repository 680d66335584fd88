package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails;

/**
 * Read access to the jobs filter form. Empty values mean "no filter"; times are written as
 * "dd-MMM-yyyy, HH:mm:ss".
 */
public interface JobsSearchPanelFunctions {

	void clearSearchForm();

	String getFilterByJobIdValue();

	String getFilterByJobNameValue();

	String getFilterByOwnerIdValue();

	String getFilterByPhaseIdValue();

	String getFilterByQueryValue();

	String getFilterByStartTimeInitValue();

	String getFilterByEndTimeInitValue();

	String getFilterByStartTimeLimitValue();

	String getFilterByEndTimeLimitValue();

}
