/*
 * Lets the user pick a file of target names and posts it as a multipart form to a target-resolver
 * URL built from the TAP context, then parses the plain-text reply into resolved targets. Choosing
 * a file submits the form at once, and the submit-complete handler reads the response body. It
 * first checks for HTTP 500 or 400 markers; otherwise it splits the body into lines and fills a
 * fresh TapGuiResolvedTargetHandler through parseLine. Progress, warnings and errors all go to the
 * MessagePanel passed in. The handler is exposed through getResolvedTargetHandler and set to null
 * by clearAll.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry.file;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.VerticalPanel;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TapGuiResolvedTarget;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TapGuiResolvedTargetHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.TargetResolverParser;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.HelpConstants;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.message.MessagePanel;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.searchfield.HelpLabel;

public class TargetListFileUploader extends Composite {

	/**
	 * Appended to the caller's baseId so that the element ids of this widget stay unique within
	 * the page.
	 */
	private static final String GWT_BASE_ID = "TargetListFileUploader-";
	
	/**
	 * The complete handler only sees the response body text, so server failures are detected by
	 * searching it for these status strings.
	 */
	private static final String HTTP_STATUS_500_ERROR_STRING = "HTTP Status 500";

	private static final String HTTP_STATUS_400_ERROR_STRING = "HTTP Status 400";

	/**
	 * In a 400 response, the text after this marker and before the next "</" is shown to the user
	 * as the reason.
	 */
	private static final String UPLOAD_ERROR_MSG = "UPLOAD ERROR: ";

	FormPanel form;

	FileUpload fileUpload;

	private MessagePanel messagePanel;

	private TapGuiResolvedTargetHandler resolvedTargetHandler;

	HelpConstants help = GWT.create(HelpConstants.class);

	public TargetListFileUploader(final String baseId, final String tapContext, final MessagePanel messagePanel){
		this.messagePanel = messagePanel;
		initView(baseId, tapContext);
	}

	private void initView(final String baseId, final String tapContext) {

		form = new FormPanel();
		fileUpload = new FileUpload();

		form.getElement().setId(baseId + GWT_BASE_ID + "FormPanel-form");
		// The form posts to a URL derived from tapContext.
		form.setAction(TapURLBuilder.buildTargetFileListSearchURL(tapContext));

		// A FileUpload only sends the file contents when the form uses multipart encoding and
		// POST.
		form.setEncoding(FormPanel.ENCODING_MULTIPART);
		form.setMethod(FormPanel.METHOD_POST);

		FlexTable table = new FlexTable();
		table.setCellSpacing(2);
		table.setSize("100%", "100%");
		FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();

		form.setWidget(table);

		fileUpload.getElement().setId(
				baseId + GWT_BASE_ID + "FileUpload-fileUpload");

		fileUpload.ensureDebugId("uploadFormElement");
		// The name becomes the request field that carries the file, so the server reads the upload
		// under this key.
		fileUpload.setName("uploadFormElement");

		fileUpload.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				//Submit as soon as a file has been selected
				if (! fileUpload.getFilename().isEmpty()){
					// Old messages are cleared so that only the results of this upload stay
					// visible.
					messagePanel.clean();
					messagePanel.addInformativeMessage("Validating target names " 
							+ "contained in file '" + getUploadedFileName() + "'. Please wait...");
					// Submission is asynchronous, and the reply is handled by the submit-complete
					// handler registered below.
					form.submit();
				}
			}
		});

		//Upload form

		VerticalPanel panel = new VerticalPanel();
		panel.setSpacing(4);
		panel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		
		final HelpLabel selectFileLabel = new HelpLabel(baseId + GWT_BASE_ID,
				"Select a file with Target Names",  //text
				"Target Names list file name",  //helpTitle
				help.targetListFileName()); //helpInfo
		
		panel.add(selectFileLabel);
		panel.add(fileUpload);

		// Hidden fields inside the form are sent with the file as request parameters, together
		// with PHASE and REQUEST added below.
		Hidden writeVoTable = new Hidden("WRITE_VOTABLE");
		writeVoTable.setValue("true");
		panel.add(writeVoTable);

		table.setWidget(0, 1, panel);

		//Set the alignment for each cell
		cellFormatter.setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);


		Hidden phase = new Hidden("PHASE");
		phase.setValue("run");

		panel.add(phase);

		Hidden request = new Hidden("REQUEST");
		request.setValue("target_resolver");

		panel.add(request);

		form.addSubmitHandler(createTargetFileListUploadSubmitHandler());

		form.addSubmitCompleteHandler(createTargetFileListUploadCompleteHandler());

		// The form, which holds the table and all inputs, is the root widget of this composite.
		initWidget(form);
	}

	private FormPanel.SubmitHandler createTargetFileListUploadSubmitHandler() {

		return new FormPanel.SubmitHandler() {
			@Override
			public void onSubmit(FormPanel.SubmitEvent event) {
				Log.debug("onSubmit() handler");
				Log.debug("fileUpload: " + fileUpload.getFilename());
			}
		};
	}

	/**
	 * Creates the handler that parses the server response to the uploaded target file
	 * @return the submit complete handler
	 */
	private FormPanel.SubmitCompleteHandler  createTargetFileListUploadCompleteHandler() {

		FormPanel.SubmitCompleteHandler targetFileListResponseHandler = 
				new FormPanel.SubmitCompleteHandler () {

			@Override
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {

				Log.debug("onSubmit() complete");

				String results = event.getResults();

				Log.debug("Results:");
				Log.debug(results);
				
				// The 500 check runs first, so a body that contains both markers is reported as a
				// 500 error.
				if (results.contains(HTTP_STATUS_500_ERROR_STRING)) {

					String errorMsg = "An error occured processing the target file. "
							+ "If the problem persists, please contact helpdesk";

					messagePanel.logError(
							errorMsg,
							null,
							"N/A",
							"TargetListFileUploader.onSubmitComplete()");

					messagePanel.addErrorMessage(errorMsg);
					
				} else if (results.contains(HTTP_STATUS_400_ERROR_STRING)) {
					
					// For example, a body holding "UPLOAD ERROR: bad column</p>" gives a p that
					// points at the marker and an e at "</p>", and the substring yields "bad
					// column".
					int p = results.indexOf(UPLOAD_ERROR_MSG);
					
					// A marker at index 0 fails this test and falls through to the generic 400
					// warning, as does a missing closing tag.
					if (p > 0) {
						
						int e = results.indexOf("</", p);
						
						if (e > 0) {
							
							final String err = results.substring(p + UPLOAD_ERROR_MSG.length(), e);
							messagePanel.addWarningMessage("Error processing file: " + err);
							return;
							
						}
					}

					messagePanel.addWarningMessage("An error occured processing the target file (err. 400). "
							+ "If the problem persists, please contact helpdesk");

				} else {

					//If no error then process file

					boolean fileValidated = true; //We assume the file is ok
					// A new handler is created for each successful response, which replaces the
					// targets of any earlier upload.
					resolvedTargetHandler = new TapGuiResolvedTargetHandler();

					Log.debug("Parsing result...");

					// Lines that contain "<" are skipped below, which drops the HTML wrapper
					// around the plain-text result.
					String[] resultsStrings = results.split("\\n");

					for (int i = 0; i < resultsStrings.length; i++) {

						String targetLine = resultsStrings[i];
							
						Log.debug("TargetLine = " + resultsStrings[i]);

						//Ignore html headers
						if (targetLine.contains("<")){

							Log.debug("\tIgnoring");

						} else if (!targetLine.trim().isEmpty()){

							//Check for Table Name
							if (targetLine.startsWith("TABLE_NAME=")){

								// The whole line, including its "TABLE_NAME=" prefix, is passed
								// on.
								resolvedTargetHandler.setServerTableName(targetLine);

								//Check for VO Result location
							} else if (targetLine.startsWith("SERVER_VOTABLE_NAME=")){

								resolvedTargetHandler.setServerVoTableUrl(targetLine);

								//Otherwise parse target line
							} else {
								// A target line has tab-separated fields, with the name or status
								// token first.
								String[] targetResolved = targetLine.split("\t");

								if (! parseLine(targetResolved)){
									// Parsing stops at the first bad line, and the targets added
									// before it stay in the handler.
									fileValidated = false;
									break;
								}
							}
						}
					}

					// "File is empty" is reported only when no line has already failed, so the
					// user sees a single error.
					if (resolvedTargetHandler.isResolvedTargetListEmpty() && fileValidated) {
						messagePanel.addWarningMessage("File is empty!");
						fileValidated = false;
					}

					if (fileValidated) {
						messagePanel.addInformativeMessage(
								resolvedTargetHandler.getNumberOfResolvedTargets() 
								+ " targets found");
						
						messagePanel.addInformativeMessage("File validated");
					}

				}
			}
		};

		return targetFileListResponseHandler;
	}

	/**
	 * Parse target file line and add to list
	 * @param targetResolved
	 * @return false if the line reports an unresolved or badly formatted target
	 */
	private boolean parseLine(String targetResolved[]) {

		Log.debug("\t\t[" + targetResolved[0] + "]");

		// Status lines and target lines both need at least three fields, because indexes 1 and 2
		// are read below; fewer fields throw ArrayIndexOutOfBoundsException.
		String targetName = targetResolved[0];

		// A status line carries the token, then the offending target name, then its line number in
		// the uploaded file.
		if (targetName.equals("TARGET_NOT_FOUND")) {
			
			final String targetNotFound = targetResolved[1];
			final String lineNumber = targetResolved[2];
			
			final String errorMsg = "ERROR at line " + lineNumber + ". Unable to resolve target '" + targetNotFound + "'";
			
			messagePanel.addErrorMessage(errorMsg);

			return false;

		} else if (targetName.equals("TARGET_WRONG_FORMAT")) {
			
			final String targetWrongFormat = targetResolved[1];
			final String lineNumber = targetResolved[2];
			
			final String errorMsg = "ERROR at line " + lineNumber + ": "
					+ "Target '" + targetWrongFormat + "' does not have a valid format";
			
			messagePanel.addErrorMessage(errorMsg);
			
			return false;

		} 
		
		Log.debug("\t\t[" + targetResolved[0] + "]"); //Name
		Log.debug("\t\t[" + targetResolved[1] + "]"); //Ra
		Log.debug("\t\t[" + targetResolved[2] + "]"); //De
		
		Log.debug("\tAdding target to Resolved Coordinates List");

		// The conversion of the fields into a target is delegated to the parser, and the result is
		// appended to the handler of the current response.
		final TapGuiResolvedTarget resolvedTarget = TargetResolverParser.parseFromUpload(targetResolved);

		resolvedTargetHandler.addResolvedTarget(resolvedTarget);

		return true;
	}

	public FormPanel getForm(){
		return form;
	}

	public TapGuiResolvedTargetHandler getResolvedTargetHandler(){
		return resolvedTargetHandler;
	}

	/**
	 * @return the selected file name without its path
	 */
	public String getUploadedFileName() {
		// Stays null if fileUpload has not been created.
		String uploadedFileName = null;

		if (fileUpload != null) {
			String fileName = fileUpload.getFilename();

			// The backslash is searched first and the slash only when there is none, so
			// "C:\data\list.txt" gives "list.txt" and "/home/u/list.txt" also gives "list.txt".
			int indexOfSlash = fileName.lastIndexOf('\\');
			if (indexOfSlash == -1) {
				indexOfSlash = fileName.lastIndexOf('/');
			}

			if (indexOfSlash != -1){ 
				fileName = fileName.substring(indexOfSlash + 1);
			}

			uploadedFileName = fileName;
		}

		return uploadedFileName;
	}

	/**
	 * Clears the file input and the resolved targets
	 */
	public void clearAll(){
		Log.debug("Clearing the form");

		//Clearing the input box
		DOM.setElementProperty(fileUpload.getElement(), "value", "");

		Log.debug("Form cleared");

		// Until the next successful response, getResolvedTargetHandler returns null.
		resolvedTargetHandler = null;

	}

}
