/*
 * Keeps one TaskIdInfoHandler, created on the first getTaskIdInfoHandler call and returned on
 * every later call.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.task;

public class TaskHandlerFactory {

	private static TaskIdInfoHandler taskIdInfoHandler = null;

	private TaskHandlerFactory() {
		// empty
	}

	public static TaskIdInfoHandler getTaskIdInfoHandler() {
		if (taskIdInfoHandler == null) {
			taskIdInfoHandler = new TaskIdInfoHandler();
		}
		return taskIdInfoHandler;
	}

}
