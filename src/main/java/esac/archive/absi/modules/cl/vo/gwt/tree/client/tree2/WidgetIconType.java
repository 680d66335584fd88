package esac.archive.absi.modules.cl.vo.gwt.tree.client.tree2;

/**
 * Kind of table icon shown by a tree item: normal, positional (RA/Dec) or cross-match table, each
 * either own or shared.
 */
public enum WidgetIconType {
	Normal,
	RaDec,
	Xmatch,
	NormalShared,
	RaDecShared,
	XmatchShared
}
