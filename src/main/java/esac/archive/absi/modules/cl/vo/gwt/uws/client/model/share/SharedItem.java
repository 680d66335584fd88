package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share;

/**
 * One recipient of a shared resource: the resource (id and type), the user or group it is shared
 * to, how (type) and with which access (mode).
 */
public class SharedItem {

	private String resourceId;
	private int resourceType;
	private String shareToId;
	private ShareType shareType;
	private ShareMode shareMode;
	private String ownerid;

	public SharedItem() {
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getShareToId() {
		return shareToId;
	}

	public void setShareToId(String shareToId) {
		this.shareToId = shareToId;
	}

	public ShareType getShareType() {
		return shareType;
	}

	public void setShareType(ShareType shareType) {
		this.shareType = shareType;
	}

	public ShareMode getShareMode() {
		return shareMode;
	}

	public void setShareMode(ShareMode shareMode) {
		this.shareMode = shareMode;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}
}
