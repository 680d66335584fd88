package esac.archive.absi.modules.cl.vo.gwt.utils.client.search;

/**
 * Something a click handler can close, e.g. the help popup the click came from.
 */
public interface ItemToHide {

	void hideItem();

}
