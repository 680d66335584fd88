package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap;

import java.util.List;

/**
 * One page of a TAP result: its columns and its rows.
 */
public class TapResultData<T> {

	private TableMetadata metadata;
	private List<T> data;

	public TableMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(TableMetadata metadata) {
		this.metadata = metadata;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}

}
