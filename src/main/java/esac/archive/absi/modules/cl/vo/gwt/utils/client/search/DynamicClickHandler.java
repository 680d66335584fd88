package esac.archive.absi.modules.cl.vo.gwt.utils.client.search;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.EventBus;

/**
 * A click handler whose event bus and item to close are given when it is attached, not when it is
 * created.
 */
public abstract class DynamicClickHandler implements ClickHandler {

	private EventBus eventBus;
	private ItemToHide itemToHide;

	public EventBus getEventBus() {
		return eventBus;
	}

	public void setEventBus(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	public ItemToHide getItemToHide() {
		return itemToHide;
	}

	public void setItemToHide(ItemToHide itemToHide) {
		this.itemToHide = itemToHide;
	}
}
