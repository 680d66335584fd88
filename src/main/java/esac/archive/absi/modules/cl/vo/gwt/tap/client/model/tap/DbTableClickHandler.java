/*
 * On each click, hides the item returned by getItemToHide when there is one, and only then runs
 * the subclass action.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.DynamicClickHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.search.ItemToHide;

/**
 * Handles clicks on a tree item.
 * 
 *
 */
public abstract class DbTableClickHandler extends DynamicClickHandler implements ClickHandler {

  public void onClick(ClickEvent e) {

    ItemToHide itemToHide = this.getItemToHide();
    if (itemToHide != null) {
      itemToHide.hideItem();
    }
    execute();

  }

  /**
   * Supplied by subclasses; it runs on every click, whether or not an item was hidden.
   */
  public abstract void execute();

}
