package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons;

import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;

/**
 * Interface defining handlers for job icons.
 */
public interface JobIconHandler {
	String EXT_TAP = "EXTTAP";
	
	/**
	 * Modes are matched by exact, case-sensitive equals in JobIconUtils. There, only the OK
	 * variants and EI_EXTTAP enable icons, so changing a value changes which icons are enabled.
	 */
	String ENABLE_ICONS_FAILED_WITH_RESULTS 	= "EI_FAILED_WITH_RESULTS";
	String ENABLE_ICONS_DEFAULT 				= "EI_DEF";
	String ENABLE_ICONS_OK_GENERIC 				= "EI_OK_GENERIC";
	
	String ENABLE_ICONS_OK_USER 				= "EI_OK_USER";
	String ENABLE_ICONS_XMATCH 					= "EI_OK_XMATCH";
	
	String ENABLE_ICONS_ONLY_INFO 				= "EI_INFO_ONLY"; 

	/**
	 * Its value has no OK part, unlike the other enabling modes, but JobIconUtils still treats it
	 * as enabling.
	 */
	String ENABLE_ICONS_OK_EXTTAP_GENERIC 				= "EI_EXTTAP";
	String ENABLE_ICONS_OK_EXTTAP_USER 				= "EI_OK_EXTTAP";
	String ENABLE_ICONS_FAILED_WITH_RESULTS_EXTTAP = "EI_FAILED_WITH_RESULTS_EXTTAP";
	String ENABLE_ICONS_DEFAULT_EXTTAP 			= "EI_DEF_EXTTAP";
	public String getid();
	public ImageResource getIcon();
	
	/**
	 * Should this icon be skipped?
	 * @param inputIconId
	 * @return 
	 */
	public boolean shouldSkipIcon(final String inputIconId);
	/**
	 * Should this icon be enabled instead of disabled?
	 * @param condition
	 * @return
	 */
	public boolean shouldEnableIcon(String condition);
	/**
	 * Gets the title to show in a tooltip
	 * @param isDefined
	 * @return
	 */
	public String getTitle(boolean isDefined);
	/**
	 * Action to execute
	 * @param job
	 */
	public void execute(TapJob job);
}
