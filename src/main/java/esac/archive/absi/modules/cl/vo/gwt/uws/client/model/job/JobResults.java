package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job;

/**
 * One uws:result. Rows and size stay -1 when the server does not report them. The type is not
 * read from the XML and stays null.
 */
public class JobResults {

	private String id;
	private String href;
	private String type;
	private int rows = -1;
	private long size = -1;
	private String mimeType;
	private String contentEncoding;

	public JobResults() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getType() {
		return type;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public void setContentEncoding(String contentEncoding) {
		this.contentEncoding = contentEncoding;
	}
}
