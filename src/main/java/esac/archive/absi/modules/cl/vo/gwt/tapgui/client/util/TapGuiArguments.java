/*
 * Holds the settings and collaborators the TAP GUI is built from: identifier, context and server
 * strings, an event bus, handler objects, widgets, and the table and share data models. Each field
 * has a plain getter and setter that store and return the reference as given, with no copying,
 * validation or null checks. A caller fills only the fields it needs. Anything never set reads
 * back as null or false, except showTapServices, which starts true.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.Widget;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.share.ShareData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.parser.metadata.TapExternalLinkInfo;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.SearchRadiusValue;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TreeAction;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.datalink.DatalinkExtraConditionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.JobTableActionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.table.TableRestrictionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.tableselector.TableSelectorCreator;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.TargetErrorHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.message.MessagePanel;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableRowColumnDelegateHandler;

import java.util.List;
import java.util.Map;

public class TapGuiArguments
{
	/**
	 * Null until setBaseId is called. None of the String getters here substitute a default for an
	 * unset value.
	 */
	private String baseId;
	private String appid;

	private String tapContext;
	private String dataServerUrl;

	private String appVersion;
	private String appTitle;

	/**
	 * Stored as given, so every component that reads it through getEventBus shares this one
	 * instance. Events fired on it reach the handlers registered on that same bus.
	 */
	private EventBus eventBus;

	private TableSelectorCreator tableSelectorCreator;
	private TableRestrictionsHandler tableRestrictionsHandler;
	private Widget resultsExtraInfo;
	private JobTableActionsHandler jobTableActionsHandler;
	/**
	 * The caller's list is kept, not copied, so later changes to that list show through
	 * getTreeActions.
	 */
	private List<TreeAction> treeActions;

	private TapExternalLinkInfo tapExternalInfo;

	private String voSpaceFolder;

	private SearchRadiusValue searchRadiusDefaultValue;


	/**
	 * Keyed by String. The setter keeps the caller's map, so entries added or removed afterwards
	 * are visible to every reader.
	 */
	private Map<String, TableRowColumnDelegateHandler> queryResultsDelegatesMap;

	/**
	 * The array object itself is stored. Changing an element through any holder of it changes what
	 * getTabTitles returns.
	 */
	private String[] tabTitles;

	private MessagePanel messagePanel;

	private TargetErrorHandler targetErrorHandler;

	/**
	 * Starts true, so isShowTapServices returns true unless setShowTapServices(false) is called.
	 */
	private boolean showTapServices = true;

	private DatalinkExtraConditionsHandler datalinkExtraConditionsHandler;

	/**
	 * Unlike showTapServices, this starts false and stays false until the setter changes it.
	 */
	private boolean avoidContentEncoding;

	private TableData tableData;
	private ShareData shareData;


	/**
	 * @return the baseId
	 */
	public String getBaseId()
	{
		return baseId;
	}
	/**
	 * @param baseId
	 *            the baseId to set
	 */
	public void setBaseId(String baseId)
	{
		// Accepts null, which just clears the value.
		this.baseId = baseId;
	}
	/**
	 * @return the appid
	 */
	public String getAppid()
	{
		return appid;
	}
	/**
	 * @param appid
	 *            the appid to set
	 */
	public void setAppid(String appid)
	{
		this.appid = appid;
	}


	public String getTapContext()
	{
		return tapContext;
	}

	public void setTapContext(String tapContext)
	{
		this.tapContext = tapContext;
	}

	public String getDataServerUrl()
	{
		return dataServerUrl;
	}
	public void setDataServerUrl(String dataServerUrl)
	{
		this.dataServerUrl = dataServerUrl;
	}


	/**
	 * @return the appVersion
	 */
	public String getAppVersion()
	{
		return appVersion;
	}
	/**
	 * @param appVersion
	 *            the appVersion to set
	 */
	public void setAppVersion(String appVersion)
	{
		this.appVersion = appVersion;
	}
	/**
	 * @return the appTitle
	 */
	public String getAppTitle()
	{
		return appTitle;
	}
	/**
	 * @param appTitle
	 *            the appTitle to set
	 */
	public void setAppTitle(String appTitle)
	{
		this.appTitle = appTitle;
	}
	/**
	 * @return the eventBus
	 */
	public EventBus getEventBus()
	{
		return eventBus;
	}
	/**
	 * @param eventBus
	 *            the eventBus to set
	 */
	public void setEventBus(EventBus eventBus)
	{
		// A component that read the bus earlier keeps the old instance, because getEventBus hands
		// out the reference held at the time of the call.
		this.eventBus = eventBus;
	}

	/**
	 * @return the tableSelectorCreator
	 */
	public TableSelectorCreator getTableSelectorCreator()
	{
		return tableSelectorCreator;
	}

	/**
	 * @param tableSelectorCreator
	 *            the tableSelectorCreator to set
	 */
	public void setTableSelectorCreator(
			TableSelectorCreator tableSelectorCreator)
	{
		this.tableSelectorCreator = tableSelectorCreator;
	}

	/**
	 * @return the tableRestrictionsHandler
	 */
	public TableRestrictionsHandler getTableRestrictionsHandler()
	{
		return tableRestrictionsHandler;
	}

	/**
	 * @param tableRestrictionsHandler
	 *            the tableRestrictionsHandler to set
	 */
	public void setTableRestrictionsHandler(
			TableRestrictionsHandler tableRestrictionsHandler)
	{
		this.tableRestrictionsHandler = tableRestrictionsHandler;
	}

	/**
	 * @return the resultsExtraInfo
	 */
	public Widget getResultsExtraInfo()
	{
		return resultsExtraInfo;
	}

	/**
	 * @param resultsExtraInfo the resultsExtraInfo to set
	 */
	public void setResultsExtraInfo(Widget resultsExtraInfo)
	{
		this.resultsExtraInfo = resultsExtraInfo;
	}

	/**
	 * @return the jobTableActionsHandler
	 */
	public JobTableActionsHandler getJobTableActionsHandler()
	{
		return jobTableActionsHandler;
	}

	/**
	 * @param jobTableActionsHandler the jobTableActionsHandler to set
	 */
	public void setJobTableActionsHandler(
			JobTableActionsHandler jobTableActionsHandler)
	{
		this.jobTableActionsHandler = jobTableActionsHandler;
	}

	/**
	 * @return the treeActions
	 */
	public List<TreeAction> getTreeActions()
	{
		// Returns the stored list directly, so a caller that modifies it alters the shared
		// configuration.
		return treeActions;
	}

	/**
	 * @param treeActions the treeActions to set
	 */
	public void setTreeActions(List<TreeAction> treeActions)
	{
		// Stores the reference, with null allowed. Readers must cope with a null list if this was
		// never set.
		this.treeActions = treeActions;
	}

	/**
	 * @return the tapExternalInfo
	 */
	public TapExternalLinkInfo getTapExternalInfo()
	{
		return tapExternalInfo;
	}

	/**
	 * @param tapExternalInfo the tapExternalInfo to set
	 */
	public void setTapExternalInfo(TapExternalLinkInfo tapExternalInfo)
	{
		this.tapExternalInfo = tapExternalInfo;
	}

	/**
	 * @return the voSpaceFolder
	 */
	public String getVoSpaceFolder()
	{
		return voSpaceFolder;
	}

	/**
	 * @param voSpaceFolder the voSpaceFolder to set
	 */
	public void setVoSpaceFolder(String voSpaceFolder)
	{
		this.voSpaceFolder = voSpaceFolder;
	}

	/**
	 * @return the searchRadiusDefaultValue
	 */
	public SearchRadiusValue getSearchRadiusDefaultValue()
	{
		return searchRadiusDefaultValue;
	}

	/**
	 * @param searchRadiusDefaultValue the searchRadiusDefaultValue to set
	 */
	public void setSearchRadiusDefaultValue(
			SearchRadiusValue searchRadiusDefaultValue)
	{
		this.searchRadiusDefaultValue = searchRadiusDefaultValue;
	}


	public Map<String, TableRowColumnDelegateHandler> getQueryResultsDelegatesMap()
	{
		return queryResultsDelegatesMap;
	}

	public void setQueryResultsDelegatesMap(
			Map<String, TableRowColumnDelegateHandler> queryResultsDelegatesMap)
	{
		// No defensive copy is made, so the caller and every reader work on the same map.
		this.queryResultsDelegatesMap = queryResultsDelegatesMap;
	}



	public String[] getTabTitles()
	{
		// Returns the same array that was set, not a copy.
		return tabTitles;
	}
	public void setTabTitles(String[] tabTitles)
	{
		this.tabTitles = tabTitles;
	}

	/**
	 * @return the messagePanel
	 */
	public MessagePanel getMessagePanel()
	{
		return messagePanel;
	}

	/**
	 * @param messagePanel the messagePanel to set
	 */
	public void setMessagePanel(MessagePanel messagePanel)
	{
		this.messagePanel = messagePanel;
	}

	/**
	 * @return the targetErrorHandler
	 */
	public TargetErrorHandler getTargetErrorHandler()
	{
		return targetErrorHandler;
	}

	/**
	 * @param targetErrorHandler the targetErrorHandler to set
	 */
	public void setTargetErrorHandler(TargetErrorHandler targetErrorHandler)
	{
		this.targetErrorHandler = targetErrorHandler;
	}

	public boolean isAvoidContentEncoding()
	{
		return avoidContentEncoding;
	}


	public void setAvoidContentEncoding(boolean avoidContentEncoding)
	{
		// Changes only this flag. No other field depends on it within this class.
		this.avoidContentEncoding = avoidContentEncoding;
	}

	public TableData getTableData()
	{
		return tableData;
	}

	public void setTableData(TableData tableData)
	{
		// Same reference semantics as the other setters: every reader gets the caller's TableData
		// instance.
		this.tableData = tableData;
	}

	public ShareData getShareData()
	{
		return shareData;
	}

	public void setShareData(ShareData shareData)
	{
		// Stores the given ShareData as is, with null accepted.
		this.shareData = shareData;
	}

	/**
	 * @return the showTapServices
	 */
	public boolean isShowTapServices()
	{
		return showTapServices;
	}

	/**
	 * @param showTapServices the showTapServices to set
	 */
	public void setShowTapServices(boolean showTapServices)
	{
		// Passing false is the only way to make isShowTapServices return false.
		this.showTapServices = showTapServices;
	}

	public DatalinkExtraConditionsHandler getDatalinkExtraConditionsHandler()
	{
		return datalinkExtraConditionsHandler;
	}

	public void setDatalinkExtraConditionsHandler(DatalinkExtraConditionsHandler datalinkExtraConditionsHandler)
	{
		// Stored without checks. The getter returns null until this is called.
		this.datalinkExtraConditionsHandler = datalinkExtraConditionsHandler;
	}
}
