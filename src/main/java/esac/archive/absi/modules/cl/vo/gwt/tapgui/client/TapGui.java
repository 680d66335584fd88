/*
 * Builds the client search screen from a TapGuiArguments bundle. The constructor keeps the event
 * bus and then calls initialize. That method chooses a table selector creator, takes both its
 * widget and its handler, and wraps the widget in a TapGuiSearchPanel. It then hands the panel,
 * the handler and the arguments to a TapGuiSearchPresenter. Callers read the panel and the bus
 * back through the getters.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.tableselector.TableSelectorCreator;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.tableselector.TableSelectorHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.TapGuiSearchPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiArguments;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.TapGuiSearchPanel;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.tableselector.DefaultTableSelectorCreator;

public class TapGui
{
	
	/*** CONSTANTS ***/
	
	private static final String GWT_BASE_ID = "TapGui-";
	
	
	/*** FIELDS ***/
	
    private EventBus eventBus;
	private TapGuiSearchPanel mainPanel;
	private TapGuiSearchPresenter mainPresenter;
	
	
	/*** CONSTRUCTOR ***/
	
	public TapGui(
    		TapGuiArguments args)
    {
		// Stored before initialize runs, so getEventBus returns the bus taken from the supplied
		// arguments.
		this.eventBus = args.getEventBus();
		
		this.initialize(args);
		
    }
	
	
	/*** PRIVATE METHODS ***/
	
    /**
     * Creates the table selector, the main search panel and its presenter.
     * 
     * @param args
     */
    private void initialize( TapGuiArguments args )
    {
        //Get the baseId
    	final String baseId = args.getBaseId();

		// Create the Table Selector Widget
		TableSelectorCreator tableSelectorCreator = args.getTableSelectorCreator();
		// A null creator in the arguments falls back to a default selector built with the same
		// baseId, so callers may leave it unset.
		if (tableSelectorCreator == null)
		{
			tableSelectorCreator = new DefaultTableSelectorCreator(baseId);
		}

		// The widget and the handler come from one creator, so the panel shows the same selector
		// that the presenter drives.
		final Widget tableSelectorPanel = tableSelectorCreator.getWidget();
		final TableSelectorHandler tableSelectorHandler = tableSelectorCreator.getTableSelector();
		
		// Create the MainPanel Widget
		this.mainPanel = new TapGuiSearchPanel(
					baseId + GWT_BASE_ID,
					args,
					tableSelectorPanel);
		// The id is built by plain concatenation with no separator after baseId. For example, a
		// baseId of "Main" gives "MainTapGui-AdminLayoutPanel-mainPanel".
		this.mainPanel.getElement().setId(
				baseId + GWT_BASE_ID +
					"AdminLayoutPanel-mainPanel");
				
		// Create the MainPanel presenter
		this.mainPresenter = new TapGuiSearchPresenter(
				baseId + GWT_BASE_ID,
				this.mainPanel,
				tableSelectorHandler,
				args);
		
    }
    
    
    
    /*** GENERIC METHODS ***/
    
    
	public TapGuiSearchPanel getPanel() {
        return this.mainPanel;
	}
	
	public EventBus getEventBus() {
		return this.eventBus;
	}
}
