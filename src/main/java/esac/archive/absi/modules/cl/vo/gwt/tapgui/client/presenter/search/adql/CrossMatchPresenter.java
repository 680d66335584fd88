package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.Timer;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.TableData;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbSchema;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.tap.tableschema.DbTable;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapURLBuilder;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job.JobLauncherCallback;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job.JobLoadedCallback;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.widgets.progress.ProgressBar;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.info.MessageDialogHandlerFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMessageParser;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.info.UwsMessageDialogHandlerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Presenter for the cross-match dialog. It launches the positional cross-match of two tables as
 * an asynchronous job, and follows the job until it finishes, showing its phase. The new table
 * then arrives with the table events.
 */
public class CrossMatchPresenter implements TableData.TableDataListener {

	/** Milliseconds between two loads of the running job */
	private static final int JOB_CHECK_INTERVAL = 1000;

	private String tapContext;

	private String appVersion;

	private JobPresenter jobPresenter;

	private View view;

	private TableData tableData;

	/** Id of the job being followed, null when none */
	private String followedJobId;

	public CrossMatchPresenter(final String tapContext, final String appVersion, final String gwtBaseId,
			final JobPresenter jobPresenter, final View view, final TableData tableData) {
		this.tapContext = tapContext;
		this.appVersion = appVersion;
		this.jobPresenter = jobPresenter;
		this.view = view;
		this.tableData = tableData;
		bind();
	}

	private void bind() {
		view.getSubmitButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent e) {
				if (checkParameters()) {
					submitCrossMatch();
				}
			}
		});

		view.getCancelButton().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent e) {
				// The job keeps running on the server; only its following stops.
				followedJobId = null;
				view.enableSubmitButton(true);
				view.hide();
			}
		});
	}

	/**
	 * Offers every table with RA/Dec, by qualified name.
	 */
	@Override
	public void tableDataLoaded() {
		SortedSet<String> tables = new TreeSet<String>();
		Map<String, List<DbSchema>> schemas = tableData.getDbSchemas();
		if (schemas != null) {
			for (List<DbSchema> schemaList : schemas.values()) {
				for (DbSchema schema : schemaList) {
					if (schema.getTables() == null) {
						continue;
					}
					for (DbTable table : schema.getTables()) {
						if (table.isRaDecAvailable()) {
							tables.add(table.getQualifiedName());
						}
					}
				}
			}
		}
		view.setTables(new ArrayList<String>(tables));
	}

	private boolean checkParameters() {
		String tableA = view.getTableA();
		String tableB = view.getTableB();
		if (tableA == null || tableA.isEmpty() || tableB == null || tableB.isEmpty()) {
			MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage("Error: missing parameter",
					"Tables A and B are required");
			return false;
		}

		String xmatchTable = view.getXMatchTableName();
		if (xmatchTable == null || xmatchTable.isEmpty() || !TapUtils.checkXMatchTableName(xmatchTable)) {
			MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage("Error: wrong parameter",
					"The cross-match table name must contain only lower-case letters, digits and '_', "
							+ "and must not start with '_'");
			return false;
		}

		boolean validRadius;
		try {
			validRadius = Double.parseDouble(view.getRadius().trim()) > 0;
		} catch (NumberFormatException e) {
			validRadius = false;
		}
		if (!validRadius) {
			MessageDialogHandlerFactory.getGenericMessageHandler().showSmallMessage("Error: wrong parameter",
					"The radius must be a number greater than 0");
			return false;
		}

		return true;
	}

	private void submitCrossMatch() {
		String url = TapURLBuilder.buildAsyncXMatchRequestSimple(tapContext, view.getXMatchTableName(),
				view.getTableA(), view.getTableB(), view.getRadius().trim(), TapUtils.getUserSchema(), appVersion);
		Log.info("Cross-match url: " + url);

		// The submit button stays disabled while the job runs; Cancel enables it again, also when
		// the launch fails (the job presenter shows that error).
		view.enableSubmitButton(false);
		view.setProgressLabel("Launching cross-match job...");
		view.getProgressBar().setProgress(0);
		view.setProgressBarVisible(true);

		jobPresenter.doSubmitAsyncJob(url, new JobLauncherCallback() {
			@Override
			public void jobLaunched(TapJob job) {
				followedJobId = job.getId();
				showJobProgress(job);
			}
		});
	}

	private void followJob(final String jobId) {
		UwsUtils.loadJob(tapContext, jobId, new JobLoadedCallback() {
			@Override
			public void jobReceived(Job job) {
				// A job no longer followed (dialog cancelled or another job launched) is dropped.
				if (jobId.equals(followedJobId)) {
					showJobProgress(job);
				}
			}
		});
	}

	private void showJobProgress(final Job job) {
		view.setProgressLabel("Cross-match job " + job.getId() + ": " + UwsUtils.getJobStatusAsString(job));

		if (!job.isFinished()) {
			Timer timer = new Timer() {
				@Override
				public void run() {
					followJob(job.getId());
				}
			};
			timer.schedule(JOB_CHECK_INTERVAL);
			return;
		}

		followedJobId = null;
		view.enableSubmitButton(true);
		// Status 4: completed
		if (job.getStatus() == 4) {
			view.getProgressBar().setProgress(100);
			view.hide();
		} else {
			String error = job.getError() != null ? job.getError().getErrorSummaryMessage() : null;
			// The error patterns (e.g. cross-match table already exists) get the job too.
			UwsMessageDialogHandlerFactory.getErrorHandler().showMessage(UwsErrorMessageParser.handle(
					new String[] { "Cross-match job " + job.getId() + " " + UwsUtils.getJobStatusAsString(job), error },
					job));
		}
	}

	public static interface View {
		HasClickHandlers getSubmitButton();

		HasClickHandlers getCancelButton();

		void hide();

		/**
		 * @param tables qualified names offered for both table A and table B
		 */
		void setTables(List<String> tables);

		/** @return qualified name of table A */
		String getTableA();

		/** @return qualified name of table B */
		String getTableB();

		/** @return radius in arc seconds, as typed */
		String getRadius();

		/** @return name of the table to create */
		String getXMatchTableName();

		void enableSubmitButton(boolean enabled);

		void setProgressBarVisible(boolean isVisible);

		ProgressBar getProgressBar();

		void setProgressLabel(String label);
	}

}
