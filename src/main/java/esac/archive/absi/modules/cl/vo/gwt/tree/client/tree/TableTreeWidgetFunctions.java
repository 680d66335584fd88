package esac.archive.absi.modules.cl.vo.gwt.tree.client.tree;

/**
 * Functions of the first table tree widget; only its icon kinds are still used.
 */
public interface TableTreeWidgetFunctions {

	/**
	 * Kind of table icon: normal, positional (RA/Dec) or cross-match table, each either own or
	 * shared.
	 */
	enum WidgetIconType {
		Normal,
		RaDec,
		Xmatch,
		NormalShared,
		RaDecShared,
		XmatchShared
	}

}
