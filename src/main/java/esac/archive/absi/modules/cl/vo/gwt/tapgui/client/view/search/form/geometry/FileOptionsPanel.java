/*
 * Builds the file-based geometrical search form and answers the presenter's
 * GeometricalFilePresenter.View queries. A Name/Equatorial radio pair on the left chooses which of
 * two file uploaders a deck panel shows. Field-of-view checkboxes above the deck decide whether
 * the radius panel beside it is visible. Click handlers registered once in initView keep the deck,
 * the box checkbox's enabled state and the radius panel in step, and store the chosen radio label.
 * The getters read that stored label and the live checkbox states when the presenter asks for
 * search parameters.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry.GeometricalFilePresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiConstants;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry.file.EquatorialCoordinatesFileUploader;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry.file.TargetListFileUploader;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.message.MessagePanel;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.searchfield.DropdownList;

public class FileOptionsPanel
extends Composite
implements GeometricalFilePresenter.View{

  /**
   * Appended to the caller's baseId to build every child element id, giving for example baseId +
   * "FileOptionsPanel-RadiusPanel-radiusPanel".
   */
  private static final String GWT_BASE_ID = "FileOptionsPanel-";

  /* Deck panel indexes */

  private static int NAME_FOV_CIRCLE_OPTIONS_INDEX = 0;
  /**
   * These positions follow the order in which initView adds the uploaders: the target list
   * uploader first (0), the equatorial coordinates uploader second (1). Reordering the add calls
   * without changing these values would show the wrong uploader.
   */
  private static int EQUATORIAL_FOV_CIRCLE_OPTIONS_INDEX = 1;

  /**
   * Holds both uploaders and shows one at a time, switched by the Name and Equatorial radio
   * handlers.
   */
  private DeckPanel optionsDeckPanel;

  private ListBox nameResolverListBox;
  /**
   * There is one epoch list per region type, and getEpochListBox picks between them by checkbox
   * state.
   */
  private ListBox equatorialFovCircleEpochListBox;
  private ListBox equatorialBoxEpochListBox;

  private FieldOfViewPanel fieldOfViewPanel;
  private NameCoordinatesPanel nameCoordinatesPanel;
  private RadiusPanel radiusPanel;

  private FlexTable coordinatesRadiusFlexTable;

  private TargetListFileUploader targetListFileUploaderPanel;

  private EquatorialCoordinatesFileUploader equatorialCoordinatesFileUploaderPanel;

  /**
   * Label text of the last clicked coordinate radio button, which getGeometricalSearchOption maps
   * back to an enum through GeometricalSearchOption.get.
   */
  private String geometricalSearchOptionSelected;

  /**
   * Label text of the last clicked region checkbox; after construction it holds the Circle label.
   */
  private String regionOfInterestSelected;

  private String tabOption;

  public FileOptionsPanel(final String baseId, final String tapContext, final MessagePanel messagePanel, final String tabOption) {

    // Stored before initView runs because initView passes it on to NameCoordinatesPanel and
    // FieldOfViewPanel.
    this.tabOption = tabOption;

    this.initView(baseId, tapContext, messagePanel);
  }

  private void initView(final String baseId, final String tapContext, final MessagePanel messagePanel) {

    this.regionOfInterestSelected = null;

    // Both uploaders share the prefixed base id, but only the target list uploader receives the
    // message panel.
    this.targetListFileUploaderPanel = new TargetListFileUploader(baseId + GWT_BASE_ID, tapContext, messagePanel);
    this.targetListFileUploaderPanel.getElement().setId(baseId + GWT_BASE_ID + "TargetListFileUploader-targetListFileUploaderPanel");

    this.equatorialCoordinatesFileUploaderPanel = new EquatorialCoordinatesFileUploader(baseId + GWT_BASE_ID, tapContext);
    this.equatorialCoordinatesFileUploaderPanel.getElement().setId(baseId + GWT_BASE_ID + "EquatorialCoordinatesFileUploader-equatorialCoordinatesFileUploaderPanel");

    this.optionsDeckPanel = new DeckPanel();

    DockLayoutPanel geometricalOptionsLayout = new DockLayoutPanel(Style.Unit.PX);

    // Name picks the target list uploader, Equatorial the coordinates list uploader.
    this.nameCoordinatesPanel = new NameCoordinatesPanel(baseId + GWT_BASE_ID, this.tabOption, new NameCoordinatesPanel.VisibleCoordinateType[]{
        NameCoordinatesPanel.VisibleCoordinateType.Name,
        NameCoordinatesPanel.VisibleCoordinateType.Equatorial
    });
    this.nameCoordinatesPanel.getElement().setId(baseId + GWT_BASE_ID + "NameCoordinatesPanel-nameCoordinatesPanel");
    this.nameCoordinatesPanel.setSize("90px", "100px");
    // Name is the initial choice, so its label is recorded before any click; the same value is set
    // again after the handlers are registered.
    this.geometricalSearchOptionSelected = this.nameCoordinatesPanel.getNameRadioButton().getText();

    this.radiusPanel = new RadiusPanel(baseId + GWT_BASE_ID);
    this.radiusPanel.getElement().setId(baseId + GWT_BASE_ID + "RadiusPanel-radiusPanel");

    this.equatorialFovCircleEpochListBox = new EquatorialEpochListBox();
    this.equatorialFovCircleEpochListBox.getElement().setId(baseId + GWT_BASE_ID + "EquatorialEpochListBox-equatorialFovCircleEpochListBox");

    this.equatorialBoxEpochListBox = new EquatorialEpochListBox();
    this.equatorialBoxEpochListBox.getElement().setId(baseId + GWT_BASE_ID + "EquatorialEpochListBox-equatorialBoxEpochListBox");

    this.fieldOfViewPanel = new FieldOfViewPanel(baseId + GWT_BASE_ID, this.tabOption, new FieldOfViewPanel.VisibleFieldType[]{
        FieldOfViewPanel.VisibleFieldType.Circle
    });
    this.fieldOfViewPanel.getElement().setId(baseId + GWT_BASE_ID + "FieldOfViewPanel-fieldOfViewPanel");

    DecoratorPanel fieldOfViewDecorator = new DecoratorPanel();
    fieldOfViewDecorator.setWidget(this.fieldOfViewPanel);
    fieldOfViewDecorator.addStyleName("geom-fieldOfView");

    //Put the file uploaders within a deck panel...
    this.optionsDeckPanel.add(this.targetListFileUploaderPanel);
    this.optionsDeckPanel.add(this.equatorialCoordinatesFileUploaderPanel);

    //Show the target list uploader first...
    this.optionsDeckPanel.showWidget(NAME_FOV_CIRCLE_OPTIONS_INDEX);

    this.radiusPanel.setVisible(true);

    //The box region is only available for equatorial coordinates
    this.fieldOfViewPanel.getBoxCheckBox().setEnabled(false);


    this.coordinatesRadiusFlexTable = new FlexTable();
    this.coordinatesRadiusFlexTable.getElement().setId(baseId + GWT_BASE_ID + "FlexTable-Coordinates");
    this.coordinatesRadiusFlexTable.setSize("100%", "100%");

    // Row 0 holds the uploader deck in column 0 and the radius panel in column 1, with both cells
    // top-aligned below.
    this.coordinatesRadiusFlexTable.setWidget(0, 0, this.optionsDeckPanel);

    //Wrap the radius panel...
    VerticalPanel radiusPanelWrapper = new VerticalPanel();
    radiusPanelWrapper.setSize("80px", "50px");
    radiusPanelWrapper.add(this.radiusPanel);

    this.coordinatesRadiusFlexTable.setWidget(0, 1, radiusPanelWrapper);

    FlexTable.FlexCellFormatter cellFormatter = this.coordinatesRadiusFlexTable.getFlexCellFormatter();
    cellFormatter.setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
    cellFormatter.setVerticalAlignment(0, 0, HasVerticalAlignment.ALIGN_TOP);

    cellFormatter.setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_RIGHT);
    cellFormatter.setVerticalAlignment(0, 1, HasVerticalAlignment.ALIGN_TOP);

    DecoratorPanel nameCoordinatesDecoratorPanel = new DecoratorPanel();
    nameCoordinatesDecoratorPanel.setWidget(this.nameCoordinatesPanel);

    DockLayoutPanel centerOptionsLayout = new DockLayoutPanel(Style.Unit.PX);
    // DockLayoutPanel expects its center widget to be added last, so the north and west edges are
    // added before each plain add call.
    centerOptionsLayout.addNorth(fieldOfViewDecorator, 50);
    centerOptionsLayout.add(this.coordinatesRadiusFlexTable);

    geometricalOptionsLayout.addWest(nameCoordinatesDecoratorPanel, 140);
    geometricalOptionsLayout.add(centerOptionsLayout);


    // Handler registration calls getters on nameCoordinatesPanel and fieldOfViewPanel, so it must
    // run after both exist.
    this.handleGeometricalOptions();

    //SET THE DEFAULT VALUES
    this.geometricalSearchOptionSelected = this.nameCoordinatesPanel.getNameRadioButton().getText();
    this.regionOfInterestSelected = this.fieldOfViewPanel.getCircleCheckBox().getText();
    this.nameCoordinatesPanel.getEquatorialRadioButton().setEnabled(true);

    // Makes the outer dock layout this composite's root, so getElement and setSize on this panel
    // act on that layout.
    this.initWidget(geometricalOptionsLayout);

  }

  /**
   * Wires the four click handlers that keep the deck, the box checkbox and the radius panel
   * consistent with the current Name/Equatorial and Circle/Box choices.
   */
  private void handleGeometricalOptions() {

    this.nameCoordinatesPanel.getNameRadioButton().addClickHandler(new ClickHandler() {

      @Override
      public void onClick(final ClickEvent event) {

        // Box is not offered with Name, so a checked Box is switched to Circle before the radius
        // is shown, and the box checkbox is then disabled.
        if (fieldOfViewPanel.getBoxCheckBox().getValue()) {
          fieldOfViewPanel.getCircleCheckBox().setValue(true);
        }
        if (fieldOfViewPanel.getCircleCheckBox().getValue()) {

          showNameCircleOptions();

        } 


        fieldOfViewPanel.getBoxCheckBox().setEnabled(false);
        optionsDeckPanel.showWidget(NAME_FOV_CIRCLE_OPTIONS_INDEX);

        geometricalSearchOptionSelected = nameCoordinatesPanel.getNameRadioButton().getText();

      }
    });

    this.nameCoordinatesPanel.getEquatorialRadioButton().addClickHandler(new ClickHandler() {


      @Override
      public void onClick(final ClickEvent event) {

        // Equatorial re-enables the whole field-of-view panel and the box checkbox, then shows the
        // coordinates uploader. With neither Circle nor Box checked, the radius panel keeps its
        // current visibility.
        fieldOfViewPanel.setEnabled(true);
        fieldOfViewPanel.getBoxCheckBox().setEnabled(true);
        optionsDeckPanel.showWidget(EQUATORIAL_FOV_CIRCLE_OPTIONS_INDEX);

        if (fieldOfViewPanel.getCircleCheckBox().getValue()) {

          showEquatorialCircleOptions();

        } else if (fieldOfViewPanel.getBoxCheckBox().getValue()){

          showEquatorialBoxOptions();

        } 


        geometricalSearchOptionSelected = nameCoordinatesPanel.getEquatorialRadioButton().getText();

      }
    });



    this.fieldOfViewPanel.getCircleCheckBox().addClickHandler(new ClickHandler() {

      @Override
      public void onClick(final ClickEvent event) {

        // Both branches make the radius visible, and it is made visible again below, so Circle
        // always shows the radius whichever coordinate type is chosen.
        if (nameCoordinatesPanel.getNameRadioButton().getValue()) {

          showNameCircleOptions();

        } else if (nameCoordinatesPanel.getEquatorialRadioButton().getValue()){

          showEquatorialCircleOptions();
        } 

        regionOfInterestSelected = fieldOfViewPanel.getCircleCheckBox().getText();

        radiusPanel.setVisible(true);

      }
    });

    this.fieldOfViewPanel.getBoxCheckBox().addClickHandler(new ClickHandler() {

      @Override
      public void onClick(final ClickEvent event) {

        // The box checkbox is disabled under Name, so only the Equatorial case hides the radius;
        // the Box label is recorded either way.
        if (nameCoordinatesPanel.getEquatorialRadioButton().getValue()) {

          showEquatorialBoxOptions();
        } 

        regionOfInterestSelected = fieldOfViewPanel.getBoxCheckBox().getText();

      }
    });



  }

  //show FOV options for name filter 
  private void showNameFOVOptions() {
    // Shows the target list uploader and hides the radius, because a field-of-view region needs no
    // radius.
    this.optionsDeckPanel.showWidget(NAME_FOV_CIRCLE_OPTIONS_INDEX);
    this.radiusPanel.setVisible(false);
  }
  //show CIRCLE options for name filter 
  private void showNameCircleOptions() {
    this.radiusPanel.setVisible(true);
  }
  private void showEquatorialFOVOptions() {
    this.optionsDeckPanel.showWidget(EQUATORIAL_FOV_CIRCLE_OPTIONS_INDEX);
    Log.debug("Inside showEquatorialFOVOptions()");
    this.radiusPanel.setVisible(false);
  }
  private void showEquatorialCircleOptions() {
    this.radiusPanel.setVisible(true);
  }
  private void showEquatorialBoxOptions() {
    this.radiusPanel.setVisible(false);
  }

  private void showGalacticFOVOptions() {
    this.radiusPanel.setVisible(false);
  }
  private void showGalacticCircleOptions() {

    this.radiusPanel.setVisible(true);
  }
  private void showGalacticBoxOptions() {
    this.radiusPanel.setVisible(false);
  }
  private void showEclipticBoxOptions() {
    this.radiusPanel.setVisible(false);
  }
  /**
   * The ecliptic variants delegate to the galactic ones, so each of these only toggles the radius
   * panel.
   */
  private void showEclipticFOVOptions() {
    showGalacticFOVOptions();
  }
  private void showEclipticCircleOptions() {
    showGalacticCircleOptions();
  }



  public DropdownList getRadiusUnitListBox() {
    return this.radiusPanel.getRadiusUnitListBox();
  }

  public TextBox getRadiusText() {
    return this.radiusPanel.getRadiusText();
  }

  /**
   * Circle is checked first, so the circle epoch list wins if both boxes are checked. With neither
   * checked, every call returns a new list with the same two epochs that is not part of the form.
   */
  public ListBox getEpochListBox() {

    if (this.fieldOfViewPanel.getCircleCheckBox().getValue()) {

      return this.equatorialFovCircleEpochListBox;

    } else if (this.fieldOfViewPanel.getBoxCheckBox().getValue()) {

      return this.equatorialBoxEpochListBox;

    }

    return new EquatorialEpochListBox();
  }

  public RadioButton getNameRadioButton() {
    return this.nameCoordinatesPanel.getNameRadioButton(); 
  }

  @Override
  public FieldOfViewPanel getFieldOfViewPanel() {
    return this.fieldOfViewPanel;
  } 

  @Override
  public RadiusPanel getRadiusPanel() {
    return this.radiusPanel;
  }


  /**
   * Clears only the target list uploader; the equatorial coordinates uploader and the radius field
   * keep their contents.
   */
  public void clearSearchFields() {

    this.targetListFileUploaderPanel.clearAll();
  }


  /**
   * Epoch choices in fixed order, J2000 then B1950, each shown by its display value.
   */
  public class EquatorialEpochListBox extends ListBox {

    public EquatorialEpochListBox() {

      this.addItem(TapGuiConstants.Epoch.J2000.getDisplayValue());
      this.addItem(TapGuiConstants.Epoch.B1950.getDisplayValue());
    }
  }

  @Override
  public TapGuiConstants.GeometricalSearchOption getGeometricalSearchOption() {
    // Maps the stored radio label, such as the Name button's text after a Name click, back to a
    // GeometricalSearchOption.
    return TapGuiConstants.GeometricalSearchOption.get(this.geometricalSearchOptionSelected);
  }

  @Override
  public TapGuiConstants.RegionOfInterest getRegionOfInterest() {

    // Reads the checkboxes live rather than regionOfInterestSelected. Circle wins over Box, and
    // with neither checked the region is FOV.
    if (this.fieldOfViewPanel.getCircleCheckBox().getValue()) {
      return TapGuiConstants.RegionOfInterest.CIRCLE;
    }else if (this.fieldOfViewPanel.getBoxCheckBox().getValue()){
      return TapGuiConstants.RegionOfInterest.BOX;
    }
    return TapGuiConstants.RegionOfInterest.FOV;
  }



  @Override
  public String getRadius() {
    // Returns the radius exactly as typed; no parsing happens here.
    return this.radiusPanel.getRadiusText().getText();
  }

  @Override
  public TapGuiConstants.RadiusUnit getRadiusUnit() {
    // The dropdown's selected value string is looked up through RadiusUnit.get.
    String radiusUnit = this.radiusPanel.getRadiusUnitListBox().getSelectedValue();
    return TapGuiConstants.RadiusUnit.get( radiusUnit );
  }

  @Override
  public TargetListFileUploader getTargetListFileUploader() {
    return this.targetListFileUploaderPanel;
  }

  @Override
  public EquatorialCoordinatesFileUploader getEquatorialCoordinateListFileUploader() {
    return this.equatorialCoordinatesFileUploaderPanel;
  }
}
