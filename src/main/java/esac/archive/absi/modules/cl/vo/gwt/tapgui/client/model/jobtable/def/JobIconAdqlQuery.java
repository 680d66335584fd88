/*
 * Handles the icon that shows a job's ADQL query. It has a single variant with the id "ADQL_QUERY"
 * and one bundled image. Its action delegates to the job's own functions.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.def;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconUtils;

public class JobIconAdqlQuery implements JobIconHandler {

	private static final String ID = "ADQL_QUERY";

	public interface Resources extends ClientBundle {

		@ClientBundle.Source("database-query20x20.png")
		ImageResource infoIcon();

	}

	/**
	 * Field initializers run before the constructor body, so the bundle already exists when
	 * infoIcon is read.
	 */
	private final Resources resources = GWT.create(Resources.class);

	private ImageResource icon;
	private String id;

	public JobIconAdqlQuery() {
		this.icon = this.resources.infoIcon();
		this.id = ID;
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
		// Show icon only for default, failed with results, OK and info-only rows
		if ("EI_DEF".equals(inputIconId) ||
				"EI_FAILED_WITH_RESULTS".equals(inputIconId) ||
				"EI_OK_GENERIC".equals(inputIconId) ||
				"EI_OK_USER".equals(inputIconId) ||
				"EI_INFO_ONLY".equals(inputIconId)) {
			// Rows typed "EI_OK_XMATCH", any external-TAP type, or the empty type skip this icon.
			return false;
		}
		return true;
	}

	@Override
	public boolean shouldEnableIcon(String type) {
		// Upload-only rows show the icon disabled. For other types it is enabled exactly when
		// JobIconUtils.shouldEnableIconExtTap(type) is false.
		if ("EI_INFO_ONLY".equals(type)) {
			return false;
		}
		return !JobIconUtils.shouldEnableIconExtTap(type);
	}

	@Override
	public String getTitle(boolean enabled) {
		return "Show ADQL query";
	}

	@Override
	public void execute(TapJob job) {
		// Needs a non-null job whose job functions are set.
		job.getJobFunctions().jobItemShowAdql(job);
	}

}
