package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.table;

import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Hidden;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiGraphicUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.list.ClientListBox;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.TableViewExtraOptions;

import java.util.Map;

/**
 * 
 * TAPGUI specific class, to customize what widgets
 * need to go into the Extra Options of the table view
 * and how those widgets work: the option to show the
 * query in ADQL and the download of the results.
 */
public class TableResultsAdqlViewer extends Composite
implements TableViewExtraOptions {

	private static final String GWT_BASE_ID =  "TableResultsAdqlViewer-";
	private static final int WIDTH = 520;
	
    private Anchor showQueryAsADQL; 

    private Anchor downloadResults;
    
    private ClientListBox downloadFormat;

    /**
     * Form used only to send hidden parameters for the download. It is submitted from code, not by
     * the user.
     */
    private FormPanel downloadForm = new FormPanel();

	private FlowPanel formWidgets = new FlowPanel();

	/**
	 * Initialises the extra option widget for the table view
	 * 
	 * @param baseId
	 * @param extraInfo
	 */
    public TableResultsAdqlViewer(final String baseId, final Widget extraInfo) {

    	showQueryAsADQL = new Anchor("Show query in ADQL form"); 

        //Initialize download form
        downloadFormat = TapGuiGraphicUtils.getDownloadFormatsWidget(baseId + "-ClientListBox", false);
        
        downloadResults = new Anchor("Download results");

        downloadForm.setMethod(FormPanel.METHOD_POST);
        // URL encoding is enough because the form holds only hidden string fields and no files.
        downloadForm.setEncoding(FormPanel.ENCODING_URLENCODED);
        downloadForm.add(formWidgets);
        // Zero width keeps the form from taking space next to the download anchor.
        downloadForm.setWidth("0px");
        
        final HorizontalPanel downloadAnchorPanel = new HorizontalPanel();
        downloadAnchorPanel.setSpacing(0);
        downloadAnchorPanel.add(downloadResults);
        downloadAnchorPanel.add(downloadForm);
        
        //Initialize Extra Option Widget
        HorizontalPanel hp = new HorizontalPanel();
        
        hp.getElement().setId(baseId + GWT_BASE_ID + "TableResultsAdqlViewer-HP-extraInfo");
        hp.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        hp.setSpacing(10);

        hp.addStyleName("tapgui-TableResultsExtraInfo");
        // Must match the value returned by getWidth().
        hp.setWidth(WIDTH + "px");
        
        // extraInfo is optional. When null, the panel starts with the ADQL anchor.
        if (extraInfo != null){
        	hp.add(extraInfo);
        } 
                
        hp.add(showQueryAsADQL);

        final HorizontalPanel hpDownload = new HorizontalPanel();
        hpDownload.setSpacing(4);
        hpDownload.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        hpDownload.add(downloadFormat);
        hpDownload.add(downloadAnchorPanel);
        
        //Adds the panel with download buttons/combo to the table result
        hp.add(hpDownload);

        initWidget(hp);
    }
     
    public HasClickHandlers getGoToADQLClickable(){
    	return showQueryAsADQL;
    }

    public HasClickHandlers getGoToDownloadClickable(){
    	return downloadResults;
    }

	public void setDownloadActionUrl(final String url){
		downloadForm.setAction(url);
	}
    
	/**
	 * Replaces the hidden fields of the download form
	 * @param parameters
	 */
	public void setDownloadParameters(Map<String, String> parameters){

		// Old fields are removed first, so parameters from a previous download are never sent
		// again. Field order follows the map's iteration order.
		formWidgets.clear();

		for (String param : parameters.keySet()){
			Hidden paramWidget = new Hidden(param);
			paramWidget.setValue(parameters.get(param));

			formWidgets.add(paramWidget);
		}
	}
	
	public String getSelectedFormat(){
		return downloadFormat.getValue(downloadFormat.getSelectedIndex()); 
	}

	public void submitDownloadForm(){
		downloadForm.submit();
	}
    
	@Override
	public double getWidth() {
		return WIDTH;
	}

	@Override
	public Widget getExtraOptionsWidget() {
		return this;
	}

} //End TableResultsAdqlViewer
