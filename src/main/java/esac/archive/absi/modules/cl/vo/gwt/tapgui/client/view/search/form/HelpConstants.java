package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form;

import com.google.gwt.i18n.client.Constants;

/**
 * Help texts of the geometry form labels, shown as HTML in the HelpLabel popups. Created with
 * GWT.create; the texts are in HelpConstants.properties beside this interface on the class path.
 */
public interface HelpConstants extends Constants {

    String targetName();

    String raCircle();

    String decCircle();

    String icrs();

    String lonCircle();

    String latCircle();

    String raBox();

    String decBox();

    String lonBox();

    String latBox();

    String radius();

    String targetListFileName();

    String coordinatesListFileName();

}
