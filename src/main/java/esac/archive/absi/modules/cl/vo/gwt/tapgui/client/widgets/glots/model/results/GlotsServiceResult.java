package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results;

/**
 * A hit that is a whole TAP service, shown by its URL.
 */
public class GlotsServiceResult extends GlotsResult {

	public GlotsServiceResult() {
		super();
	}

	@Override
	public boolean isTable() {
		return false;
	}

	@Override
	public String getTitle() {
		return getServiceUrl();
	}

	@Override
	public String getDescription() {
		return getServiceUrl();
	}

}
