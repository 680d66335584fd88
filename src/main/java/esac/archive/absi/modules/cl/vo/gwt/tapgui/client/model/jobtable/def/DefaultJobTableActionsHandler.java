/*
 * Classifies each TapJob into a row type string such as "EI_OK_USER" or "EI_DEF_EXTTAP". It
 * delegates per-icon decisions to a fixed set of JobIconHandler objects keyed by their ids. The
 * constructor builds the handlers in a set order, copies them into an ordered id-to-image map and
 * marks every id visible. The enable, title, skip and execute calls look up the handler by id and
 * return a neutral answer for an unknown id. The skip check also hides any icon whose external-TAP
 * suffix does not match the row type.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.def;

import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.JobTableActionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.icons.JobIconHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobParameter;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultJobTableActionsHandler implements JobTableActionsHandler {

	/**
	 * When true, failed jobs that hold results get their own row types instead of the default
	 * ones.
	 */
	private boolean enableUploadForFailedJobs;

	/**
	 * A LinkedHashMap keeps the insertion order from createDefaultIconHandlers, and getIcons
	 * exposes that order.
	 */
	private Map<String, ImageResource> icons;
	private Map<String, JobIconHandler> iconHandlers;
	/**
	 * Registered icons start visible. Ids missing from this map count as hidden.
	 */
	private Map<String, Boolean> visibleIcons;

	public DefaultJobTableActionsHandler() {
		// The no-argument and one-argument forms both turn off the failed-job row types. Only the
		// one-argument form can add the datalink icons.
		this(false, false);
	}

	public DefaultJobTableActionsHandler(boolean enableDatalinkIcon) {
		this(false, enableDatalinkIcon);
	}

	public DefaultJobTableActionsHandler(boolean enableUploadForFailedJobs, boolean enableDatalinkIcon) {
		this.enableUploadForFailedJobs = enableUploadForFailedJobs;
		this.iconHandlers = createDefaultIconHandlers(enableDatalinkIcon);
		this.icons = new LinkedHashMap<>();
		this.visibleIcons = new HashMap<>();

		// Visibility is seeded from the handler ids, so this loop must run after the handlers are
		// created.
		for (JobIconHandler iconHandler : this.iconHandlers.values()) {
			this.icons.put(iconHandler.getid(), iconHandler.getIcon());
			this.visibleIcons.put(iconHandler.getid(), true);
		}
	}

	private Map<String, JobIconHandler> createDefaultIconHandlers(boolean enableDatalinkIcon) {

		// Insertion order here becomes the order of getIcons. An id that repeats an earlier one
		// replaces that handler but keeps the earlier slot.
		Map<String, JobIconHandler> iconHandlers = new LinkedHashMap<>();

		JobIconHandler jobIconHandler;

		jobIconHandler = new JobIconInformation(false);
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		jobIconHandler = new JobIconInformation(true);
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		jobIconHandler = new JobIconUploadResults(false);
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		jobIconHandler = new JobIconUploadResults(true);
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		jobIconHandler = new JobIconDownloadResults(false);
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		jobIconHandler = new JobIconDownloadResults(true);
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		jobIconHandler = new JobIconSamp(false);
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		jobIconHandler = new JobIconSamp(true);
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		jobIconHandler = new JobIconVospace(false);
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		jobIconHandler = new JobIconVospace(true);
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		jobIconHandler = new JobIconShowResults(false);
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		jobIconHandler = new JobIconShowResults(true);
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		jobIconHandler = new JobIconAdqlQuery();
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);
		
		jobIconHandler = new JobIconJoinQuery();
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		jobIconHandler = new JobIconExternalTap(true);
		iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

		// Datalink icons are added last, and only when requested.
		if (enableDatalinkIcon) {
			jobIconHandler = new JobIconDatalink(false);
			iconHandlers.put(jobIconHandler.getid(), jobIconHandler);

			jobIconHandler = new JobIconDatalink(true);
			iconHandlers.put(jobIconHandler.getid(), jobIconHandler);
		}

		return iconHandlers;
	}

	/**
	 * Method called when creating the job table, to determine
	 * what value should be put in the job column. The value will
	 * later be mapped into a correspondent image resource in order to be
	 * shown.
	 * <p>
	 * Those <i>values</i> are implemented as valid DOM ids (starting with
	 * letters).
	 */
	@Override
	public String getValue(TapJob tapJob) {
		// Handle fatal scenarios.
		if (tapJob == null) {
			// A null job maps to an empty row type instead of throwing.
			return "";
		}
		
		if (tapJob.isXmatch()) {
			// Cross-match jobs are typed before status is checked, so any cross-match job reads as
			// OK whatever its status.
			return "EI_OK_XMATCH";
		}

		// 4: completed
		if (tapJob.getStatus() == 4) {
			// Only status 4 takes the completed path. Every other value, including 5, takes the
			// other-status path.
			return getColumnValueIdStatusCompleted(tapJob);
		} else {
			return getColumnValueIdOtherStatus(tapJob);
		}
	}

	/**
	 * Method called to calculate column/icon ids when status is complete
	 *
	 * @param tj
	 * @return
	 */
	protected String getColumnValueIdStatusCompleted(TapJob tj) {
		// Generic Query:
		if (UwsUtils.isAnonymous(tj.getOwner())) {
			// For anonymous owners, external-TAP jobs get "EI_EXTTAP", which has no OK marker, and
			// other jobs get "EI_OK_GENERIC".
			if (tj.isExternalTap()) {
				return "EI_EXTTAP";
			} else {
				return "EI_OK_GENERIC";
			}

		} else {
			// Only owned jobs are checked for table uploads, so an anonymous upload job is typed
			// as a generic query.
			if (isNonQueryJob(tj)) {
				return "EI_INFO_ONLY";
			} else {
				// Specific user query
				if (tj.isExternalTap()) {
					return "EI_OK_EXTTAP";
				} else {
					return "EI_OK_USER";
				}
			}

		}

	}

	/**
	 * Method called to calculate column/icon ids when status is other than complete
	 *
	 * @param tj
	 * @return
	 */
	protected String getColumnValueIdOtherStatus(TapJob tj) {
		// Upload jobs are info-only whatever their status.
		if (isNonQueryJob(tj)) {
			return "EI_INFO_ONLY";
		}
		// 5: error
		if (this.enableUploadForFailedJobs &&
				tj.getStatus() == 5) {
			// With the flag on, a status-5 internal job holding 10 rows yields
			// "EI_FAILED_WITH_RESULTS". With 0 rows, or with the flag off, it falls through to
			// "EI_DEF".
			if (tj.getResultSize() > 0) {
				if (tj.isExternalTap()) {
					return "EI_FAILED_WITH_RESULTS_EXTTAP";
				} else {
					return "EI_FAILED_WITH_RESULTS";
				}
			}
		}
		// Default:
		if (tj.isExternalTap()) {
			return "EI_DEF_EXTTAP";
		} else {
			return "EI_DEF";
		}
		
	}

	
	
	/**
	 * Return true if it is a table upload job (not an ADQL query)
	 * 
	 * @param tj
	 * @return
	 */
	protected boolean isNonQueryJob(TapJob tj)
	{
		// Decides on the first parameter whose id is "request" in any case. The result is true
		// only if its value is "tableuploader" ignoring case. Later parameters are not examined,
		// and a job with no such parameter gives false.
		List<JobParameter> parameters = tj.getParameters();
		if (parameters == null) {
			return false;
		}
		for (JobParameter p : parameters)
		{
			if (p.getId().equalsIgnoreCase("request")) {
				if ("tableuploader".equalsIgnoreCase(p.getStringRepresentation())) {
					// This is not an ADQL query job
					return true;
				}
				else {
					return false;
				}
			}
		}
		return false;
	}
	
	
	
	
	
	@Override
	public Map<String, ImageResource> getIcons() {
		return this.icons;
	}

	@Override
	public boolean shouldEnableIcon(String iconId, String type) {
		// Unknown ids are reported as disabled.
		JobIconHandler jobIconHandler = this.iconHandlers.get(iconId);
		if (jobIconHandler == null) {
			return false;
		}
		return jobIconHandler.shouldEnableIcon(type);
	}

	@Override
	public String getTitle(String iconId, boolean enabled) {
		JobIconHandler jobIconHandler = this.iconHandlers.get(iconId);
		if (jobIconHandler == null) {
			return "";
		}
		return jobIconHandler.getTitle(enabled);
	}

	@Override
	public boolean shouldSkipIcon(String iconId, String inputIconId) {

		// Visibility is checked before the handler lookup, and isVisible returns false for
		// unregistered ids, so those are skipped here.
		if (!isVisible(iconId))
			return true;

		JobIconHandler jobIconHandler = this.iconHandlers.get(iconId);
		// This branch is reached for an unregistered id only after setVisible(id, true) has been
		// called for it.
		if (jobIconHandler == null) {
			return false;
		}

		// Suffix rule: a row type ending in "EXTTAP" keeps only icons whose id ends in "EXTTAP",
		// and the reverse holds too. For example, the row "EI_OK_EXTTAP" skips "DATALINK" and
		// "ADQL_QUERY" but keeps "DATALINK_EXTTAP".
		if ((inputIconId.endsWith("EXTTAP") && !jobIconHandler.getid().endsWith("EXTTAP")) || (!inputIconId.endsWith("EXTTAP") && jobIconHandler.getid().endsWith("EXTTAP")))
			return true;

		return jobIconHandler.shouldSkipIcon(inputIconId);
	}

	@Override
	public void execute(int index, TapJob job, String iconId) {
		// Unknown ids are ignored.
		JobIconHandler jobIconHandler = this.iconHandlers.get(iconId);
		if (jobIconHandler == null) {
			return;
		}
		jobIconHandler.execute(job);
	}


	/**
	 * Matches the parameter id case-insensitively and returns the first hit. It returns null for a
	 * null job, a null parameter list or no match.
	 */
	protected JobParameter getParameter(TapJob job, String paramId) {
		if (job == null) {
			return null;
		}
		List<JobParameter> parameters = job.getParameters();
		if (parameters == null) {
			return null;
		}
		for (JobParameter jp : parameters) {
			if (jp.getId().equalsIgnoreCase(paramId)) {
				return jp;
			}
		}
		return null;
	}

	protected String getStringParameter(TapJob job, String paramId) {
		JobParameter jobParameter = getParameter(job, paramId);
		if (jobParameter == null) {
			return null;
		}
		return jobParameter.getStringRepresentation();
	}

	@Override
	public void setVisible(String iconId, boolean visible) {
		// Any id can be stored, including ids that have no handler.
		this.visibleIcons.put(iconId, visible);
	}

	@Override
	public boolean isVisible(String iconId) {
		// A missing entry reads as hidden.
		Boolean visible = this.visibleIcons.get(iconId);
		if (visible != null)
			return visible;
		return false;
	}
}
