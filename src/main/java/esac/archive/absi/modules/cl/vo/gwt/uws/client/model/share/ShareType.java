package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share;

/**
 * Kind of recipient of one share entry: a single user or a group. The constant names are the
 * server's "shareType" texts, so they must not be renamed.
 */
public enum ShareType {
	User,
	Group
}
