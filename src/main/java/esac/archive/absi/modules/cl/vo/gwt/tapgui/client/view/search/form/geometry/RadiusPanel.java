/*
 * Builds a one-row radius input: a help label, a text box holding the radius value and a dropdown
 * for its unit, laid out in a horizontal panel inside a flex table that becomes this composite's
 * root. Both constructors build everything through initWidget. They seed the text and unit either
 * from a SearchRadiusValue or from the built-in default of 5 arcsec. Callers read the current
 * value through the exposed text box and dropdown, change the unit with setRadiusUnit and blank
 * the number with clearSearchFields.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextBox;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.SearchRadiusValue;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.HelpConstants;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.searchfield.HelpLabel;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.searchfield.DropdownList;

public class RadiusPanel extends Composite {
	/**
	 * Prefix added after the caller's baseId in every DOM id here, so several panels on one page
	 * keep distinct element ids.
	 */
	private static final String GWT_BASE_ID = "RadiusPanel-";	
	
	private static final int FIELD_WIDTH_EM = 8;
	
	/**
	 * Paired with ARCSEC_INDEX when no default is given, so a fresh panel shows 5 arcsec.
	 */
	private static String DEFAULT_RADIUS_VALUE = "5";
	
	/**
	 * Dropdown positions, valid only while initWidget adds the items in the order DEG, ARCMIN,
	 * ARCSEC; reordering those addItem calls means changing these values too.
	 */
	private static int DEG_INDEX = 0;
	private static int ARCMIN_INDEX = 1;
	private static int ARCSEC_INDEX = 2;
    
	private TextBox radiusTextBox;
    private DropdownList radiusUnitListBox;
    private HelpLabel radiusLabel;
    
    /*
     * Messages (for Tooltips)
     */
    private HelpConstants help = GWT.create(HelpConstants.class);
	
	public RadiusPanel(String baseId) {
		this(baseId, null);
	}
	
	public RadiusPanel(String baseId, SearchRadiusValue defaultRadiusValue) {
		initWidget(baseId, defaultRadiusValue);
	}

	/**
	 * Builds the widgets and finally hands the table to Composite.initWidget as this panel's root.
	 * Items are added before a unit is selected because selection works by position.
	 */
	public void initWidget(String baseId, SearchRadiusValue defaultRadiusValue) {
		 // Panels
		 FlexTable table = new FlexTable();		 
		 FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();
		
		 //This panel holds all fields
		 HorizontalPanel panel = new HorizontalPanel();
		 
		 panel.setSpacing(4);
		 panel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		 panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);																		
	
		 
		 // Radius TextBox
		 radiusTextBox = new TextBox();
		 radiusTextBox.getElement().setId(baseId + GWT_BASE_ID + "TextBox-radius");
		 // A null default makes both the text and the unit fall back to the built-in values;
		 // otherwise both come from the given object.
		 if (defaultRadiusValue==null) {
			 radiusTextBox.setText(DEFAULT_RADIUS_VALUE);
		 }
		 else{
			 radiusTextBox.setText(defaultRadiusValue.getRadius());
		 }
		 radiusTextBox.setTitle("Radius");
		 radiusTextBox.setStyleName("geom-radius-TextBox");
		 Style radiusTextBoxStyle = radiusTextBox.getElement().getStyle();
		 radiusTextBoxStyle.setWidth(50, Style.Unit.PX);		 
		 
		 
		 //Radius label and unit (dropdown)
		 radiusLabel = new HelpLabel(baseId + GWT_BASE_ID, "Radius", "Search Radius", help.radius());
		 radiusLabel.getElement().setId(baseId + GWT_BASE_ID + "HelpLabel-radius");
		 radiusUnitListBox = new DropdownList(baseId+GWT_BASE_ID, FIELD_WIDTH_EM);
		 radiusUnitListBox.getElement().setId(baseId + GWT_BASE_ID + "DropdownList-radiusUnitListBox");
		 radiusUnitListBox.setTitle("Radius unit");
		 radiusUnitListBox.setTextBoxId(baseId + GWT_BASE_ID + GWT_BASE_ID + "radiusUnitTextBox");
		 radiusUnitListBox.setButtonId(baseId + GWT_BASE_ID + GWT_BASE_ID + "radiusUnitButton");
		 
		  
		 //Set the radius list box values
		 radiusUnitListBox.addItem(GWT_BASE_ID + "radiusUnitListBoxItem-" 
				 	+ TapGuiConstants.RadiusUnit.DEG.getDisplayValue().toLowerCase().replaceAll("\\s",""),
	        		TapGuiConstants.RadiusUnit.DEG.getDisplayValue(), 
	        		TapGuiConstants.RadiusUnit.DEG.getDisplayValue()
				);
		 
		 radiusUnitListBox.addItem(GWT_BASE_ID + "radiusUnitListBoxItem-" 
				                  + TapGuiConstants.RadiusUnit.ARCMIN.getDisplayValue().toLowerCase().replaceAll("\\s",""),
	                              TapGuiConstants.RadiusUnit.ARCMIN.getDisplayValue(), 
	                              TapGuiConstants.RadiusUnit.ARCMIN.getDisplayValue()
	                             );
			
		 radiusUnitListBox.addItem(GWT_BASE_ID + "radiusUnitListBoxItem-" 
                + TapGuiConstants.RadiusUnit.ARCSEC.getDisplayValue().toLowerCase().replaceAll("\\s",""),
             TapGuiConstants.RadiusUnit.ARCSEC.getDisplayValue(), 
             TapGuiConstants.RadiusUnit.ARCSEC.getDisplayValue()
		 );
		 
		 // Set radius list box selected value
		 if (defaultRadiusValue==null) {
			 radiusUnitListBox.setSelectedIndex(ARCSEC_INDEX);
		 }
		 else{
			 // Goes through setRadiusUnit so that a null unit inside a non-null default still ends
			 // on arcsec.
			 setRadiusUnit(defaultRadiusValue.getUnit());
		 }
		 


		 //Add widgets to panel
		 panel.add(radiusLabel);
		 panel.add(radiusTextBox);
		 panel.add(radiusUnitListBox);
		 
		 //Add panel to table
		 table.setWidget(0, 0, panel);	 
		 cellFormatter.setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		 cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
	
		 // Init widget
		 initWidget(table);
	}
	
	/**
	 * Maps the enum to its dropdown position. Null selects arcsec, matching the no-default case,
	 * and a unit not listed leaves the current selection unchanged.
	 */
	public void setRadiusUnit(TapGuiConstants.RadiusUnit unit){
		if (unit==null){
			radiusUnitListBox.setSelectedIndex(ARCSEC_INDEX);
		}
		else {
			switch(unit){
			case ARCMIN: 
				radiusUnitListBox.setSelectedIndex(ARCMIN_INDEX);
				break;
			case ARCSEC:
				radiusUnitListBox.setSelectedIndex(ARCSEC_INDEX);
				break;
			case DEG: 
				radiusUnitListBox.setSelectedIndex(DEG_INDEX);
				break;
			default:
				break;
			}
		}
	}
	
	public TextBox getRadiusText(){
		return radiusTextBox;
	}
	
	public DropdownList getRadiusUnitListBox(){
		return radiusUnitListBox;
	}
	
	/**
	 * Only the number is blanked; the chosen unit stays selected.
	 */
	public void clearSearchFields(){
		radiusTextBox.setText("");
	}
	
}
