package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry.file.EquatorialCoordinatesFileUploader;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.form.geometry.file.TargetListFileUploader;

/**
 * Holder of the view contract of the file panel: a list of target names or of coordinates.
 */
public class GeometricalFilePresenter {

	public interface View extends GeometricalPresenter.View {
		TargetListFileUploader getTargetListFileUploader();

		EquatorialCoordinatesFileUploader getEquatorialCoordinateListFileUploader();
	}

	private GeometricalFilePresenter() {
	}

}
