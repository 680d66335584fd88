package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model;

/**
 * Action buttons the table tree may show. The view fixes their order.
 */
public enum TreeAction {
	Upload,
	Remove,
	Xmatch,
	Edit,
	Share
}
