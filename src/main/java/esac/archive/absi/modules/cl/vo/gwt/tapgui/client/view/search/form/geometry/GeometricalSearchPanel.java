/*
 * Combines the position-based and file-based geometrical search forms as two tabs, Position and
 * File, and exposes both so callers can read the one in use. Each form gets the same prefixed base
 * id and its own tabOption suffix, and the Position tab opens first.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TabPanel;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.SearchRadiusValue;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.message.MessagePanel;

/**
 * Geometrical search panel with a position tab and a file tab.
 */
public class GeometricalSearchPanel
extends Composite {

  /**
   * Appended to baseId both for this panel's own element ids and as the base id handed to the two
   * forms.
   */
  private static final String GWT_BASE_ID = "GeometricalSearchPanel-";

  /* Constants */
  private static final String TAB_PANEL_WIDTH = "800px";
  /**
   * Applied to the tab panel and to both forms, so every tab shares the same 800 by 115 pixel
   * size.
   */
  private static final String TAB_PANEL_HEIGTH = "115px";

  /* Panels */
  private TabPanel positionFileTabLayoutPanel;
  private PositionOptionsPanel positionOptionsPanel;
  private FileOptionsPanel fileOptionsPanel;

  public GeometricalSearchPanel(final String baseId, final String tapContext, final SearchRadiusValue searchRadiusDefaultValue, final MessagePanel messagePanel, final String tabOption) {

    this.initView(baseId, tapContext, searchRadiusDefaultValue, messagePanel, tabOption);
  }

  /**
   * Init geometrical view.
   */
  private void initView(final String baseId, final String tapContext, final SearchRadiusValue searchRadiusDefaultValue, final MessagePanel messagePanel, final String tabOption) {

    this.positionFileTabLayoutPanel = new TabPanel();
    this.positionFileTabLayoutPanel.getElement().setId(baseId + GWT_BASE_ID + "TabPanel-positionFileTab");
    this.positionFileTabLayoutPanel.setSize(TAB_PANEL_WIDTH, TAB_PANEL_HEIGTH);

    // The suffixes give the two forms different tabOption values; a tabOption of "main" becomes
    // "main-position-" here and "main-file-" for the file form.
    this.positionOptionsPanel = new PositionOptionsPanel(baseId + GWT_BASE_ID, searchRadiusDefaultValue, tabOption+"-position-");
    this.positionOptionsPanel.getElement().setId(baseId + GWT_BASE_ID + "PositionOptionsPanel-positionOptionsPanel");
    this.positionOptionsPanel.setSize(TAB_PANEL_WIDTH, TAB_PANEL_HEIGTH);

    // Only the file form receives tapContext and the message panel, and only the position form
    // receives the default search radius.
    this.fileOptionsPanel = new FileOptionsPanel(baseId + GWT_BASE_ID, tapContext, messagePanel, tabOption+"-file-");
    this.fileOptionsPanel.getElement().setId(baseId + GWT_BASE_ID + "FileOptionsPanel-fileOptionsPanel");
    this.fileOptionsPanel.setSize(TAB_PANEL_WIDTH, TAB_PANEL_HEIGTH);

    this.positionFileTabLayoutPanel.add(this.positionOptionsPanel, "Position");
    this.positionFileTabLayoutPanel.add(this.fileOptionsPanel, "File");

    // TabPanel.getWidget returns the added forms themselves, so these ids replace the ones set on
    // the two forms above.
    this.positionFileTabLayoutPanel.getWidget(0).getElement().setId(baseId + GWT_BASE_ID + "TabPanel-positionOptionsPanel");
    this.positionFileTabLayoutPanel.getWidget(1).getElement().setId(baseId + GWT_BASE_ID + "TabPanel-fileOptionsPanel");

    // Selecting by index relies on the two tabs added above; index 0 is the Position tab.
    this.positionFileTabLayoutPanel.selectTab(0);

    this.initWidget(this.positionFileTabLayoutPanel);
  }

  public TabPanel getPositionFileTabLayoutPanel() {
    return this.positionFileTabLayoutPanel;
  }

  public PositionOptionsPanel getPositionOptionsPanel() {
    return this.positionOptionsPanel;
  }

  public FileOptionsPanel getFileOptionsPanel() {
    return this.fileOptionsPanel;
  }
}
