package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap;

import esac.archive.absi.modules.cl.vo.gwt.tree.client.error.TreeItemTableError;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandlerFactory;

/**
 * 
 * Management of table errors
 * 
 */
public class TableError implements TreeItemTableError {

	private String table;

	private UwsErrorMsgItem errorMsg;

	private Throwable exception;

	/**
	 * 
	 * Error associated to a table
	 * 
	 * @param table
	 * @param errMsg
	 * @param exception
	 * 
	 */
	public TableError(String table, UwsErrorMsgItem errMsg,
			Throwable exception) {
		// The constructor keeps the three references as given; displayError only ever uses the
		// message.
		this.table = table;
		this.errorMsg = errMsg;
		this.exception = exception;
	}

	/**
	 * 
	 * Tap table name
	 * 
	 * @return
	 */
	public String getTable() {
		return this.table;
	}

	/**
	 * 
	 * Error parsed message
	 * 
	 * @return
	 */
	public UwsErrorMsgItem getErrorMessage() {
		return this.errorMsg;
	}

	/**
	 * 
	 * Parser Error
	 * 
	 * @return
	 */
	public Throwable getException() {
		return this.exception;
	}
	
	

	/**
	 * 
	 * Shows error
	 * 
	 */
	@Override
	public void displayError() {
		// Shows only the parsed error message; the table name and the exception are never part of
		// the dialog.
		UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(errorMsg);
	}

}
