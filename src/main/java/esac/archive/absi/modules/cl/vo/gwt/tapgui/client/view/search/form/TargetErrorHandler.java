/*
 * Callback the search form consults for extra messages on target errors.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form;

public  interface TargetErrorHandler  {
   boolean hasTargetErrorExtraMsg(String targetName);
   void processTargetErrorExtraMsg(String targetName);
}
