/*
 * GWT composite that draws one tree row: an icon panel showing the table-type icon, an optional
 * checkbox, a label (a HelpLabel when details are shown) and an optional error icon. The widget
 * must be linked through setLink to the GWT TreeItem that wraps it. Its parent's add or replace
 * does this, and child management (add, replace, getChild, setState, getItemCount) then delegates
 * to that TreeItem. The stored index records the widget's slot among its siblings so that replace
 * can put a successor in the same place. Selecting highlights the label and reports the widget to
 * the owning TreeWidget, which keeps a single selected item.
 */
package esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tree.client.error.TreeItemTableError;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.searchfield.HelpLabel;

public class DefaultTreeItemWidget extends Composite implements TreeItemWidget {

	public interface Resources extends ClientBundle {
		@Source("error16.png")
		ImageResource errorIcon();

		@Source("table-icon.png")
		ImageResource normalTableIcon();

		@Source("sphere_16x16d.png")
		ImageResource coordsTableIcon();

		@Source("xmatch-table-icon-2.png")
		ImageResource xmatchTableIcon();

		@Source("table-icon_shared.png")
		ImageResource normalSharedTableIcon();

		@Source("sphere_16x16d_shared.png")
		ImageResource coordsSharedTableIcon();

		@Source("xmatch-table-icon-2_shared.png")
		ImageResource xmatchSharedTableIcon();

	}

	private final Resources resources = GWT.create(Resources.class);

	private Label text;
	private CheckBox selected;
	/**
	 * Non-null means an error warning is registered, and a click on the error icon then displays
	 * it.
	 */
	private TreeItemTableError tableError;

	private Image errorIcon;
	private Image normalTableIcon;
	private Image coordsTableIcon;
	private Image xmatchTableIcon;
	private Image normalSharedTableIcon;
	private Image coordsSharedTableIcon;
	private Image xmatchSharedTableIcon;

	private HorizontalPanel iconPanel;

	private TreeWidget tree;
	private TreeItem treeItem;

	/**
	 * Shared with the caller; setItemWidgetIcon writes the new icon type back into it.
	 */
	private TreeItemArgs itemArgs;
	/**
	 * Slot among siblings, assigned by the parent's add or replace.
	 */
	private int index;

	public DefaultTreeItemWidget(final String baseId, final TreeWidget tree,
			final TreeItemArgs itemArgs) {
		this.tree = tree;
		this.itemArgs = itemArgs;
		initView(baseId);
	}

	/**
	 * The object must be the TreeItem wrapping this widget; until it is set, methods that
	 * dereference treeItem throw NullPointerException.
	 */
	public void setLink(final Object o) {
		treeItem = (TreeItem) o;
	}

	public Object getLink() {
		return treeItem;
	}

	private void initView(final String baseId) {
		final HorizontalPanel panel = new HorizontalPanel();

		errorIcon = new Image(resources.errorIcon());
		errorIcon.getElement().setId(
				baseId + "DefaultTreeItemWidget-Image-errorIcon");
		// Hidden until enableErrorWarning(true), and only present in the row when
		// isNeededErrorIcon is true.
		errorIcon.setVisible(false);
		errorIcon.addClickHandler(new ClickHandler() {
			public void onClick(final ClickEvent event) {
				// Clicks do nothing unless an error was registered through enableErrorWarning.
				if (hasErrorWarning()) {
					getErrorWarning().displayError();
				}
			}
		});

		normalTableIcon = new Image(resources.normalTableIcon());
		normalTableIcon.getElement().setId(
				baseId + "DefaultTreeItemWidget-Image-normalTableIcon");
		normalTableIcon.setTitle("Normal table");
		// Type icons keep the default arrow cursor and get a 4px right margin to separate them
		// from the next cell.
		normalTableIcon.getElement().getStyle().setCursor(Style.Cursor.DEFAULT);
		normalTableIcon.getElement().getStyle().setMarginRight(4, Style.Unit.PX);

		coordsTableIcon = new Image(resources.coordsTableIcon());
		coordsTableIcon.getElement().setId(
				baseId + "DefaultTreeItemWidget-Image-coordsTableIcon");
		coordsTableIcon.setTitle("Positional indexed table");
		coordsTableIcon.getElement().getStyle().setCursor(Style.Cursor.DEFAULT);
		coordsTableIcon.getElement().getStyle().setMarginRight(4, Style.Unit.PX);

		xmatchTableIcon = new Image(resources.xmatchTableIcon());
		xmatchTableIcon.getElement().setId(
				baseId + "DefaultTreeItemWidget-Image-xmatchTableIcon");
		xmatchTableIcon.setTitle("Cross-match table");
		xmatchTableIcon.getElement().getStyle().setCursor(Style.Cursor.DEFAULT);
		xmatchTableIcon.getElement().getStyle().setMarginRight(4, Style.Unit.PX);

		normalSharedTableIcon = new Image(resources.normalSharedTableIcon());
		normalSharedTableIcon.getElement().setId(
				baseId + "DefaultTreeItemWidget-Image-normalSharedTableIcon");
		normalSharedTableIcon.setTitle("Normal table (shared)");
		normalSharedTableIcon.getElement().getStyle().setCursor(Style.Cursor.DEFAULT);
		normalSharedTableIcon.getElement().getStyle().setMarginRight(4, Style.Unit.PX);

		coordsSharedTableIcon = new Image(resources.coordsSharedTableIcon());
		coordsSharedTableIcon.getElement().setId(
				baseId + "DefaultTreeItemWidget-Image-coordsSharedTableIcon");
		coordsSharedTableIcon.setTitle("Positional indexed table (shared)");
		coordsSharedTableIcon.getElement().getStyle().setCursor(Style.Cursor.DEFAULT);
		coordsSharedTableIcon.getElement().getStyle().setMarginRight(4,
				Style.Unit.PX);

		xmatchSharedTableIcon = new Image(resources.xmatchSharedTableIcon());
		xmatchSharedTableIcon.getElement().setId(
				baseId + "DefaultTreeItemWidget-Image-xmatchSharedTableIcon");
		xmatchSharedTableIcon.setTitle("Cross-match table (shared)");
		xmatchSharedTableIcon.getElement().getStyle().setCursor(Style.Cursor.DEFAULT);
		xmatchSharedTableIcon.getElement().getStyle().setMarginRight(4,
				Style.Unit.PX);

		selected = new CheckBox();
		selected.getElement().setId(
				baseId + "DefaultTreeItemWidget-CheckBox-selected");
		// Starts unchecked, and is added to the row only when isShowSelected is true.
		selected.setValue(false);

		final TreeItemDetails details = itemArgs.getDetails();

		// HelpLabel receives the whole itemArgs, while a plain Label receives only the title.
		if (itemArgs.isShowDetails()) {
			text = new HelpLabel(baseId, itemArgs);
		} else {
			text = new Label(itemArgs.getTitle());
		}
		text.getElement().setId(
				baseId + "DefaultTreeItemWidget-Label-text");
		
		// Null for details that are neither primary nor indexed, otherwise a tooltip and a CSS
		// class. For example, a primary indexed column gets "Primary & Indexed column" with the
		// bold-primary class. Details must be non-null here because getTitle calls methods on
		// them.
		final String[] titleAndCss = TreeUtils.getTitle(details);
		if (titleAndCss != null) {
			text.setTitle(titleAndCss[0]);
			text.addStyleName(titleAndCss[1]);
		}

		// The icon panel is created once and refilled in place by setIconPanel, so a later icon
		// change needs no rebuild of the row.
		iconPanel = new HorizontalPanel();
		iconPanel.getElement().setId(
				baseId + "DefaultTreeItemWidget-HorizontalPanel-iconPanel");
		setIconPanel();

		// Cell order in the row is icon panel, checkbox, label, error icon, each centred
		// vertically.
		panel.add(iconPanel);
		panel.setCellVerticalAlignment(iconPanel,
				HasVerticalAlignment.ALIGN_MIDDLE);

		if (itemArgs.isShowSelected()) {
			panel.add(selected);
			panel.setCellVerticalAlignment(selected,
					HasVerticalAlignment.ALIGN_MIDDLE);
		}

		panel.add(text);
		panel.setCellVerticalAlignment(text,
				HasVerticalAlignment.ALIGN_MIDDLE);

		if (itemArgs.isNeededErrorIcon()) {
			panel.add(errorIcon);
			panel.setCellVerticalAlignment(errorIcon,
					HasVerticalAlignment.ALIGN_MIDDLE);
		}

		// The composite becomes usable only after initWidget has been given the root panel.
		this.initWidget(panel);
	}

	/**
	 * Shows in the icon panel the icon matching the item's widget icon type.
	 */
	private void setIconPanel() {
		final WidgetIconType widgetIconType = itemArgs.getWidgetIconType();

		// Clearing first leaves at most one icon shown; a null type, or a value no case handles,
		// leaves the panel empty.
		iconPanel.clear();

		if (widgetIconType != null) {
			switch (widgetIconType) {
			case RaDec:
				iconPanel.add(coordsTableIcon);
				iconPanel.setCellVerticalAlignment(coordsTableIcon,
						HasVerticalAlignment.ALIGN_MIDDLE);
				break;
			case Normal:
				iconPanel.add(normalTableIcon);
				iconPanel.setCellVerticalAlignment(normalTableIcon,
						HasVerticalAlignment.ALIGN_MIDDLE);
				break;
			case Xmatch:
				iconPanel.add(xmatchTableIcon);
				iconPanel.setCellVerticalAlignment(xmatchTableIcon,
						HasVerticalAlignment.ALIGN_MIDDLE);
				break;
			case RaDecShared:
				iconPanel.add(coordsSharedTableIcon);
				iconPanel.setCellVerticalAlignment(coordsSharedTableIcon,
						HasVerticalAlignment.ALIGN_MIDDLE);
				break;
			case NormalShared:
				iconPanel.add(normalSharedTableIcon);
				iconPanel.setCellVerticalAlignment(normalSharedTableIcon,
						HasVerticalAlignment.ALIGN_MIDDLE);
				break;
			case XmatchShared:
				iconPanel.add(xmatchSharedTableIcon);
				iconPanel.setCellVerticalAlignment(xmatchSharedTableIcon,
						HasVerticalAlignment.ALIGN_MIDDLE);
				break;
			default:
				break;
			}
		}
	}

	public String getTitle() {
		return itemArgs.getTitle();
	}

	public String getName() {
		// Fails if the args were built with null details.
		return itemArgs.getDetails().getTreeItemDetailsName();
	}

	public boolean isSelected() {
		return selected.getValue();
	}

	/**
	 * The error is stored whatever the flag is, so hasErrorWarning follows the error argument; the
	 * flag only switches the label colour and the icon's visibility.
	 */
	public void enableErrorWarning(final boolean enable,
			final TreeItemTableError tableError) {
		this.tableError = tableError;
		if (enable) {
			text.getElement().getStyle().setColor("red");
			errorIcon.setVisible(true);
		} else {
			text.getElement().getStyle().setColor("black");
			errorIcon.setVisible(false);
		}
	}

	public boolean hasErrorWarning() {
		return tableError != null;
	}

	public TreeItemTableError getErrorWarning() {
		return tableError;
	}

	public void add(final TreeItemWidget item) {
		// The index is the child count before the append, which is the slot the item lands in; a
		// third child, for example, gets 2. The item must also be a Widget for the cast.
		item.setIndex(treeItem.getChildCount());
		final TreeItem ti = treeItem.addItem((Widget) item);
		item.setLink(ti);
	}

	public void replace(final TreeItemWidget current, final TreeItemWidget replacement) {
		// The current child is removed and the replacement is inserted at the old index, so the
		// other siblings keep their positions. Only a DefaultTreeItemWidget is accepted as the
		// replacement.
		final int index = current.getIndex();
		final TreeItem tiCurrent = (TreeItem) current.getLink();
		treeItem.removeItem(tiCurrent);
		final TreeItem ti = treeItem.insertItem(index,
				(DefaultTreeItemWidget) replacement);
		replacement.setLink(ti);
		replacement.setIndex(index);
	}
	
	protected TreeItem getTreeItem() {
		return this.treeItem;
	}

	public void setState(final boolean state) {
		treeItem.setState(state);
	}

	public void addStyleName(final String styleName) {
		treeItem.addStyleName(styleName);
	}

	public TreeItemArgs getItemArgs() {
		return itemArgs;
	}

	/**
	 * True highlights the label and tells the tree, which may clear the previous selection; the
	 * checkbox is not changed. False unchecks the checkbox and resets the background, without
	 * telling the tree.
	 */
	public void setSelected(final boolean selected) {
		if (selected) {
			text.getElement().getStyle().setBackgroundColor("#81BEF7");
			tree.setSelected(this);
		} else {
			this.selected.setValue(false);
			text.getElement().getStyle().setBackgroundColor("white");
		}
	}

	public int getItemCount() {
		return treeItem.getChildCount();
	}
	
	public TreeItemWidget getChild(int index) {
		return (TreeItemWidget) treeItem.getChild(index).getWidget();
	}

	/**
	 * Writes the type into the shared args first, because setIconPanel reads it from there.
	 */
	public void setItemWidgetIcon(final WidgetIconType widgetIconType) {
		itemArgs.setWidgetIconType(widgetIconType);

		setIconPanel();
	}

	@Override
	public String toString() {
		// Needs the link set, since it reads the TreeItem's child count.
		return "Name: " + this.getName() + "  Num children: " +  treeItem.getChildCount();
	}

	public void removeChildren() {
		// Removes every child TreeItem; the removed widgets keep their stored indices and links.
		treeItem.removeItems();
	}

	public TreeItemWidget getParentWidget() {
		// Returns null while the item has no link, and for a top-level item (no parent item).
		if (treeItem == null || treeItem.getParentItem() == null) return null;
		return (TreeItemWidget)treeItem.getParentItem().getWidget();
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}

}
