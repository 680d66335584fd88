package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def;

/**
 * Answer of a delete confirmation dialog. data is a Boolean: whether "force removal" was ticked.
 */
public interface MessageConfirmDeleteDialogCallback {

	void onOk(Object data);

	void onCancel(Object data);

}
