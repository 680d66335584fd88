package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;

/**
 * Prefill of the upload-user-table dialog before it is shown: from a job's results (job id,
 * fixed format) or from a file on disk (no job id, format chosen by the user). The object is also
 * an UploadUserTablePresenter.View, which AdqlSearchPresenter casts it to.
 */
public interface DialogUploadUserTableFunctions {

	/**
	 * @param jobId the job whose results become the table, or null to upload a file from disk
	 */
	void setJobId(String jobId);

	void setFormat(UwsConstants.OutputFormat format);

	void setAllowFormatEdit(boolean allow);

	void setTableName(String name);

	void setTableDesc(String desc);

}
