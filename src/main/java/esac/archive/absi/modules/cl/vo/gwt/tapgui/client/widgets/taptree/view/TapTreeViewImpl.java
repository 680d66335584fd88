/*
 * Builds a panel with an optional toolbar of up to five icon buttons (upload, remove, cross-match,
 * edit, share) docked above a scrolling tree. initView creates the tree and all five buttons
 * first. It then asks getTreeActions which buttons go in the toolbar and wraps everything in a
 * DockLayoutPanel. The getters return the tree, and each button as HasClickHandlers, so another
 * class can attach the behaviour. enableActions switches all five buttons together, whether or not
 * they are shown.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.ScrollPanel;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TreeAction;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.taptree.model.TapTreeView;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.DefaultTreeWidget;
import esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2.TreeWidget;

import java.util.List;

public class TapTreeViewImpl extends Composite implements
TapTreeView {
	/**
	 * Suffix added to the caller's baseId for every element id built here. For example, baseId
	 * "main-" gives the tree the prefix "main-TableTreePanelWidget-".
	 */
	private static final String GWT_BASE_ID = 
			"TableTreePanelWidget-";
	
	private DefaultTreeWidget tableTree;
	/**
	 * All five buttons are created in initView even when they are left out of the toolbar, so the
	 * getters and enableActions never see null after construction.
	 */
	private PushButton uploadTableButton;
	private PushButton removeTableButton;
	private PushButton xmatchButton;
	private PushButton tableEditButton;
	private PushButton shareButton;
	
	/**
	 * GWT.create returns a generated implementation of the Resources bundle declared at the end of
	 * this class.
	 */
	private final Resources resources = 
		GWT.create(Resources.class);

	/**
	 * Widget constructor
	 */
	public TapTreeViewImpl(String baseId, List<TreeAction> treeActions) {
		initView(baseId, treeActions);
	}
	
	/**
	 * Initialise widget view parameters and default values 
	 */
	private void initView(String baseId, List<TreeAction> treeActions) {
		
		tableTree = new DefaultTreeWidget(baseId + GWT_BASE_ID);
		
		Image addIcon = new Image(this.resources.addIcon());
		// Each icon and button gets an id built from baseId, so two instances with different
		// baseId values get distinct DOM ids.
		addIcon.getElement().setId(baseId + GWT_BASE_ID + "Image-addIcon");
		uploadTableButton = new PushButton(addIcon);
		uploadTableButton.getElement().setId(baseId + GWT_BASE_ID + "PushButton-uploadTableButton");
		uploadTableButton.setTitle("Upload user table");

		Image deleteIcon = new Image(this.resources.deleteIcon());
		deleteIcon.getElement().setId(baseId + GWT_BASE_ID + "Image-deleteIcon");
		removeTableButton = new PushButton(deleteIcon);
		removeTableButton.getElement().setId(baseId + GWT_BASE_ID + "PushButton-removeTableButton");
		removeTableButton.setTitle("Remove user table");

		Image xmatchIcon = new Image(this.resources.xmatchIcon());
		xmatchIcon.getElement().setId(baseId + GWT_BASE_ID + "Image-xmatchIcon");
		xmatchButton = new PushButton(xmatchIcon);
		xmatchButton.getElement().setId(baseId + GWT_BASE_ID + "PushButton-xmatchButton");
		xmatchButton.setTitle("Cross-match tables");

		Image tableEditIcon = new Image(this.resources.tableEditIcon());
		tableEditIcon.getElement().setId(baseId + GWT_BASE_ID + "Image-tableEditIcon");
		tableEditButton = new PushButton(tableEditIcon);
		tableEditButton.getElement().setId(baseId + GWT_BASE_ID + "PushButton-tableEditButton");
		tableEditButton.setTitle("Edit table");

		Image shareIcon = new Image(this.resources.shareIcon());
		shareIcon.getElement().setId(baseId + GWT_BASE_ID + "Image-shareIcon");
		shareButton = new PushButton(shareIcon);
		shareButton.getElement().setId(baseId + GWT_BASE_ID + "PushButton-shareButton");
		shareButton.setTitle("Share table");

		
		//buttons row
		DockLayoutPanel dockPanel = new DockLayoutPanel(Style.Unit.PX);
		
		// This call must come after the five buttons are built, because getTreeActions adds those
		// button fields to the panel.
		HorizontalPanel horPanel = getTreeActions(treeActions); 

		// An empty action list gives null, so no 50 px toolbar is docked and the tree takes the
		// whole panel.
		if (horPanel != null) {
			dockPanel.addNorth(horPanel, 50);
		}

		tableTree.setAnimationEnabled(true);
		ScrollPanel scrollTableTree = new ScrollPanel(tableTree.getTree());
		// On a DockLayoutPanel, add places the widget in the center, and the center widget must be
		// added after addNorth.
		dockPanel.add(scrollTableTree);
		
		
		// All composites must call initWidget() in their constructors.
		initWidget(dockPanel);
	}


	/**
	 * Picks the toolbar buttons: null means all five, and an empty list returns null for no
	 * toolbar. Otherwise each listed action adds its button. Buttons always appear in the fixed
	 * order upload, remove, cross-match, edit, share, whatever the list order. A repeated action
	 * adds its button only once, so [Share, Upload, Share] gives upload then share.
	 */
	private HorizontalPanel getTreeActions(
			List<TreeAction> treeActions) {
		if (treeActions != null && treeActions.size() < 1) {
			return null;
		}
		
		HorizontalPanel horPanel = new HorizontalPanel();
		
		horPanel.setSpacing(8);
		
		if (treeActions == null) {
			// null means all
			horPanel.add(uploadTableButton);
			horPanel.add(removeTableButton);
			horPanel.add(xmatchButton);
			horPanel.add(tableEditButton);
			horPanel.add(shareButton);
		} else {
			if (treeActions.contains(TreeAction.Upload)) {
				horPanel.add(uploadTableButton);
			}
			if (treeActions.contains(TreeAction.Remove)) {
				horPanel.add(removeTableButton);
			}
			if (treeActions.contains(TreeAction.Xmatch)) {
				horPanel.add(xmatchButton);
			}		
			if (treeActions.contains(TreeAction.Edit)) {
				horPanel.add(tableEditButton);
			}
			if (treeActions.contains(TreeAction.Share)) {
				horPanel.add(shareButton);
			}
		}
		return horPanel;
	}
	
	
	/**
	 * Validator. Returns true if all input values fulfill the requirements
	 */
	public boolean doValidate(){
		// No check is made here; validation always passes.
		return true;
	}

	@Override
	public TreeWidget getItemsTree() {
		return tableTree;
	}
	
	@Override
	public HasClickHandlers getUploadTableButton() {
		return uploadTableButton;
	}

	@Override
	public HasClickHandlers getRemoveTableButton() {
		return removeTableButton;
	}

	@Override
	public HasClickHandlers getXMatchButton() {
		return xmatchButton;
	}

	@Override
	public HasClickHandlers getTableEditButton() {
		return tableEditButton;
	}

	@Override
	public HasClickHandlers getShareTableButton() {
		return shareButton;
	}
	
	@Override
	public void setRemovalRunning(boolean running) {
		// Inverts the flag: every action is disabled while a removal runs and enabled again when
		// it ends.
		enableActions(!running);
	}
	
	@Override
	public void enableActions(boolean enable) {
		// Applies to all five buttons, including those not placed in the toolbar.
		uploadTableButton.setEnabled(enable);
		removeTableButton.setEnabled(enable);
		xmatchButton.setEnabled(enable);
		tableEditButton.setEnabled(enable);
		shareButton.setEnabled(enable);
	}
	
	public interface Resources extends ClientBundle {
		@Source("database-upload.png")
		ImageResource addIcon();
		@Source("database-remove.png")
		ImageResource deleteIcon();
		@Source("crossmatch.png")
		ImageResource xmatchIcon();
		@Source("table.png")
		ImageResource tableEditIcon();
		@Source("share_24x24.png")
		ImageResource shareIcon();
	}

}
