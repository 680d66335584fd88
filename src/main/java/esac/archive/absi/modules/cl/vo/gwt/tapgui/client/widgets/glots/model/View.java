/*
 * Lists what GlotsWidget needs from the dialog: five buttons to attach click handlers to, the
 * typed keywords and URL, the results list and its selection, and showing or hiding.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model;

import com.google.gwt.event.dom.client.HasClickHandlers;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.glots.model.results.GlotsResult;

import java.util.List;

/**
 * View of the external TAP search dialog, driven by GlotsWidget.
 */
public interface View {

	HasClickHandlers getSubmitButton();

	HasClickHandlers getCancelButton();

	HasClickHandlers getAcceptButton();

	HasClickHandlers getExtTapUrlButton();

	HasClickHandlers getClearSelectionButton();

	String getKeywords();

	void updateResults(List<GlotsResult> results);

	List<GlotsResult> getSelectedItems();

	String getExtTapUrl();

	void clearSelectedItems();

	void center();

	void hide();

}
