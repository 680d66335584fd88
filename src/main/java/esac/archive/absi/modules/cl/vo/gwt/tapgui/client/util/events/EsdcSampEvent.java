/*
 * GWT event that carries a TreeMap payload and an optional action string to EsdcSampEventHandler
 * listeners. The bus calls dispatch, which hands the whole event to the handler's onEvent. The map
 * comes from the constructor and is read back as given, and action stays null until setAction is
 * called.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events;

import com.google.gwt.event.shared.GwtEvent;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.handlers.EsdcSampEventHandler;

import java.util.TreeMap;

public class EsdcSampEvent extends GwtEvent<EsdcSampEventHandler> {

    /**
     * Static key shared by every instance; handlers register under it, and getAssociatedType
     * returns it so the bus can route the event.
     */
    public static Type<EsdcSampEventHandler> TYPE = new Type<EsdcSampEventHandler>(); 

    private String action;
	/**
	 * The constructor always replaces this empty map, so getTreeMap returns whatever the caller
	 * passed, null included.
	 */
	private TreeMap treeMap = new TreeMap();
	

    public EsdcSampEvent(TreeMap treeMap) {
    	setTreeMap(treeMap);
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public Type<EsdcSampEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(EsdcSampEventHandler handler) {
        handler.onEvent(this);
    }

	public void setTreeMap(TreeMap treeMap) {
		this.treeMap = treeMap;
	}

	public TreeMap getTreeMap() {
		return treeMap;
	}


}
