package esac.archive.absi.modules.cl.vo.gwt.utils.client.task;

/**
 * The answer to a task identifier request: the new task id, or an error message.
 */
public class TaskIdInfo {

	private String id;
	private String error;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public boolean hasError() {
		return error != null;
	}
}
