/*
 * Holds the Datalink action label, same text as TapJobActions.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap;

public interface TableActions {

  public static final String ACTION_DATALINK="Datalink";
  
}
