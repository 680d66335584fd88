/*
 * Mutable bean filled from the server's user answer. UserStatus keeps one instance of it and
 * treats a non-null id as a logged-in user. Only id and name can be read back from this class.
 */
package esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user;

/**
 * The logged-in user's id, name, roles, quotas and limits, as the server reports them.
 */
public class UserDetails {

	private String id;
	private String name;
	/**
	 * A single int; this class does not define how role values map to roles.
	 */
	private int roles;
	/**
	 * Quotas and current sizes are longs, so values beyond the int range are kept whole.
	 */
	private long quotaDb;
	private long quotaFiles;
	private long currentSizeDb;
	private long currentSizeFiles;
	private long asyncMaxExecTime;
	private long syncMaxExecTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRoles(int roles) {
		this.roles = roles;
	}

	public void setQuotaDb(long quotaDb) {
		this.quotaDb = quotaDb;
	}

	public void setQuotaFiles(long quotaFiles) {
		this.quotaFiles = quotaFiles;
	}

	public void setCurrentSizeDb(long currentSizeDb) {
		this.currentSizeDb = currentSizeDb;
	}

	public void setCurrentSizeFiles(long currentSizeFiles) {
		this.currentSizeFiles = currentSizeFiles;
	}

	public void setAsyncMaxExecTime(long asyncMaxExecTime) {
		this.asyncMaxExecTime = asyncMaxExecTime;
	}

	public void setSyncMaxExecTime(long syncMaxExecTime) {
		this.syncMaxExecTime = syncMaxExecTime;
	}

}
