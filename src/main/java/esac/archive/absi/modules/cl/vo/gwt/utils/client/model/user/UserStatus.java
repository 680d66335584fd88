package esac.archive.absi.modules.cl.vo.gwt.utils.client.model.user;

/**
 * The current login state. A user is logged in when the details hold a user id.
 */
public class UserStatus {

	private static UserDetails userDetails = null;

	private UserStatus() {
		// empty
	}

	/**
	 * Set by the login code, from the server's user details; null means anonymous.
	 */
	public static void setUserDetails(UserDetails details) {
		userDetails = details;
	}

	public static UserDetails getUserDetails() {
		return userDetails;
	}

	public static String getUserId() {
		return userDetails == null ? null : userDetails.getId();
	}

	public static boolean isUserLogged() {
		return getUserId() != null;
	}
}
