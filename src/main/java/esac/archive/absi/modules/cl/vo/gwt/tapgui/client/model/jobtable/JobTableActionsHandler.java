/*
 * Contract that a job table uses for per-row action icons. getValue gives each job a row type. The
 * icon queries then decide, per icon id, whether that icon is enabled, skipped, titled and
 * visible. execute runs an icon's action.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable;

import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;

import java.util.Map;

public interface JobTableActionsHandler {

	public String getValue(TapJob tapJob);
	public Map<String, ImageResource> getIcons();
	public boolean shouldEnableIcon(String iconId, String type);
	public String getTitle(String iconId, boolean enabled);
	public boolean shouldSkipIcon(String iconId, String inputIconId);
	public void execute(int index, TapJob job, String iconId);
	
	public void setVisible(String iconId, boolean visible);
	public boolean isVisible(String iconId);
	
}
