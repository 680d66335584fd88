/*
 * Builds the position part of a GWT search form and acts as the view for the geometrical position
 * presenter. A left-hand panel chooses between a target name and equatorial coordinates, and a top
 * panel chooses a circle or a box region. A deck panel in the centre shows the inputs for that
 * combination, and a radius panel sits beside it. Click handlers keep the visible deck card, the
 * radius visibility and the box checkbox's enabled state in step with these choices, and record
 * the chosen option's text for the enum getters. Name resolution progress and outcome are shown in
 * a small panel under the name field, driven by the resolving, resolved and cleared calls.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapConstants;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.SearchRadiusValue;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TapGuiResolvedTarget;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.GeometricalPositionPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.HelpConstants;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.textbox.DefaultTextBox;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.searchfield.HelpLabel;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.searchfield.DropdownList;

/**
 * Composite whose single root widget is the DockLayoutPanel built in initView; the presenter reads
 * user input only through the getters below, which return the live widgets or their current text.
 */
public class PositionOptionsPanel extends Composite implements GeometricalPositionPresenter.View{
	
	/**
	 * Prefix placed after baseId in every DOM id set here, so baseId "tab1-" gives ids such as
	 * "tab1-PositionOptionsPanel-DeckPanel-optionsDeckPanel".
	 */
	private final static String GWT_BASE_ID = "PositionOptionsPanel-";

    private final static int FIELD_WIDTH_EM = 8;
    /**
     * Deck card indices; each must equal the position at which initView adds the matching widget
     * to optionsDeckPanel (name 0, equatorial circle 1, equatorial box 2, galactic circle 3,
     * galactic box 4).
     */
    private static int NAME_CIRCLE_OPTIONS_INDEX = 0;
    private static int EQUATORIAL_CIRCLE_OPTIONS_INDEX = 1;
    private static int EQUATORIAL_BOX_OPTION_INDEX = 2;
    private static int GALACTIC_CIRCLE_OPTIONS_INDEX = 3;
    private static int GALACTIC_BOX_OPTION_INDEX = 4;
    private static int ECLIPTIC_BOX_OPTION_INDEX = 5;
    private static int FILE_OPTION_INDEX = 6;
    /**
     * Resolver list indices; they must follow the order of the addItem calls in
     * createNameCirclePanel (ALL, SIMBAD, NED, VIZIER), since the name radio handler and
     * clearSearchFields select and test entries by these numbers.
     */
    private static int ALL_INDEX = 0;
    private static int SIMBAD_INDEX = 1;
    private static int NED_INDEX = 2;
    private static int VIZIER_INDEX = 3;
    /**
     * Holds one card per coordinate type and region combination; only the card passed to
     * showWidget is displayed.
     */
    private DeckPanel optionsDeckPanel;
    private Anchor resetPanelAnchor = null;

    private DropdownList nameResolverListBox;
    private DefaultTextBox nameTextBox;

    private TextBox eqRaTextBox;
    private TextBox eqDecTextBox;

    private TextBox galLonTextBox;
    private TextBox galLatTextBox;

    private TextBox eqRaRangeStartTextBox;
    private TextBox eqRaRangeEndTextBox;
    private TextBox eqDecRangeStartTextBox;
    private TextBox eqDecRangeEndTextBox;

    private TextBox galLonRangeStartTextBox;
    private TextBox galLonRangeEndTextBox;
    private TextBox galLatRangeStartTextBox;
    private TextBox galLatRangeEndTextBox;

    private HelpLabel nameLabel;
    private HelpLabel raCircleLabel;
    private HelpLabel decCircleLabel;
    private HelpLabel raBoxLabel;
    private HelpLabel decBoxLabel;
    private HelpLabel lonCircleLabel;
    private HelpLabel latCircleLabel;
    private HelpLabel lonBoxLabel;
    private HelpLabel latBoxLabel;

    private FieldOfViewPanel fieldOfViewPanel;
    private NameCoordinatesPanel nameCoordinatesPanel;
    private RadiusPanel radiusPanel;

    private FlexTable coordinatesRadiusFlexTable;
    private FlexTable nameCirclePanel;

    private ResolvedTargetPanel resolvedTargetPanel;

    private Widget equatorialCirclePanel;
    private Widget equatorialBoxFlexTable;
    private Widget galacticCircleFlexTable;
    private Widget galacticBoxFlexTable;

    /**
     * Holds the text of the last chosen coordinate radio button, which getGeometricalSearchOption
     * turns into an enum value.
     */
    private String geometricalSearchOptionSelected;
    /**
     * Text of the last clicked region checkbox; getRegionOfInterest reads the checkboxes directly
     * instead of this field.
     */
    private String regionOfInterestSelected;
    /**
     * Last target passed to setResolvedTarget; set back to null by clearResolvedTarget.
     */
    TapGuiResolvedTarget resolvedTarget = null;
	/**
	 * True from setResolvingGoingOn until setResolvedTarget or clearResolvedTarget ends the
	 * lookup.
	 */
	boolean isResolvingTarget = false;
    private String tabOption;
    private HelpConstants help = GWT.create(HelpConstants.class);
    private String baseId;
    /**
     * Radius value and unit that clearSearchFields restores into the radius panel.
     */
    private SearchRadiusValue searchRadiusDefaultValue;

    /**
     * Fields are assigned before initView because initView and the create methods read baseId,
     * tabOption and searchRadiusDefaultValue while building widgets.
     */
    public PositionOptionsPanel(String baseId, SearchRadiusValue searchRadiusDefaultValue, String tabOption) {
    	this.baseId = baseId;
    	this.searchRadiusDefaultValue = searchRadiusDefaultValue;
        this.tabOption = tabOption;
        initView(baseId);
	}

	/**
	 * Inital configuration of PositionOptions layout
	 */
	private void initView(String baseId) {
		// Initial parameters
		regionOfInterestSelected = null;

		// The deck is created first so the cards built below can be added to it in index order.
		optionsDeckPanel = new DeckPanel();
		optionsDeckPanel.getElement().setId(baseId + GWT_BASE_ID + "DeckPanel-optionsDeckPanel");
		
		// Must exist before createNameCirclePanel runs, since that method places this panel in row
		// 1 of the name card.
		resolvedTargetPanel = new ResolvedTargetPanel();
		resolvedTargetPanel.getElement().setId(baseId + GWT_BASE_ID + "ResolvedTargetPanel-resolvedTargetPanel");
		resolvedTargetPanel.setSize("330px", "20px");

		final DockLayoutPanel geometricalOptionsLayout = new DockLayoutPanel(Style.Unit.PX);
		
		nameCoordinatesPanel = new NameCoordinatesPanel(baseId + GWT_BASE_ID,  tabOption,
				new NameCoordinatesPanel.VisibleCoordinateType[] {NameCoordinatesPanel.VisibleCoordinateType.Name, 
				NameCoordinatesPanel.VisibleCoordinateType.Equatorial});
		nameCoordinatesPanel.getElement().setId(baseId + GWT_BASE_ID + "NameCoordinatesPanel-nameCoordinatesPanel");
		nameCoordinatesPanel.setSize("90px", "100px");
		// Name mode is the starting selection, so the stored option text starts as the name radio
		// button's label.
		geometricalSearchOptionSelected = nameCoordinatesPanel.getNameRadioButton().getText();

		radiusPanel = new RadiusPanel("PositionsOptionsPanel-", searchRadiusDefaultValue);
		radiusPanel.getElement().setId(baseId + GWT_BASE_ID + "RadiusPanel-radiusPanel");
		
		fieldOfViewPanel = new FieldOfViewPanel(baseId + GWT_BASE_ID, tabOption,
													   new FieldOfViewPanel.VisibleFieldType[]{FieldOfViewPanel.VisibleFieldType.Circle, 
													   															  FieldOfViewPanel.VisibleFieldType.Box});
		fieldOfViewPanel.getElement().setId(baseId + GWT_BASE_ID + "FieldOfViewPanel-filedOfViewPanel");
		final DecoratorPanel fieldOfViewDecorator = new DecoratorPanel();
		fieldOfViewDecorator.setWidget(fieldOfViewPanel);
		fieldOfViewDecorator.addStyleName("geom-fieldOfView");

		// Name Circle Panel
		nameCirclePanel = createNameCirclePanel();
		nameCirclePanel.getElement().setId(baseId + GWT_BASE_ID + "FlexTable-nameCirclePanel");
		
		// Circle Panels
		equatorialCirclePanel = createEquatorialCirclePanel();
		equatorialCirclePanel.getElement().setId(baseId + GWT_BASE_ID + "Widget-equatorialCirclePanel");
		galacticCircleFlexTable = createGalacticCircleFlexTable();
		galacticCircleFlexTable.getElement().setId(baseId + GWT_BASE_ID + "FlexTable-galacticCircle");

		// Box Panels
		equatorialBoxFlexTable = createEquatorialBoxFlexTable();
		equatorialBoxFlexTable.getElement().setId(baseId + GWT_BASE_ID + "Widget-equatorialBox");
		galacticBoxFlexTable = createGalacticBoxFlexTable();
		galacticBoxFlexTable.getElement().setId(baseId + GWT_BASE_ID + "FlexTable-galacticBox");

		// Stack of panels - Every position option workflow is mapped to its widget
		optionsDeckPanel.add(nameCirclePanel);
		optionsDeckPanel.add(equatorialCirclePanel);
		optionsDeckPanel.add(equatorialBoxFlexTable);
		optionsDeckPanel.add(galacticCircleFlexTable);
		optionsDeckPanel.add(galacticBoxFlexTable);
		
		// Opens on the name card with the radius visible, matching name mode with a circle region.
		optionsDeckPanel.showWidget(NAME_CIRCLE_OPTIONS_INDEX);
		radiusPanel.setVisible(true);

		coordinatesRadiusFlexTable = new FlexTable();
		coordinatesRadiusFlexTable.getElement().setId(baseId + GWT_BASE_ID + "FlexTable-coordinatesRadius");
        coordinatesRadiusFlexTable.setSize("100%", "100%");
        // Row 0 holds the deck in column 0 and the radius panel in column 1, both aligned to the
        // top.
        coordinatesRadiusFlexTable.setWidget(0, 0, optionsDeckPanel);

		resetPanelAnchor = new Anchor("Reset");
        resetPanelAnchor.getElement().setId(baseId + GWT_BASE_ID + "Anchor-resetPanel");
        
		// Radius panel
		final VerticalPanel radiusPanelWrapper = new VerticalPanel();
        radiusPanelWrapper.setSize("20px", "50px");
        radiusPanelWrapper.add(radiusPanel);
        coordinatesRadiusFlexTable.setWidget(0, 1, radiusPanelWrapper);
		final FlexTable.FlexCellFormatter cellFormatter = coordinatesRadiusFlexTable.getFlexCellFormatter();
		cellFormatter.setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
        cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);
        cellFormatter.setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
		cellFormatter.setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);

		final DecoratorPanel nameCoordinatesDecoratorPanel = new DecoratorPanel();
		nameCoordinatesDecoratorPanel.setWidget(nameCoordinatesPanel);
		
		DockLayoutPanel centerOptionsLayout = new DockLayoutPanel(Style.Unit.PX);
		// DockLayoutPanel expects its centre widget to be added after the edge widgets, so the
		// north field-of-view bar is added before the coordinates table.
		centerOptionsLayout.addNorth(fieldOfViewDecorator, 50);
        centerOptionsLayout.add(coordinatesRadiusFlexTable);

    	// The 140 px west strip holds the name/coordinates choice; the centre receives the
    	// remaining width.
    	geometricalOptionsLayout.addWest(nameCoordinatesDecoratorPanel, 140);
		geometricalOptionsLayout.add(centerOptionsLayout);

    	// Handlers are attached only after every widget they touch exists, including the resolver
    	// list made in createNameCirclePanel.
    	handleGeometricalOptions();
		geometricalSearchOptionSelected = nameCoordinatesPanel.getNameRadioButton().getText();
		// Circle is taken as the starting region, so its label becomes the initial region text.
		regionOfInterestSelected = fieldOfViewPanel.getCircleCheckBox().getText();

		// initWidget comes last so the Composite wraps the fully built layout.
		initWidget(geometricalOptionsLayout);
	}

    /**
	 * Initialization of handlers in the form
	 */
	private void handleGeometricalOptions() {

		// Switching to name mode: a box region cannot be used with a name, so the handler falls
		// back to circle and shows the name card.
		nameCoordinatesPanel.getNameRadioButton().addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				// setValue without an event flag does not fire the circle checkbox's own handler,
				// so this handler shows the name card itself below.
				if(fieldOfViewPanel.getBoxCheckBox().getValue()){
					fieldOfViewPanel.getCircleCheckBox().setValue(true);
				}
				
				// The region of interest can only be chosen with the SIMBAD or NED resolver
				if (nameResolverListBox.getSelectedIndex() != SIMBAD_INDEX && nameResolverListBox.getSelectedIndex() != NED_INDEX){
					fieldOfViewPanel.setEnabled(false);
					radiusPanel.setVisible(false);
				} else {
					fieldOfViewPanel.setEnabled(true);
				}
				
				// If no region is checked the deck is left on whatever card it showed before.
				if (fieldOfViewPanel.getCircleCheckBox().getValue()){
					showNameCircleOptions();
				}
				
				geometricalSearchOptionSelected = nameCoordinatesPanel.getNameRadioButton().getText();
			}
		});
		
		// Equatorial mode re-enables the region panel and the box option that name mode disabled,
		// then shows the circle or box card for whichever is checked, circle first.
		nameCoordinatesPanel.getEquatorialRadioButton().addClickHandler(new ClickHandler(){

			public void onClick(ClickEvent event) {
				fieldOfViewPanel.setEnabled(true);
				fieldOfViewPanel.getBoxCheckBox().setEnabled(true);
				if (fieldOfViewPanel.getCircleCheckBox().getValue()){
					showEquatorialCircleOptions();
				} else if (fieldOfViewPanel.getBoxCheckBox().getValue()){
					showEquatorialBoxOptions();
				}
				
				geometricalSearchOptionSelected = nameCoordinatesPanel.getEquatorialRadioButton().getText();
			}
		});

		// Picks the circle card for the current coordinate mode and always shows the radius, which
		// a circle search needs.
		fieldOfViewPanel.getCircleCheckBox().addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				if(nameCoordinatesPanel.getNameRadioButton().getValue()){
					showNameCircleOptions();
				} else if(nameCoordinatesPanel.getEquatorialRadioButton().getValue()){
					showEquatorialCircleOptions();
				} 
					
				regionOfInterestSelected = fieldOfViewPanel.getCircleCheckBox().getText();
				
				radiusPanel.setVisible(true);
			}
		});
		
		// Only equatorial mode has a box card; in name mode the box checkbox has been disabled by
		// showNameCircleOptions, so only the stored region text changes.
		fieldOfViewPanel.getBoxCheckBox().addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				if(nameCoordinatesPanel.getEquatorialRadioButton().getValue()){
					showEquatorialBoxOptions();
				} 
				
				regionOfInterestSelected = fieldOfViewPanel.getBoxCheckBox().getText();
			}
		});

	}

	/*
	 * Each method shows in the deck panel the options of one coordinate type and region of interest
	 */
	private void showNameFOVOptions(){
		// The FOV variants show the same cards as the circle variants but hide the radius, since
		// no radius applies to a field-of-view search.
		optionsDeckPanel.showWidget(NAME_CIRCLE_OPTIONS_INDEX);
		radiusPanel.setVisible(false);
		// The resolved-target line is shown again only when a name has been typed, so an empty
		// form shows no stale status.
		if (!nameTextBox.getText().equalsIgnoreCase("")) {
			resolvedTargetPanel.setVisible(true);
		}
	}
	
	private void showNameCircleOptions(){
		optionsDeckPanel.showWidget(NAME_CIRCLE_OPTIONS_INDEX);
		radiusPanel.setVisible(true);
		// Disabling the box option keeps name mode limited to circle searches until equatorial
		// mode re-enables it.
		fieldOfViewPanel.getBoxCheckBox().setEnabled(false);
		if (!nameTextBox.getText().equalsIgnoreCase("")) {
			resolvedTargetPanel.setVisible(true);
		}
	}
	
	/**
	 * Coordinate cards hide the resolved-target line, because it only describes the name entered
	 * on the name card.
	 */
	private void showEquatorialFOVOptions(){
		optionsDeckPanel.showWidget(EQUATORIAL_CIRCLE_OPTIONS_INDEX);
		radiusPanel.setVisible(false);
		resolvedTargetPanel.setVisible(false);
	}

	private void showEquatorialCircleOptions(){
		optionsDeckPanel.showWidget(EQUATORIAL_CIRCLE_OPTIONS_INDEX);
		radiusPanel.setVisible(true);
		resolvedTargetPanel.setVisible(false);
	}

	private void showEquatorialBoxOptions(){
		optionsDeckPanel.showWidget(EQUATORIAL_BOX_OPTION_INDEX);
		radiusPanel.setVisible(false);
		resolvedTargetPanel.setVisible(false);
	}
	
	private void showGalacticFOVOptions(){
		optionsDeckPanel.showWidget(GALACTIC_CIRCLE_OPTIONS_INDEX);
		radiusPanel.setVisible(false);
		resolvedTargetPanel.setVisible(false);
	}

	private void showGalacticCircleOptions(){
		optionsDeckPanel.showWidget(GALACTIC_CIRCLE_OPTIONS_INDEX);
		radiusPanel.setVisible(true);
		resolvedTargetPanel.setVisible(false);
	}

	private void showGalacticBoxOptions(){
		optionsDeckPanel.showWidget(GALACTIC_BOX_OPTION_INDEX);
		radiusPanel.setVisible(false);
		resolvedTargetPanel.setVisible(false);
	}
	
	private void showEclipticBoxOptions(){
		optionsDeckPanel.showWidget(ECLIPTIC_BOX_OPTION_INDEX);
		radiusPanel.setVisible(false);
		resolvedTargetPanel.setVisible(false);
	}
	
	/**
	 * The ecliptic circle and FOV views reuse the galactic card and its radius setting.
	 */
	private void showEclipticFOVOptions(){
		showGalacticFOVOptions();
	}

	private void showEclipticCircleOptions(){
		showGalacticCircleOptions();
	}

	/**
	 * Name option layout
	 * @return FlexTable panel
	 */
	private FlexTable createNameCirclePanel() {
		FlexTable table = new FlexTable();
		final FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();

		nameTextBox = new DefaultTextBox();
		nameTextBox.getElement().setId(baseId + GWT_BASE_ID + "DefaultTextBox-nameTextBox");
		nameTextBox.setTitle("Target Name");
		nameTextBox.setStyleName("geom-targetName-TextBox");
		nameTextBox.getElement().getStyle().setWidth(200, Style.Unit.PX);
		nameLabel = new HelpLabel(baseId + GWT_BASE_ID,"Name", "Target Name", help.targetName());
		nameLabel.getElement().setId(baseId + GWT_BASE_ID + "HelpLabel-nameLabel");
		
		// Focus is requested through a deferred command, which runs after the current event loop
		// finishes, by which time the panel has been built and may be attached to the page.
		Scheduler.ScheduledCommand cmd = new Scheduler.ScheduledCommand() {
			
			public void execute() {
				nameTextBox.setFocus(true);
			}
		};
		Scheduler.get().scheduleDeferred(cmd);

		nameResolverListBox = new DropdownList(baseId + GWT_BASE_ID, 10);
		nameResolverListBox.getElement().setId(baseId + GWT_BASE_ID + "DropDownList-nameResolverListBox");
		nameResolverListBox.setTitle("Target name resolver");

		// Each entry uses the resolver's display value as its label and value, so
		// getTargetNameResolver can map the selected value back to the enum.
		nameResolverListBox.addItem("PositionOption-EquatorialEpochListBox-"
								  + TapConstants.TargetNameResolver.ALL.getDisplayValue(),
								  TapConstants.TargetNameResolver.ALL.getDisplayValue(), TapConstants.TargetNameResolver.ALL.getDisplayValue());
		
		nameResolverListBox.addItem("PositionOption-EquatorialEpochListBox-"
								  + TapConstants.TargetNameResolver.SIMBAD.getDisplayValue(),
								  TapConstants.TargetNameResolver.SIMBAD.getDisplayValue(), TapConstants.TargetNameResolver.SIMBAD.getDisplayValue());
		
		nameResolverListBox.addItem("PositionOption-EquatorialEpochListBox-"
								  + TapConstants.TargetNameResolver.NED.getDisplayValue(),
								  TapConstants.TargetNameResolver.NED.getDisplayValue(), TapConstants.TargetNameResolver.NED.getDisplayValue());
		
		nameResolverListBox.addItem("PositionOption-EquatorialEpochListBox-"
				  			    + TapConstants.TargetNameResolver.VIZIER.getDisplayValue(),
				  			    TapConstants.TargetNameResolver.VIZIER.getDisplayValue(), TapConstants.TargetNameResolver.VIZIER.getDisplayValue());
		
		// ALL is the starting resolver, which the name radio handler treats as unable to use a
		// region.
		nameResolverListBox.setSelectedIndex(ALL_INDEX);
		
		HorizontalPanel panel = new HorizontalPanel();
		panel.setSpacing(4);

		panel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		panel.add(nameLabel);
		panel.add(nameTextBox);
		panel.add(new com.google.gwt.user.client.ui.HTML("for"));
		panel.add(nameResolverListBox);

		table.setWidget(0, 0, panel);
		// Row 1 under the inputs holds the resolution status created earlier in initView.
		table.setWidget(1, 0, resolvedTargetPanel);

		cellFormatter.setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		cellFormatter.setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_LEFT);
		cellFormatter.setVerticalAlignment(1, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		return table;
	}

	private Widget createEquatorialCirclePanel() {
		FlexTable table = new FlexTable();
		final FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();

		HorizontalPanel panel = new HorizontalPanel();
		panel.setSpacing(4);
		panel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		eqRaTextBox = new TextBox();
		eqRaTextBox.getElement().setId(baseId + GWT_BASE_ID + "TextBox-eqRaTextBox");
		eqRaTextBox.setTitle("Right Ascension");
		eqRaTextBox.setStyleName("geom-coordinate-TextBox");
		eqRaTextBox.getElement().getStyle().setWidth(100, Style.Unit.PX);
		raCircleLabel = new HelpLabel(baseId + GWT_BASE_ID, "RA", "Right Ascension", help.raCircle());
		raCircleLabel.getElement().setId(baseId + GWT_BASE_ID + "HelpLabel-raCircleLabel");

		eqDecTextBox = new TextBox();
		eqDecTextBox.getElement().setId(baseId + GWT_BASE_ID + "TextBox-eqDecTextBox");
		eqDecTextBox.setTitle("Declination");
		eqDecTextBox.setStyleName("geom-coordinate-TextBox");
		eqDecTextBox.getElement().getStyle().setWidth(100, Style.Unit.PX);
		decCircleLabel = new HelpLabel(baseId + GWT_BASE_ID, "Dec", "Declination", help.decCircle());
		decCircleLabel.getElement().setId(baseId + GWT_BASE_ID + "HelpLabel-decCircleLabel");

		panel.add(raCircleLabel);
		panel.add(eqRaTextBox);
		panel.add(decCircleLabel);
		panel.add(eqDecTextBox);
		
		// Unlike the galactic card, the equatorial circle card carries an ICRS help label after
		// the Dec field.
		HelpLabel icrsLabel = new HelpLabel(baseId + GWT_BASE_ID, " (ICRS)", "ICRS", help.icrs());
		panel.add(icrsLabel);

		table.setWidget(0, 0, panel);
		cellFormatter.setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		return table;
	}

	private FlexTable createGalacticCircleFlexTable() {
		HorizontalPanel panel = new HorizontalPanel();
		panel.setSpacing(4);
		panel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		FlexTable fTable = new FlexTable();
		final FlexTable.FlexCellFormatter cellFormatter = fTable.getFlexCellFormatter();

		galLonTextBox = new TextBox();
		galLonTextBox.getElement().setId(baseId + GWT_BASE_ID + "TextBox-galLonTextBox");
		galLonTextBox.setTitle("Longitude");
		galLonTextBox.setStyleName("geom-coordinate-TextBox");
		// The galactic labels use the HelpLabel form without a separate title argument.
		lonCircleLabel = new HelpLabel(baseId + GWT_BASE_ID, "Longitude", help.lonCircle());
		lonCircleLabel.getElement().setId(baseId + GWT_BASE_ID + "HelpLabel-lonCircleLabel");

		galLatTextBox = new TextBox();
		galLatTextBox.getElement().setId(baseId + GWT_BASE_ID + "TextBox-galLatTextBox");
		galLatTextBox.setTitle("Latitude");
		galLatTextBox.setStyleName("geom-coordinate-TextBox");
		latCircleLabel = new HelpLabel(baseId + GWT_BASE_ID, "Latitude", help.latCircle());
		latCircleLabel.getElement().setId(baseId + GWT_BASE_ID + "HelpLabel-latCircleLabel");

		panel.add(lonCircleLabel);
		panel.add(galLonTextBox);
		panel.add(latCircleLabel);
		panel.add(galLatTextBox);

		fTable.setWidget(0, 0, panel);
		cellFormatter.setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		return fTable;

	}

	private Widget createEquatorialBoxFlexTable() {
		FlexTable fTable = new FlexTable();
		final FlexTable.FlexCellFormatter cellFormatter = fTable.getFlexCellFormatter();

		HorizontalPanel panel1 = new HorizontalPanel();
		panel1.setSpacing(4);
		panel1.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		panel1.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		eqRaRangeStartTextBox = new TextBox();
		eqRaRangeStartTextBox.getElement().setId(baseId + GWT_BASE_ID + "TextBox-eqRaRangeStartTextBox");
		eqRaRangeStartTextBox.setTitle("Right Ascension Interval Start");
		eqRaRangeStartTextBox.setStyleName("geom-coordinate-TextBox");
		eqRaRangeStartTextBox.getElement().getStyle().setWidth(100, Style.Unit.PX);

		eqRaRangeEndTextBox = new TextBox();
		eqRaRangeEndTextBox.getElement().setId(baseId + GWT_BASE_ID + "TextBox-eqRaRangeEndTextBox");
		eqRaRangeEndTextBox.setTitle("Right Ascension Interval End");
		eqRaRangeEndTextBox.setStyleName("geom-coordinate-TextBox");
		eqRaRangeEndTextBox.getElement().getStyle().setWidth(100, Style.Unit.PX);

		raBoxLabel = new HelpLabel(baseId + GWT_BASE_ID, "RA", "Right Ascension (interval)", help.raBox());
		raBoxLabel.getElement().setId(baseId + GWT_BASE_ID + "HelpLabel-raBoxLabel");

		eqDecRangeStartTextBox = new TextBox();
		eqDecRangeStartTextBox.getElement().setId(baseId + GWT_BASE_ID + "TextBox-eqDecRangeStartTextBox");
		eqDecRangeStartTextBox.setTitle("Declination Interval Start");
		eqDecRangeStartTextBox.setStyleName("geom-coordinate-TextBox");
		eqDecRangeStartTextBox.getElement().getStyle().setWidth(100, Style.Unit.PX);

		eqDecRangeEndTextBox = new TextBox();
		eqDecRangeEndTextBox.getElement().setId(baseId + GWT_BASE_ID + "TextBox-eqDecRangeEndTextBox");
		eqDecRangeEndTextBox.setTitle("Declination Interval End");
		eqDecRangeEndTextBox.setStyleName("geom-coordinate-TextBox");
		eqDecRangeEndTextBox.getElement().getStyle().setWidth(100, Style.Unit.PX);

		decBoxLabel = new HelpLabel(baseId + GWT_BASE_ID, "Dec", "Declination (interval)", help.decBox());
		decBoxLabel.getElement().setId(baseId + GWT_BASE_ID + "HelpLabel-decBoxLabel");
		
		panel1.add(raBoxLabel);
		panel1.add(eqRaRangeStartTextBox);
		// Plain "-" separators sit between each interval's start and end fields, e.g. RA start -
		// RA end.
		panel1.add(new com.google.gwt.user.client.ui.HTML("-"));
		panel1.add(eqRaRangeEndTextBox);
		panel1.add(decBoxLabel);
		panel1.add(eqDecRangeStartTextBox);
		panel1.add(new com.google.gwt.user.client.ui.HTML("-"));
		panel1.add(eqDecRangeEndTextBox);

		fTable.setWidget(0, 0, panel1);
		cellFormatter.setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_MIDDLE);
		
		return fTable;

	}

	private FlexTable createGalacticBoxFlexTable() {
		FlexTable fTable = new FlexTable();
		final HorizontalPanel panel = new HorizontalPanel();

		panel.setSpacing(4);
		panel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		galLonRangeStartTextBox = new TextBox();
		galLonRangeStartTextBox.getElement().setId(baseId + GWT_BASE_ID + "TextBox-galLonRangeStartTextBox");
		galLonRangeStartTextBox.setTitle("Longitude Interval Start");

		galLonRangeEndTextBox = new TextBox();
		galLonRangeEndTextBox.getElement().setId(baseId + GWT_BASE_ID + "TextBox-galLonRangeEndTextBox");
		galLonRangeEndTextBox.setTitle("Longitude Interval End");

		galLonRangeStartTextBox.setStyleName("geom-coordinate-TextBox");
		galLonRangeEndTextBox.setStyleName("geom-coordinate-TextBox");
		lonBoxLabel = new HelpLabel(baseId + GWT_BASE_ID, "Longitude", "Longitude(interval)", help.lonBox());
		lonBoxLabel.getElement().setId(baseId + GWT_BASE_ID + "HelpLabel-lonBoxLabel");

		galLatRangeStartTextBox = new TextBox();
		galLatRangeStartTextBox.getElement().setId(baseId + GWT_BASE_ID + "TextBox-galLatRangeStartTextBox");
		galLatRangeStartTextBox.setTitle("Latitude Interval Start");
		galLatRangeStartTextBox.setStyleName("geom-coordinate-TextBox");

		galLatRangeEndTextBox = new TextBox();
		galLatRangeEndTextBox.getElement().setId(baseId + GWT_BASE_ID + "TextBox-galLatRangeEndTextBox");
		galLatRangeEndTextBox.setTitle("Latitude Interval End");
		galLatRangeEndTextBox.setStyleName("geom-coordinate-TextBox");
		latBoxLabel = new HelpLabel(baseId + GWT_BASE_ID, "Latitude", "Latitude(interval)", help.latBox());
		latBoxLabel.getElement().setId(baseId + GWT_BASE_ID + "HelpLabel-latBoxLabel");

		panel.add(lonBoxLabel);
		panel.add(galLonRangeStartTextBox);
		panel.add(new com.google.gwt.user.client.ui.HTML("-"));
		panel.add(galLonRangeEndTextBox);
		panel.add(latBoxLabel);
		panel.add(galLatRangeStartTextBox);
		panel.add(new com.google.gwt.user.client.ui.HTML("-"));
		panel.add(galLatRangeEndTextBox);

		// Unlike the other cards, no cell alignment is set here, so the table's default alignment
		// applies.
		fTable.setWidget(0, 0, panel);
		return fTable;
	}

	/*
	 * Radius
	 */
	public DropdownList getRadiusUnitListBox(){
		return radiusPanel.getRadiusUnitListBox();
	}

	public TextBox getRadiusText() {
		return radiusPanel.getRadiusText();
	}

	public TextBox getEqRaTextBox() {
		return eqRaTextBox;
	}

	public TextBox getEqDecTextBox() {
		return eqDecTextBox;
	}

	@Override
	public DropdownList getNameResolverListBox() {
		return nameResolverListBox;
	}

	/**
	 * Replaces only the field: the widget already placed in the name card stays on screen, while
	 * handlers and getters that read the field at call time use the new one.
	 */
	public void setNameResolverListBox(DropdownList nameResolverListBox) {
		this.nameResolverListBox = nameResolverListBox;
	}

	public RadioButton getNameRadioButton() {
		return nameCoordinatesPanel.getNameRadioButton();
	}

	public TextBox getNameTextBox() {
		return nameTextBox;
	}

	/**
	 * Same as the resolver setter: the layout keeps the original box while later reads of the
	 * field go to the new one.
	 */
	public void setNameTextBox(DefaultTextBox nameTextBox) {
		this.nameTextBox = nameTextBox;
	}

	public TextBox getGalLonTextBox() {
		return galLonTextBox;
	}

	public TextBox getGalLatTextBox() {
		return galLatTextBox;
	}

	public TextBox getEqRaRangeStartTextBox() {
		return eqRaRangeStartTextBox;
	}

	public TextBox getEqRaRangeEndTextBox() {
		return eqRaRangeEndTextBox;
	}

	public TextBox getEqDecRangeStartTextBox() {
		return eqDecRangeStartTextBox;
	}

	public TextBox getEqDecRangeEndTextBox() {
		return eqDecRangeEndTextBox;
	}

	public TextBox getGalLonRangeStartTextBox() {
		return galLonRangeStartTextBox;
	}

	public TextBox getGalLonRangeEndTextBox() {
		return galLonRangeEndTextBox;
	}

	public TextBox getGalLatRangeStartTextBox() {
		return galLatRangeStartTextBox;
	}

	public TextBox getGalLatRangeEndTextBox() {
		return galLatRangeEndTextBox;
	}
	
	public ResolvedTargetPanel getResolvedTargetPanel() {
		return resolvedTargetPanel;
	}

	@Override
	public FieldOfViewPanel getFieldOfViewPanel() {
		return fieldOfViewPanel;
	}

	@Override
	public RadiusPanel getRadiusPanel() {
		return radiusPanel;
	}

	/**
	 * Empties every coordinate and name box, clears the found/not-found styling from the name, RA
	 * and Dec boxes, and restores the radius defaults; it does not change the deck card or the
	 * radio and checkbox choices.
	 */
	public void clearSearchFields() {
		nameTextBox.setText("");
		nameTextBox.removeStyleName("targetNotFound");
		nameTextBox.removeStyleName("targetFound");
		eqRaTextBox.removeStyleName("targetNotFound");
		eqRaTextBox.removeStyleName("targetFound");
		eqDecTextBox.removeStyleName("targetNotFound");
		eqDecTextBox.removeStyleName("targetFound");
		eqRaTextBox.setText("");
		eqDecTextBox.setText("");
		galLonTextBox.setText("");
		galLatTextBox.setText("");
		eqRaRangeStartTextBox.setText("");
		eqRaRangeEndTextBox.setText("");
		eqDecRangeStartTextBox.setText("");
		eqDecRangeEndTextBox.setText("");
		galLonRangeStartTextBox.setText("");
		galLonRangeEndTextBox.setText("");
		galLatRangeStartTextBox.setText("");
		galLatRangeEndTextBox.setText("");
		// Radius value and unit return to the values given to the constructor.
		radiusPanel.getRadiusText().setText(searchRadiusDefaultValue.getRadius());
		radiusPanel.setRadiusUnit(searchRadiusDefaultValue.getUnit());
		// The resolver returns to the SIMBAD entry, not the ALL entry selected when the panel was
		// built.
		nameResolverListBox.setSelectedIndex(SIMBAD_INDEX);
	}
	
	/**
	 * Epoch drop-down offering J2000 and B1950, each labelled and valued by its display text.
	 */
	public class EquatorialEpochListBox extends DropdownList {


		public EquatorialEpochListBox(String baseId) {
			super(baseId, 8);
			addItem("PositionOption-EquatorialEpochListBox-"
					  + TapGuiConstants.Epoch.J2000.getDisplayValue(),
					  TapGuiConstants.Epoch.J2000.getDisplayValue(), TapGuiConstants.Epoch.J2000.getDisplayValue());
			
			addItem("PositionOption-EquatorialEpochListBox-"
					  + TapGuiConstants.Epoch.B1950.getDisplayValue(),
					  TapGuiConstants.Epoch.B1950.getDisplayValue(), TapGuiConstants.Epoch.B1950.getDisplayValue());
			// J2000, the first item added, is the default selection.
			setSelectedIndex(0);
		}
	}
	

	@Override
	public String getTargetName() {
		return nameTextBox.getText();
	}

	@Override
	public TapConstants.TargetNameResolver getTargetNameResolver() {
		// Looks up the resolver enum from the selected entry's value, which createNameCirclePanel
		// set to the display value.
		final String resolverString = nameResolverListBox.getSelectedValue();
		return TapConstants.TargetNameResolver.get(resolverString);
	}

	@Override
	public TextBox getRA() {
		return eqRaTextBox;
	}

	@Override
	public TextBox getDec() {
		return eqDecTextBox;
	}

	@Override
	public TextBox getRARangeStart() {
		return eqRaRangeStartTextBox;
	}

	@Override
	public TextBox getRARangeEnd() {
		return eqRaRangeEndTextBox;
	}

	@Override
	public TextBox getDecRangeStart() {
		return eqDecRangeStartTextBox;
	}

	@Override
	public TextBox getDecRangeEnd() {
		return eqDecRangeEndTextBox;
	}

	@Override
	public String getLongitude() {
		return galLonTextBox.getText();
	}

	@Override
	public String getLatitude() {
		return galLatTextBox.getText();
	}

	@Override
	public String getLongitudeRangeStart() {
		return galLonRangeStartTextBox.getText();
	}

	@Override
	public String getLongitudeRangeEnd() {
		return galLonRangeEndTextBox.getText();
	}

	@Override
	public String getLatitudeRangeStart() {
		return galLatRangeStartTextBox.getText();
	}

	@Override
	public String getLatitudeRangeEnd() {
		return galLatRangeEndTextBox.getText();
	}

	@Override
	public TapGuiConstants.GeometricalSearchOption getGeometricalSearchOption() {
		// Maps the stored radio-button label back to the enum, so the labels must match what
		// GeometricalSearchOption.get accepts.
		return TapGuiConstants.GeometricalSearchOption.get(geometricalSearchOptionSelected);
	}

	@Override
	public TapGuiConstants.RegionOfInterest getRegionOfInterest() {
		// Circle wins if both are checked; when neither is checked the search is treated as a
		// field of view.
		if(fieldOfViewPanel.getCircleCheckBox().getValue()){
			return  TapGuiConstants.RegionOfInterest.CIRCLE;
		} else if(fieldOfViewPanel.getBoxCheckBox().getValue()){
			return TapGuiConstants.RegionOfInterest.BOX;
		} else {
			return TapGuiConstants.RegionOfInterest.FOV;
		}
	}

	@Override
	public String getRadius() {
		return radiusPanel.getRadiusText().getText();
	}

	@Override
	public TapGuiConstants.RadiusUnit getRadiusUnit() {
		// Converts the unit list's selected value into the RadiusUnit enum.
		String radiusUnit = radiusPanel.getRadiusUnitListBox().getSelectedValue();
		return TapGuiConstants.RadiusUnit.get(radiusUnit);
	}
	
	@Override
	public void setResolvedTarget(TapGuiResolvedTarget resolvedTarget) {
		// Ends the resolving state and keeps the target for getResolvedTarget.
		isResolvingTarget = false;
		this.resolvedTarget = resolvedTarget;
		resolvedTargetPanel.setVisible(true);

		String resolvedText;
		// When ALL is selected no resolver is named; otherwise, e.g. with SIMBAD selected, the
		// text reads " resolved by SIMBAD".
		if (TapConstants.TargetNameResolver.ALL.name().equalsIgnoreCase(nameResolverListBox.getSelectedName())) {
			resolvedText = " resolved.";
		} else {
			resolvedText = " resolved by " + nameResolverListBox.getSelectedName();
		}
		// The typed name is HTML-escaped before being wrapped in italics, so characters such as <
		// or & show as text rather than markup.
		resolvedTargetPanel.getResolvedTargetHtmlLabel().setHTML("<i>" + SafeHtmlUtils.htmlEscape(nameTextBox.getText()) + "</i>" + resolvedText);
		resolvedTargetPanel.getResolvedTargetHtmlLabel().removeStyleName("notResolved");
		nameTextBox.removeStyleName("targetNotFound");
	}
	
	@Override
	public TapGuiResolvedTarget getResolvedTarget() {
		return resolvedTarget;
	}

	@Override
	public void clearResolvedTarget() {
		// Ends the resolving state and drops any earlier target, so getResolvedTarget returns null
		// after a failed lookup.
		isResolvingTarget = false;
		resolvedTarget = null;
		resolvedTargetPanel.setVisible(true);
		// Adds notResolved to the label. setResolvedTarget removes it again.
		resolvedTargetPanel.getResolvedTargetHtmlLabel().addStyleName("notResolved");
		resolvedTargetPanel.getResolvedTargetHtmlLabel().setHTML("<i>" + SafeHtmlUtils.htmlEscape(nameTextBox.getText()) + "</i> Not resolved");

		// Marks the name box itself as not found, which setResolvedTarget, setResolvingGoingOn and
		// setNumMatchesTargetGivenByProposer remove.
		nameTextBox.addStyleName("targetNotFound");
	}

	@Override
	public void setResolvingGoingOn() {
		// Marks a lookup as pending until setResolvedTarget or clearResolvedTarget is called, and
		// shows e.g. "Resolving <i>NGC 1 ...</i>".
		isResolvingTarget = true;
		resolvedTargetPanel.setVisible(true);
		resolvedTargetPanel.getResolvedTargetHtmlLabel().setHTML("Resolving <i>" + SafeHtmlUtils.htmlEscape(nameTextBox.getText()) +" ...</i>");

		// Both status styles are removed so the name box looks neutral while the lookup runs.
		nameTextBox.removeStyleName("targetFound");
		nameTextBox.removeStyleName("targetNotFound");
	}
	

	@Override
	public boolean isResolvingTarget() {
		return isResolvingTarget;
	}
	
	@Override
	public TextBox getTargetNameTextBox() {
		return nameTextBox;
	}
	
	@Override
	public void hideResolvedTargetPanel() {
		// Only hides the status line; the stored target and resolving flag are left unchanged.
		Log.debug("Hiding panel");
		resolvedTargetPanel.setVisible(false);
		
	}

	@Override
	public void setNumMatchesTargetGivenByProposer(int numMatches) {
		resolvedTargetPanel.setVisible(true);
		// Shows the escaped name and a count, e.g. 3 gives "<i>NGC 1</i> has 3 target matches";
		// the resolving flag and stored target are not changed.
		resolvedTargetPanel.getResolvedTargetHtmlLabel().setHTML("<i>" + SafeHtmlUtils.htmlEscape(nameTextBox.getText()) + "</i> has " + numMatches + " target matches");
		nameTextBox.removeStyleName("targetNotFound");
	}

}
