package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql;

/**
 * What the ADQL search view hands out for the edit-user-table dialog. The object is also an
 * EditUserTablePresenter.View, which AdqlSearchPresenter casts it to.
 */
public interface DialogEditUserTableFunctions {

}
