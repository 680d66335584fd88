package esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2;

import esac.archive.absi.modules.cl.vo.gwt.tree.client.error.TreeItemTableError;

/**
 * One node of a TreeWidget: table icon, optional checkbox, label and error icon. It is linked to
 * the GWT TreeItem that holds it with setLink; index is its position among its siblings.
 */
public interface TreeItemWidget {

	void setIndex(int index);

	int getIndex();

	void setLink(Object o);

	Object getLink();

	String getTitle();

	boolean isSelected();

	void setSelected(boolean selected);

	void enableErrorWarning(boolean enable, TreeItemTableError tableError);

	int getItemCount();

	TreeItemWidget getChild(int index);

	void add(TreeItemWidget item);

	void removeChildren();

	void setState(boolean state);

}
