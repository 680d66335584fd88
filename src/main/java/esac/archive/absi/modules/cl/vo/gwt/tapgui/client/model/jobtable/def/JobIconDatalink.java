/*
 * Handles the icon for searching a job's datalink data, in two variants. The constructor flag
 * picks either the external-TAP image with the id "DATALINK_EXTTAP", or the plain image with
 * "DATALINK". The handler never asks to be skipped itself and delegates enabling to JobIconUtils.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.def;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconUtils;

public class JobIconDatalink implements JobIconHandler {

	private static final String ID = "DATALINK";

	public interface Resources extends ClientBundle {

		@ClientBundle.Source("datalink_20x20.png")
		ImageResource infoIcon();

		@ClientBundle.Source("exttap_datalink_20x20.png")
		ImageResource extTapInfoIcon();
		
	}

	private final Resources resources = GWT.create(Resources.class);

	private ImageResource icon;
	private String id;

	public JobIconDatalink(boolean extTap) {
		if (extTap) {
			this.icon = this.resources.extTapInfoIcon();
			// The id must end in "EXTTAP" because DefaultJobTableActionsHandler matches icons to
			// row types by that ending.
			this.id = ID + "_EXTTAP";
		} else {
			this.icon = this.resources.infoIcon();
			this.id = ID;
		}
	}

	@Override
	public String getid() {
		return this.id;
	}

	@Override
	public ImageResource getIcon() {
		return this.icon;
	}

	@Override
	public boolean shouldSkipIcon(String inputIconId) {
		// Only visibility and the suffix rule in DefaultJobTableActionsHandler can hide this icon.
		return false;
	}

	@Override
	public boolean shouldEnableIcon(String type) {
		return JobIconUtils.shouldEnableIconGeneric(type);
	}

	@Override
	public String getTitle(boolean enabled) {
		return "Search associated data in Datalink";
	}

	@Override
	public void execute(TapJob job) {
		// Both variants run the same job function.
		job.getJobFunctions().jobItemDatalink(job);
	}

}
