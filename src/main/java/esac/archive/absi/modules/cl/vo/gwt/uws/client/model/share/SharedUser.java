package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share;

/**
 * One user member of a share group.
 */
public class SharedUser {

	private String id;
	private String name;

	public SharedUser(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
