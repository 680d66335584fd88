package esac.archive.absi.modules.cl.vo.gwt.utils.client.query;

/**
 * The display form of one search filter; the search forms pass a list of these in SearchInfo.
 */
public class HumanReadableCondition {

}
