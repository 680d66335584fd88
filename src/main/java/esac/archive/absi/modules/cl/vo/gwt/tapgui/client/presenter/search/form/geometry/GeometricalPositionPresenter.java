/*
 * Declares, without behaviour, what a position-search panel must offer: the target name and
 * resolver choice, single and range coordinates as text boxes or strings, and the resolved-target
 * state. It extends the shared geometry contract, so the same view also gives radius, region and
 * field-of-view settings.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.form.geometry;

import com.google.gwt.user.client.ui.TextBox;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapConstants;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.TapGuiResolvedTarget;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.searchfield.DropdownList;

/**
 * Holder of the view contract of the position panel: a target name or coordinates.
 */
public class GeometricalPositionPresenter {

	public interface View extends GeometricalPresenter.View {
		DropdownList getNameResolverListBox();

		String getTargetName();

		TapConstants.TargetNameResolver getTargetNameResolver();

		TextBox getRA();

		TextBox getDec();

		TextBox getRARangeStart();

		TextBox getRARangeEnd();

		TextBox getDecRangeStart();

		TextBox getDecRangeEnd();

		String getLongitude();

		String getLatitude();

		String getLongitudeRangeStart();

		String getLongitudeRangeEnd();

		String getLatitudeRangeStart();

		String getLatitudeRangeEnd();

		/**
		 * TargetResolverPresenter calls this with the parsed target when the resolver answers, and
		 * calls clearResolvedTarget when it does not.
		 */
		void setResolvedTarget(TapGuiResolvedTarget resolvedTarget);

		TapGuiResolvedTarget getResolvedTarget();

		void clearResolvedTarget();

		void setResolvingGoingOn();

		boolean isResolvingTarget();

		TextBox getTargetNameTextBox();

		void hideResolvedTargetPanel();

		void setNumMatchesTargetGivenByProposer(int numMatches);
	}

	/**
	 * Private, so the class serves only to hold the nested interface.
	 */
	private GeometricalPositionPresenter() {
	}

}
