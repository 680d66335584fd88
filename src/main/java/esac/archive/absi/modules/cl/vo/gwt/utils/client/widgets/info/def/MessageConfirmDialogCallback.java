package esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.def;

/**
 * Answer of an OK/Cancel confirmation dialog.
 */
public interface MessageConfirmDialogCallback {

	void onOk();

	void onCancel();

}
