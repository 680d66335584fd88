/*
 * Builds the panel that holds a TAP service selector above a content widget the presenter swaps
 * in, showing a "Loading..." label until the first setItem. The selector lists the main service in
 * bold and an italic external-search entry carrying the magnifier icon. Further services each get
 * their own remove icon, whose click source goes back to the caller. Whether the selector row is
 * shown is fixed at construction.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.TableTreePresenter;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.searchfield.DropdownListScr;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.searchfield.ListItem;

public class TableTreePanel extends Composite implements TableTreePresenter.View{


	/**
	 * Prefix added after the caller's baseId for every element id.
	 */
	private static final String GWT_BASE_ID="TableTreePanel-";

	public interface Resources extends ClientBundle{
		@Source("search_glots_16x16.png")
		ImageResource  searchGlots();
		@Source("delete_bn16.png")
		ImageResource  deleteTapService();
	}

	private final Resources resources;

	private DropdownListScr tapServerSelector;
	private DockLayoutPanel mainPanel;
	private HorizontalPanel tapSelectorPanel;
	private Image removeTapIcon;
	private Image searchGlotsIcon;
	/**
	 * Consulted by setItem on each call, so it decides whether the selector row appears every time
	 * the content changes.
	 */
	private boolean showTapServices;
	/**
	 * Kept because addTapServerSelectorItem builds ids long after construction.
	 */
	private String baseId;


	
	public TableTreePanel( String baseId, boolean showTapServices ) {
		super();
		
		resources = GWT.create(Resources.class);
		this.showTapServices = showTapServices;
		this.baseId = baseId;
		initView(baseId);

	}

	private void initView(String baseId) {

		searchGlotsIcon = new Image(resources.searchGlots());
		searchGlotsIcon.getElement().setId(baseId+GWT_BASE_ID+ "Image-searchGlots");
		searchGlotsIcon.getElement().getStyle().setPadding(5, Style.Unit.PX);

		removeTapIcon = new Image(resources.deleteTapService());
		removeTapIcon.getElement().setId(baseId+GWT_BASE_ID+ "Image-removeTapService");


		mainPanel = new DockLayoutPanel(Style.Unit.PX);

		tapServerSelector = new DropdownListScr(baseId+GWT_BASE_ID, "211px", 200, 200);

		tapSelectorPanel = new HorizontalPanel();
		tapSelectorPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		tapSelectorPanel.getElement().getStyle().setPadding(5, Style.Unit.PX);
		
		tapSelectorPanel.setWidth("100%");
		tapSelectorPanel.setSpacing(4);
		tapSelectorPanel.add( tapServerSelector );

		HorizontalPanel hp = new HorizontalPanel();
		hp.add(new Label("Loading..."));
		// setItem runs before initWidget to place the placeholder, so the panel is never shown
		// empty.
		setItem(hp);

		initWidget(mainPanel);

	}
	@Override
	public void setItem(Widget w) {
		mainPanel.clear();
		if (showTapServices ) {
			mainPanel.addNorth(tapSelectorPanel, 40);
		}
		mainPanel.add(w);
	}
	
	@Override
	public DropdownListScr getTapServerSelector() {
		return tapServerSelector;
	}

	@Override
	public HasClickHandlers getExtTapSearchButton() {
		return searchGlotsIcon;
	}
	@Override
	public void addTapServerSelectorMain(String appid, String tapServer) {
		ListItem mainItem = new ListItem(appid,tapServer);
		mainItem.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
		getTapServerSelector().addItem( mainItem, null,null);

	}
	@Override
	public void addTapServerSelectorSearch() {
		// Uses the literal "<SEARCH>" where the other entries hold a server string.
		ListItem extTapItem = new ListItem("External TAP search","<SEARCH>");
		extTapItem.getElement().getStyle().setFontStyle(Style.FontStyle.ITALIC);
		// searchGlotsIcon is the same image returned by getExtTapSearchButton, so handlers
		// attached there fire when it is clicked in the list.
		getTapServerSelector().addItem( extTapItem, null, searchGlotsIcon );
	}
	@Override
	public HasClickHandlers addTapServerSelectorItem( String name, String tapServer ) {
		
		// The server string is made valid for a GWT id, so each remove icon's id is tied to its
		// server; adding the same server twice gives two icons with one id.
		String id = TapUtils.getTapServiceNameValidForGwtId( tapServer );
		Image removeTapIconItem = new Image(resources.deleteTapService());
		removeTapIconItem.getElement().setId(baseId+GWT_BASE_ID+ "-removeTapIconItem-" + id );

		ListItem item = new ListItem(name,tapServer);
		getTapServerSelector().addItem( item, null, removeTapIconItem, null, null, null, null, null, HasHorizontalAlignment.ALIGN_CENTER );
		
		// Returns this entry's own remove icon so the caller can attach a click handler for this
		// entry alone.
		return removeTapIconItem;
	}



}
