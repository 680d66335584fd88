package esac.archive.absi.modules.cl.vo.gwt.uws.client.model.share;

/**
 * Access mode of one share entry. The constant names are the server's "shareMode" texts, so they
 * must not be renamed.
 */
public enum ShareMode {
	Read,
	Write
}
