package esac.archive.absi.modules.cl.vo.gwt.utils.client.search;

/**
 * One row of a tree item's help: an optional id label and a message, or a link when a click
 * handler is given.
 */
public class TreeInfo {

	private String id;
	private String msg;
	private DynamicClickHandler clickHandler;

	public TreeInfo(String id, String msg) {
		this(id, msg, null);
	}

	public TreeInfo(String id, String msg, DynamicClickHandler clickHandler) {
		this.id = id;
		this.msg = msg;
		this.clickHandler = clickHandler;
	}

	public String getId() {
		return id;
	}

	public String getMsg() {
		return msg;
	}

	public boolean hasClickHandler() {
		return clickHandler != null;
	}

	public DynamicClickHandler getClickHandler() {
		return clickHandler;
	}
}
