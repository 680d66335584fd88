package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons;

/**
 * Maps a mode string to enabled or disabled. The constants are the receivers of equals, so a null
 * or unknown mode always gives false.
 */
public class JobIconUtils {
	/**
	 * Whether an icon should be enabled or not depending on the tap service mode and the allow generic queries mode
	 * @param mode
	 * @return
	 */
	public static boolean shouldEnableIconGeneric(final String mode) {
		if (JobIconHandler.ENABLE_ICONS_OK_USER.equals(mode)
				|| JobIconHandler.ENABLE_ICONS_OK_GENERIC.equals(mode)
				|| JobIconHandler.ENABLE_ICONS_OK_EXTTAP_GENERIC.equals(mode)
				|| JobIconHandler.ENABLE_ICONS_OK_EXTTAP_USER.equals(mode)) {
			return true;
		}
		return false;
	}
	/**
	 * Whether an icon should be enabled or not depending on the tap service mode and the allow generic queries mode
	 * @param mode
	 * @return
	 */
	public static boolean shouldEnableIconAuthenticated(final String mode) {
		// Only the two user modes pass here. The generic modes, including EI_EXTTAP, do not.
		if (JobIconHandler.ENABLE_ICONS_OK_USER.equals(mode) || JobIconHandler.ENABLE_ICONS_OK_EXTTAP_USER.equals(mode)) {
			return true;
		}
		return false;
	}
	/**
	 * Whether an icon should be enabled or not depending on the tap service mode and the allow generic queries mode
	 * @param mode
	 * @return
	 */
	public static boolean shouldEnableIconExtTap(final String mode) {
		if (JobIconHandler.ENABLE_ICONS_OK_EXTTAP_GENERIC.equals(mode)
				|| JobIconHandler.ENABLE_ICONS_OK_EXTTAP_USER.equals(mode)) {
			return true;
		}
		return false;
	}

}
