package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

/**
 * What the ADQL search view hands out for the cross-match dialog. The object is also a
 * CrossMatchPresenter.View, which AdqlSearchPresenter casts it to.
 */
public interface DialogCrossMatchFunctions {

}
