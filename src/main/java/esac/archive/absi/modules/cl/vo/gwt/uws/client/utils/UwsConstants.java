package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils;

/**
 * UWS protocol constants. The enum constant names are sent to the server as they are, so their
 * case must not change.
 */
public class UwsConstants {

	/**
	 * Job output formats. name() is the FORMAT value sent to the server and the value of a job's
	 * "format" parameter; the title is the label shown to the user.
	 */
	public enum OutputFormat {
		votable("VOTable"),
		votable_plain("VOTable (plain)"),
		csv("CSV"),
		fits("FITS"),
		json("JSON");

		private final String title;

		private OutputFormat(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * Values of the "action" parameter of tap/share.
	 */
	public enum ShareAction {
		GetGroups,
		GetSharedItems,
		GetUsers,
		CreateOrUpdateGroup,
		RemoveGroup,
		RemoveItem,
		CreateOrUpdateItem
	}

	private UwsConstants() {
		//empty
	}
}
