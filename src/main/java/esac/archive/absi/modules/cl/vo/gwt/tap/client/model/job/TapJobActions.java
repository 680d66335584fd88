/*
 * String constants naming job actions; as interface fields they need no instance, and the Datalink
 * text is the same as in TableActions.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job;

public interface TapJobActions {

  public static final String ACTION_SHOW_ADQL="Show ADQL";
  public static final String ACTION_DISPLAY_RESULTS="Display results";
  public static final String ACTION_SEND2SAMP="Send to SAMP";
  public static final String ACTION_UPLOAD_RESULTS="Upload results";
  public static final String ACTION_CANCEL="Cancel Job";
  public static final String ACTION_DATALINK="Datalink";
  
}
