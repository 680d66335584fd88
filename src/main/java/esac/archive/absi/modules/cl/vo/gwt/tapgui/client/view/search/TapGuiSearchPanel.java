/*
 * Builds the search view as a TabLayoutPanel holding, in order, a basic form, an ADQL editor and a
 * results panel, configured from TapGuiArguments. The constructor fills defaults: a job page size
 * of 20, a job actions handler, and a TableSelectionPanel when none is given. initView then
 * creates the panels and gives each a DOM id prefixed with baseId plus "CataloguePanel-". The
 * presenter-facing methods switch tabs by selecting a panel and forcing layout, and the ADQL
 * variants refresh the editor after switching.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.SearchRadiusValue;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink.DatalinkExtraConditionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.JobTableActionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.def.DefaultJobTableActionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.TapGuiSearchPresenter;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.TapGuiArguments;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.AdqlSearchPanel;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.SearchFormPanel;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.TargetErrorHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.message.MessagePanel;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.tableselector.def.view.TableSelectionPanel;

public class TapGuiSearchPanel
		extends Composite
		implements
		  TapGuiSearchPresenter.View
{
	/**
	 * Appended to baseId to form the base id passed to the child panels and the prefix of every
	 * DOM id set here.
	 */
	private static final String GWT_BASE_ID          = "CataloguePanel-";
	
	/**
	 * Used by getDefaultTabTitle when tabTitles is null, too short, or holds null at a position.
	 */
	public static final String DEFAULT_TAB_TITLE_SIMPLE_FORM = "Basic";
	public static final String DEFAULT_TAB_TITLE_ADQL_FORM   = "Advanced (ADQL)";
	public static final String DEFAULT_TAB_TITLE_RESULTS     = "Results";
	
	/* Search form */
	private SearchFormPanel  searchFormPanel;

	/* Adql form */
	private AdqlSearchPanel  adqlSearchPanel;
	
	/* Search results */
	private TapGuiSearchResultsPanel  searchResultsPanel;
	
	/* Tabbed panel */
	private TabLayoutPanel   searchTabs;
	
	/**
	 * Taken from the arguments in the constructor and returned unchanged by getResultsExtraInfo.
	 */
	private Widget resultsExtraInfo;

	
	public TapGuiSearchPanel(
			final String                     baseId, 
			final TapGuiArguments            args, 
			Widget                           tableSelectionPanel)
	{
		// Fixed page size, passed only to the ADQL panel.
		int   jobPageSize =  20;
		
		// Retrieve the extra info for the results
		this.resultsExtraInfo = args.getResultsExtraInfo();
		
		// Determine if we enable or not the datalink icons
		boolean enableDatalinkIcon = false;
		String dataServerUrl = args.getDataServerUrl();
		// A blank or whitespace-only data server URL counts as absent, leaving the icons disabled.
		if (dataServerUrl != null && !dataServerUrl.trim().isEmpty()){
			enableDatalinkIcon = true;
		}

		// Job table actions
		JobTableActionsHandler jobTableActionsHandler = args.getJobTableActionsHandler();
		// A handler supplied in the arguments is used as is, so enableDatalinkIcon only affects
		// the default handler.
		if (jobTableActionsHandler == null) {			
			jobTableActionsHandler = new DefaultJobTableActionsHandler(enableDatalinkIcon);
		}

		// Table selection panel. By default use absi components
		if (tableSelectionPanel == null){
			// The default selector receives the raw baseId, not the "CataloguePanel-" prefixed
			// one.
			tableSelectionPanel = new TableSelectionPanel(baseId);
		}

		// Init the panel
		this.initView(baseId, jobPageSize, tableSelectionPanel, jobTableActionsHandler, args);
	}

	
	private void initView(
			final String 					baseId, 
			final int 						jobPageSize,
			final Widget                    tableSelectionPanel,
			final JobTableActionsHandler    jobTableActionsHandler,
			final TapGuiArguments           args)
	{				
		// Get the arguments to configure the view
		final String tapContext = args.getTapContext();
		final String appTitle = args.getAppTitle();
		final MessagePanel messagePanel  = args.getMessagePanel();
		final SearchRadiusValue searchRadiusDefaultValue = args.getSearchRadiusDefaultValue();
		final TargetErrorHandler targetErrorHandler = args.getTargetErrorHandler();
		final String [] tabTitles = args.getTabTitles();
				
		final String voSpaceFolder = args.getVoSpaceFolder();
		final boolean showTapService = args.isShowTapServices();
				
		final DatalinkExtraConditionsHandler datalinkExtraConditionsHandler = args.getDatalinkExtraConditionsHandler();
		
		// Form panel
		this.searchFormPanel = new SearchFormPanel(
				baseId+GWT_BASE_ID, 
				tapContext, 
				tableSelectionPanel, 
				searchRadiusDefaultValue, 
				messagePanel, 
				targetErrorHandler);
		// With baseId "x-" this id becomes "x-CataloguePanel-SearchFormPanel-searchFormPanel".
		this.searchFormPanel.getElement().setId(baseId + GWT_BASE_ID + "SearchFormPanel-searchFormPanel");
		
		// Form panel: ADQL
		this.adqlSearchPanel = new AdqlSearchPanel(
				baseId+GWT_BASE_ID, 
				tapContext, 
				jobPageSize, 
				appTitle, 
				jobTableActionsHandler, 
				voSpaceFolder, 
				showTapService, 
				datalinkExtraConditionsHandler);	
		this.adqlSearchPanel.getElement().setId(baseId + GWT_BASE_ID + "AdqlSearchPanel-adqlSearchPanel");

		// Results panel
		this.searchResultsPanel = new TapGuiSearchResultsPanel(
				baseId+GWT_BASE_ID);
		this.searchResultsPanel.getElement().setId(baseId + GWT_BASE_ID + "SearchResultsPanel-searchResultsPanel");
		

		
		/* Tabbed panel */
		searchTabs = new TabLayoutPanel(40, Style.Unit.PX);
		// The tab bar is 40 pixels high.
		searchTabs.getElement().setId(baseId + GWT_BASE_ID + "TabLayoutPanel-searchTabs");
		searchTabs.getElement().getStyle().setMarginRight(10, Style.Unit.PX);
		
		
		// Getting the tab titles
		String simpleFormTabTitle = getTabTitle(tabTitles, 0);
		String adqlFormTabTitle = getTabTitle(tabTitles, 1);
		String resultsTabTitle = getTabTitle(tabTitles, 2);
		
		
		searchTabs.getElement().getStyle().setBackgroundColor("#ffffff");
		
		// getTabWidget needs the panel to be added first, so each id is set right after its add
		// call; the add order fixes the tab positions.
		searchTabs.add(searchFormPanel, simpleFormTabTitle);
		searchTabs.getTabWidget(searchFormPanel).getElement().setId(baseId + GWT_BASE_ID + "TabLayoutPanel-searchFormPanel");
		
		searchTabs.add(adqlSearchPanel, adqlFormTabTitle);
		searchTabs.getTabWidget(adqlSearchPanel).getElement().setId(baseId + GWT_BASE_ID + "TabLayoutPanel-adqlSearchPanel");
		
		searchTabs.add(searchResultsPanel, resultsTabTitle);
		searchTabs.getTabWidget(searchResultsPanel).getElement().setId(baseId + GWT_BASE_ID + "TabLayoutPanel-searchResultsPanel");
		
		// Wraps the finished tab panel as this composite's widget, which must happen once and
		// after the tabs are built.
		initWidget(searchTabs);
	}

	/**
	 * Falls back per index. For example, with tabTitles {"Search"}, index 0 gives "Search" while
	 * index 1 is out of bounds and gives "Advanced (ADQL)". An empty string is kept, because only
	 * null triggers the default.
	 */
	private String getTabTitle(String[] tabTitles, int index) {
		
		// If not defined tab titles: Use default
		if (tabTitles == null){
			return getDefaultTabTitle(index);
		}
		
		// If index out of bounds: Use default
		if (index < 0 || index >= tabTitles.length){
			return getDefaultTabTitle(index);
		}
		
		// Valid value: Get index
		final String title = tabTitles[index];
		
		// Null value: Use defaults
		if (title == null){
			return getDefaultTabTitle(index);			
		}

		// Otherwise return value
		return title;
		
	}

	private String getDefaultTabTitle(final int index) {		
		switch(index){
		case 0: return DEFAULT_TAB_TITLE_SIMPLE_FORM;
		case 1: return DEFAULT_TAB_TITLE_ADQL_FORM;
		case 2: return DEFAULT_TAB_TITLE_RESULTS;		
		}		
		// Any index outside 0 to 2 gets an empty title.
		return "";
	}

	@Override
	public void doShowFormPanel() {
		this.doShowPanel(this.searchFormPanel);
	}


	@Override
	public void doShowAdqlSearchPanel() {
		this.doShowPanel(this.adqlSearchPanel);
		// The editor is refreshed only after its tab has been selected and laid out.
		this.adqlSearchPanel.refreshEditor();
	}
	
	@Override
	public void doShowAdqlSearchPanel(final String adqlQuery){
		this.doShowPanel(this.adqlSearchPanel);
		// The query is set before the refresh, so the refreshed editor holds the new text.
		this.adqlSearchPanel.setQuery(adqlQuery);
		this.adqlSearchPanel.refreshEditor();
	}
	
	@Override
	public void doShowResultsPanel() {
		this.doShowPanel(this.searchResultsPanel);
	}

	

	@Override
	public boolean doValidateSearchForm() {
		// Always reports the form as valid; no checks are made here.
		return true;
	}

	@Override
	public TapGuiSearchResultsPanel getSearchResults() {
		return this.searchResultsPanel;
	}


	@Override
	public AdqlSearchPanel getAdqlSearchPanel() {
		return adqlSearchPanel;
	}


	@Override
	public SearchFormPanel getSearchFormPanel() {
		return searchFormPanel;
	}

	@Override
	public HasClickHandlers getSearchSubmitButton() {
		// Delegates to the form panel, so the presenter listens to the basic form's search button.
		return searchFormPanel.getSearchButton();
	}

	@Override
	public TabLayoutPanel getTabs() {
		return searchTabs;
	}
	
	@Override
	public void refreshAdqlEditor(){
		this.adqlSearchPanel.refreshEditor();
	}

	private void doShowPanel(Widget w) {		
		// forceLayout applies the tab change immediately instead of waiting for the panel's
		// deferred layout.
		searchTabs.selectTab(w);
		searchTabs.forceLayout();
	}



	@Override
	public Widget getResultsExtraInfo() {
		return this.resultsExtraInfo;
	}
}
