/*
 * Lets the user pick a local file of equatorial coordinates and posts it as a multipart form as
 * soon as a file is chosen, then validates the server's plain-text reply line by line. The file
 * input's change handler triggers the submit. The submit-complete handler rebuilds
 * resolvedTargetHandler from the reply, storing the table and VOTable name lines and converting
 * each "RA,Dec" line to degrees through parseLine. Errors, warnings and counts go to
 * MessageDisplayManager. Callers read the outcome through getResolvedTargetHandler, which is null
 * until the first reply arrives and again after clearAll.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry.file;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TapGuiResolvedTarget;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TapGuiResolvedTargetHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.MessageDisplayManager;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConversionUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiValidatorUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.HelpConstants;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.searchfield.HelpLabel;

public class EquatorialCoordinatesFileUploader extends Composite {
	
	private static final String GWT_BASE_ID = "EquatorialCoordinatesFileUploader-";
	private static final String HTTP_STATUS_500_ERROR_STRING = "HTTP Status 500";
	
	/**
	 * The form is the composite's root; its action, encoding and method are set once in initView.
	 */
	final FormPanel form = new FormPanel();
	FileUpload fileUpload = new FileUpload();
	
	private TapGuiResolvedTargetHandler resolvedTargetHandler;
	
	/*
	 * Messages (for Tooltips)
	 */
	HelpConstants help = GWT.create(HelpConstants.class);
	
	public EquatorialCoordinatesFileUploader(String baseId, String tapContext){
		initView(baseId, tapContext);
	}
	
	private void initView(String baseId, String tapContext) {
			
		// Form
		form.getElement().setId(baseId + GWT_BASE_ID + "FormPanel-form");
		form.setAction(TapURLBuilder.buildEquatorialCoordinatesFileListSearchURL(tapContext));
		form.setEncoding(FormPanel.ENCODING_MULTIPART);
		form.setMethod(FormPanel.METHOD_POST);

		// Create a table to layout the form options
		FlexTable table = new FlexTable();
		table.setCellSpacing(2);
		table.setSize("100%", "100%");
		FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();

		// Add an extra widget - a FileUpload widget along with a label
		form.setWidget(table);
		fileUpload.getElement().setId(baseId + GWT_BASE_ID + "FileUpload-fileUpload");
		fileUpload.ensureDebugId("uploadFormElement");
		// The file's multipart part is sent under this field name.
		fileUpload.setName("uploadFormElement");
		fileUpload.addChangeHandler(
				new ChangeHandler() {
					
					@Override
					public void onChange(ChangeEvent event) {
						// Choosing a file is the only thing that triggers an upload; an empty name
						// sends nothing. Earlier messages are cleared first so that the validation
						// result stands alone.
						if (!fileUpload.getFilename().isEmpty()) {
							MessageDisplayManager.cleanMessages();
							MessageDisplayManager.showInformativeMessage("Validating Equatorial Coordinates contained in file '" + getUploadedFileName() + "'. Please wait...");
							form.submit();
						}
					}
		        }
		);
		HorizontalPanel panel = new HorizontalPanel();
		panel.setSpacing(4);
		panel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		HelpLabel selectFileLabel = new HelpLabel(baseId + GWT_BASE_ID, "Select a file with Eq.Coordinates ",
				"Coordinates list file name",
				help.coordinatesListFileName());
		panel.add(selectFileLabel);
		panel.add(fileUpload);
		table.setWidget(0, 1, panel);
		cellFormatter.setHorizontalAlignment(0, 0,
				HasHorizontalAlignment.ALIGN_LEFT);
		cellFormatter.setVerticalAlignment(0, 0,
				HasVerticalAlignment.ALIGN_MIDDLE);

		// Add a form submission listener
		form.addSubmitHandler(createEquatorialCoordinatesListUploadSubmitHandler());
		// The submit handler only logs. All validation happens on completion, when the response
		// text is available.
		form.addSubmitCompleteHandler(createEquatorialCoordinatesListUploadCompleteHandler());
				
		// init widget
		initWidget(form);
		
	}
	
	private FormPanel.SubmitCompleteHandler createEquatorialCoordinatesListUploadCompleteHandler() {
		FormPanel.SubmitCompleteHandler equatorialCoordinatesFileListResponseHandler = new FormPanel.SubmitCompleteHandler() { 
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {
				Log.debug("EquatorialCoordinatesListUpload.onSubmit() complete");

                String results = event.getResults();
        		
        		Log.debug("Results:");
        		Log.debug(results);
        		        		
        		boolean fileValidated = true;
        		
        		// A fresh handler per reply discards the targets of any earlier upload, so a
        		// second file replaces the list rather than extending it. If validation stops part
        		// way, the targets parsed before the failing line stay in it.
        		resolvedTargetHandler = new TapGuiResolvedTargetHandler();
        		
        		Log.debug("Parsing strings...");

				// Splitting on \n leaves any trailing \r, which the trim below removes, so replies
				// with CRLF line ends parse too.
				String[] resultsStrings = results.split("\\n");
				for (int lineNumber=0; lineNumber<resultsStrings.length; lineNumber++){
					
					String line = resultsStrings[lineNumber].trim();
					
					Log.debug("TargetLine = " + resultsStrings[lineNumber]);
					
					if (line.isEmpty()) {
						Log.debug("\tLine num " + lineNumber + " is blank. Ignoring");
						continue;
					}
					else if (line.contains("<")) {
						Log.debug("\tIgnoring");
						continue;
					}
					else if (line.trim().isEmpty()) {
						continue;
					}
					else if (line.startsWith("TABLE_NAME=")) {						
						// The whole line is passed on; the handler keeps the value after "TABLE_NAME=".
						resolvedTargetHandler.setServerTableName(line);
						continue;
					}
					else if (line.startsWith("SERVER_VOTABLE_NAME=")) {
						// As above, the handler keeps the value after "SERVER_VOTABLE_NAME=".
						resolvedTargetHandler.setServerVoTableUrl(line);
						continue;
					}
					else {
						// Any other line must be a coordinate pair. The first bad line stops the
						// loop, so only one error is shown.
						String[] coordinatesPair = line.split(",");
						if (!parseLine(coordinatesPair, lineNumber + 1, line)) {
							//mark file as not validated, and exit loop
							fileValidated = false;
							break;
						}
					}
				}			
				//Check if list is empty
				if (resolvedTargetHandler.isResolvedTargetListEmpty() && fileValidated) {
					MessageDisplayManager.showWarningMessage("File is empty!");
					fileValidated = false;
				}
				
				// Nothing is shown here on failure because parseLine or the empty check has
				// already reported the cause.
				if (fileValidated){					
					MessageDisplayManager.showInformativeMessage(resolvedTargetHandler.getNumberOfResolvedTargets() + " entries found");
					MessageDisplayManager.showInformativeMessage("File validated. Click now on the Submit button to proceed");					
				}
			}
		};
		return equatorialCoordinatesFileListResponseHandler;
	}
	
	/**
	 * Validates one "RA,Dec" line, converts both values to degrees and appends the target. On any
	 * failure it shows an error and returns false without adding anything. lineNumber counts the
	 * response lines from 1, skipped ones included.
	 */
	private boolean parseLine(String[] coordinatesPair, int lineNumber, String line){
		
		//Do not allow wrong format
		if (coordinatesPair==null || coordinatesPair.length!=2){
			// split(",") drops trailing empty strings, so "10," yields one element and "10,20,30"
			// yields three, and both fail here. "10 , 20" passes, and its parts are trimmed below.
			String warningMsg = "Fomat ERROR at line " + lineNumber + ":'" + line + "'. Format should be: " 
							  + " <RA>,<dec>";
			MessageDisplayManager.showErrorMessage(warningMsg);				
			return false;
		}
		
		String ra = coordinatesPair[0].trim();
		String dec = coordinatesPair[1].trim();
		
		Log.debug("\tra = [" + ra + "]");
		Log.debug("\tdec = [" + dec + "]");
		
		//Validate values
		boolean raValidated = TapGuiValidatorUtils.isRaValid(ra);
		// Format is checked before conversion, and RA before Dec, so a line bad in both reports
		// only the RA.
		if (!raValidated){
			String warningMsg = "ERROR at line " + lineNumber + ". RA format not valid: '" + ra + "'";
			MessageDisplayManager.showErrorMessage(warningMsg);			
			return false;
		}
		
		boolean decValidated = TapGuiValidatorUtils.isDecValid(dec);
		if (!decValidated){
			String warningMsg = "ERROR at line " + lineNumber + ". Dec format not valid: '" + dec + "'";
			MessageDisplayManager.showErrorMessage(warningMsg);
			return false;
		}
		
		TapGuiResolvedTarget resolvedTarget =  new TapGuiResolvedTarget();
		
		//convert coordinates to degrees, if possible and add result to Resolved Coordinates List
		Double raDegrees = TapGuiConversionUtils.convertRaToDegrees(ra);
		Log.debug("\traDegrees = " + raDegrees);
		// A null from the converter counts as failure even after the format check passed. The
		// stored degrees are the Double's string form.
		if (raDegrees!=null){
			resolvedTarget.setRaDegrees(raDegrees.toString());
		}
		else{
			String errMsg = "Could not convert RA [" + ra + "] to degrees";
			MessageDisplayManager.showErrorMessage(errMsg);
			return false;
		}
		
		Double decDegrees = TapGuiConversionUtils.convertDecToDegrees(dec);
		Log.debug("\tdecDegrees = " + decDegrees);
		if (decDegrees!=null){
			resolvedTarget.setDecDegrees(decDegrees.toString());
		}
		else{
			String errMsg = "Could not convert Dec [" + dec + "] to degrees";
			MessageDisplayManager.showErrorMessage(errMsg);
			return false;
		}
		
		Log.debug("\tAdding target to Resolved Coordinates List");
		resolvedTargetHandler.addResolvedTarget(resolvedTarget);

		return true;
	}
	
	private FormPanel.SubmitHandler createEquatorialCoordinatesListUploadSubmitHandler() {
		return new FormPanel.SubmitHandler() {
			public void onSubmit(FormPanel.SubmitEvent event) {
				Log.debug("onSubmit() handler");
				Log.debug("fileUpload: " + fileUpload.getFilename() );
			}
		};
	}
	
	public FormPanel getForm(){
		return form;
	}

	public TapGuiResolvedTargetHandler getResolvedTargetHandler() {
		return resolvedTargetHandler;
	}

	/**
	 * Strips any directory part from the browser-reported name, trying backslash first and '/'
	 * only when none is found. For "C:\fakepath\coords.txt" the last '\' is at index 11, giving
	 * "coords.txt"; a name with neither separator is returned unchanged.
	 */
	public String getUploadedFileName(){
		String uploadedFileName = null;
	    if( fileUpload != null ){
		    String fileName = fileUpload.getFilename();       

		    int indexOfSlash = fileName.lastIndexOf('\\');
		    if( indexOfSlash == -1 ) {
		    	indexOfSlash = fileName.lastIndexOf('/');
		    }
		    
		    if( indexOfSlash != -1) {
		    	fileName = fileName.substring( indexOfSlash + 1 );
		    } 
		    
		    uploadedFileName = fileName;
	    } 
	    
		return uploadedFileName;
	}
	
	/**
	 * Empties the file input by setting its value property directly and drops the parsed targets,
	 * so getResolvedTargetHandler returns null until the next upload completes.
	 */
	public void clearAll(){
		Log.debug("Clearing the form");
		DOM.setElementProperty(fileUpload.getElement(), "value", "");
		Log.debug("Form cleared");
		resolvedTargetHandler = null;	
	}
	
}
