/*
 * Shows a label whose tooltip is a short hint and which, when clicked, opens a popup with fuller
 * help. Every constructor ends in the Widget-taking initView. That method sets the tooltip, wraps
 * the help content in a scrolling auto-hiding popup, and wires the hover styling and the click
 * handler. The String overload wraps text as HTML, and the TreeInfo overload lays entries out in a
 * two-column table. Click handlers taken from TreeInfo entries receive this label as their
 * ItemToHide, so they can close the popup through hideItem.
 */
package esac.archive.absi.modules.cl.vo.gwt.tree.client.searchfield;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeItemArgs;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeItemDetails;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.DynamicClickHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.ItemToHide;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.TreeInfo;

import java.util.List;

public class HelpLabel  extends Label implements ItemToHide {
	public static final String DEFAULT_WIDTH = "300px";
	public static final String DEFAULT_HEIGHT = "200px";
	
	/**
	 * Set as the label title in initView, so every constructor assigns it before calling initView.
	 */
	String helpOnHover;
	
	/**
	 * Created once in initView and reused for every click; hideItem closes it.
	 */
	PopupPanel helpPopupPanel;
	
	ScrollPanel advancedHelpContainer;
	
	/**
	 * The label text and the tooltip both come from the details name. The details description
	 * becomes the help table, and the event bus is passed on to any clickable entries.
	 */
	public HelpLabel(String baseId, TreeItemArgs itemArgs) {
		super();
		TreeItemDetails details = itemArgs.getDetails();
		EventBus eventBus = itemArgs.getEventBus();
		this.setText( details.getTreeItemDetailsName());

		this.helpOnHover = details.getTreeItemDetailsName();
		initView(baseId, DEFAULT_WIDTH, DEFAULT_HEIGHT, details.getTreeItemDetailsDescription(), eventBus);
	}
	
	public HelpLabel(String baseId, String labelText, String helpOnHover, Widget w) {
		super(labelText);
		this.helpOnHover = helpOnHover;
		initView(baseId, DEFAULT_WIDTH, DEFAULT_HEIGHT, w);
	}
	
	public HelpLabel(String baseId, String labelText, String helpOnHover, String helpPopup) {
		super(labelText);
		this.helpOnHover = helpOnHover;
		initView(baseId, DEFAULT_WIDTH, DEFAULT_HEIGHT, helpPopup);
	}

	public HelpLabel(String baseId, String labelText, String helpPopup) {
		super(labelText);
		// The label text doubles as the tooltip.
		this.helpOnHover = labelText;
		initView(baseId, DEFAULT_WIDTH, DEFAULT_HEIGHT, helpPopup);
	}
	
	/**
	 * The only constructor that takes a popup size; the others use 300 by 200 px.
	 */
	public HelpLabel(String baseId, String labelText, String helpOnHover, String helpPopup, String popupWidth, String popupHeight) {
		super(labelText);
		this.helpOnHover = helpOnHover;
		initView(baseId, popupWidth, popupHeight, helpPopup);
	}
	
	private void initView(String baseId, String popupWidth, String popupHeight, String helpPopUp) {
		// The help string is parsed as HTML markup rather than shown as plain text.
		initView(baseId, popupWidth, popupHeight, new HTML(helpPopUp));
	}
	
	/**
	 * Builds one table row per TreeInfo. Column 0 holds the bold id followed by a colon, and stays
	 * empty when the id is null. Column 1 holds the message, shown as a link when the entry has a
	 * click handler. A null list gives an empty table, and every cell is aligned left and top.
	 */
	private void initView(String baseId, String popupWidth, String popupHeight, List<TreeInfo> info, EventBus eventBus) {
		FlexTable table = new FlexTable();
		table.getElement().setId( baseId + "HelpLabel-FlexTable-table" );
		table.setCellPadding( 2 );
		table.addStyleName("esdc-gwt-vo-FlexTable-Border");
		table.setWidth("100%");
		
		FlexTable.FlexCellFormatter cellFormatter = table.getFlexCellFormatter();
		int row   = 0;
		if (info != null) {
			for (TreeInfo ti : info) {
				String id = ti.getId();
				if (id != null) {
					table.setWidget(row, 0, new HTML("<b>" + ti.getId() + ":</b>"));
				}
				if (ti.hasClickHandler()) {
					Anchor anchor = new Anchor(ti.getMsg());
					DynamicClickHandler dch = ti.getClickHandler();
					// The handler gets the event bus and this label before it is attached, so a
					// click on the link can post events and close the popup through hideItem.
					dch.setEventBus(eventBus);
					dch.setItemToHide(this);
					anchor.addClickHandler(dch);
					table.setWidget(row, 1, anchor);
				} else {
					table.setWidget(row, 1, new HTML(ti.getMsg()));
				}
				
				cellFormatter.setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_LEFT);
				cellFormatter.setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
				cellFormatter.setHorizontalAlignment(row, 1, HasHorizontalAlignment.ALIGN_LEFT);
				cellFormatter.setVerticalAlignment(row, 1, HasVerticalAlignment.ALIGN_TOP);
				row++;
			}
		}
		initView(baseId, popupWidth, popupHeight, table);
	}
	
	
	/**
	 * Final step shared by all constructors; w becomes the scrollable popup content.
	 */
	private void initView(String baseId, String popupWidth, String popupHeight, Widget w) {
		this.addStyleName("esdc-gwt-vo-label-help");
		this.setTitle(helpOnHover);
		
		// Passing true makes the popup auto-hide, so a click outside it closes it.
		helpPopupPanel = new PopupPanel(true);
		helpPopupPanel.getElement().setId( baseId + "HelpLabel-PopupPanel-helpPopupPanel" );
		advancedHelpContainer  = new ScrollPanel();
		advancedHelpContainer.setWidget(w);
		helpPopupPanel.setWidget(advancedHelpContainer);
		
		// Width and height are CSS size strings, such as the defaults 300px and 200px.
		helpPopupPanel.setSize(popupWidth, popupHeight);
		helpPopupPanel.addStyleName("esdc-gwt-vo-advanced-help");		
		// A z-index of 100 keeps the popup above page content that has a lower stacking order.
		helpPopupPanel.getElement().getStyle().setZIndex(100);
		
		
		this.addMouseOverHandler(new MouseOverHandler() {
			@Override
			public void onMouseOver(MouseOverEvent event) {
				// The hover style is removed again on mouse out, so it shows only while the
				// pointer is over the label.
				HelpLabel.this.addStyleName("esdc-gwt-vo-label-help-hover");
			}
		});
		
		
		this.addMouseOutHandler(new MouseOutHandler() {
			@Override
			public void onMouseOut(MouseOutEvent event) {
				HelpLabel.this.removeStyleName("esdc-gwt-vo-label-help-hover");
			}
		});
			
		this.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				doShow(event);
			}
		});
	}
	

	/**
	 * The popup goes 50 px below the click. If less than 10 px would remain below it when placed
	 * there, it goes 20 px above instead. For example, with a client height of 800, a popup
	 * height of 200 and a click at y 650, restBottom is -100, so top is 650-20-200=430. The
	 * horizontal placement follows the same rule, flipping to the left of the click.
	 */
	private void doShow(final ClickEvent event) {
		// setPopupPositionAndShow measures the popup before the callback runs and passes in its
		// real width and height, which the flip tests below rely on.
		helpPopupPanel.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
            public void setPosition(int offsetWidth, int offsetHeight){
            	
            	int bottom = Window.getClientHeight();
                int side = Window.getClientWidth();
                // Space left to the window's right edge if the popup starts at the click x. Unlike
                // restBottom, it has no 50 px offset, because the popup is not shifted right.
                int restRight = side - (offsetWidth + event.getClientX());
                int restBottom = bottom - (offsetHeight + event.getClientY() + 50);
                
                int leftPopupPosition = event.getClientX();
                int topPopupPosition = event.getClientY();
                
                if (restBottom < 10) {
                	topPopupPosition = event.getClientY() - 20 - offsetHeight;
                } else {
                	topPopupPosition = event.getClientY() + 50;
                }
                
                // For example, with a client width of 1000, a popup width of 300 and a click at x
                // 800, restRight is -100, so left is 800-20-300=480.
                if (restRight < 10) {
                	leftPopupPosition = event.getClientX() - 20 - offsetWidth;
                } else {
                	leftPopupPosition = event.getClientX();
                }
                
				helpPopupPanel.setPopupPosition(leftPopupPosition, topPopupPosition );
                helpPopupPanel.show();
            }
		});
	}
	
	
	@Override
	public void hideItem() {
		helpPopupPanel.hide();
	}
}
