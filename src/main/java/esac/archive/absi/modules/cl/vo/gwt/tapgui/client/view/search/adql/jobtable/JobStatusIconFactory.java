/*
 * Builds the status column for jobs. getValue encodes each job's status as a string, adding
 * "#EXTTAP" for external TAP jobs, and JobStatusCell decodes that string to pick an icon. When the
 * cell reports an update, the updater removes any "_EXTTAP" suffix from the value. It then opens
 * the error view for ERROR, or the summary for ABORTED and OK. Any other value does nothing.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.jobtable;

import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.user.cellview.client.Column;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableColumnFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;

/**
 * Constructs a icon column to draw a JobStatusCell and specifies its updater.
 * <p>
 * This icon column allows the job item popup management: error message, summary,
 * etc. The icon depends on the job current status.
 */
public class JobStatusIconFactory implements TableColumnFactory<Job, String> {

    private Column<Job, String> column;

    public JobStatusIconFactory() {
        column = createColumn();
    }

    private Column<Job, String> createColumn() {
        final JobStatusCell ic = new JobStatusCell();
        Column<Job, String> column = new Column<Job, String>(ic) {
            @Override
            public String getValue(Job jf) {
                // A null job gives an empty string. JobStatusCell fails to parse it and falls back
                // to status 0, the waiting icon.
                if (jf == null) {
                    return "";
                }
                if (jf instanceof TapJob && ((TapJob)jf).isExternalTap()) {
                    // Example: an external job with status 4 gives "4#EXTTAP".
                    return "" + jf.getStatus() + "#EXTTAP";
                }
                return "" + jf.getStatus();
            }
        };
        column.setFieldUpdater(new FieldUpdater<Job, String>() {
            @Override
            public void update(int index, Job job, String value) {
                // Stripping the suffix sends external and local values to the same branch, so
                // "ERROR_EXTTAP" is handled as "ERROR". A null value matches none of the branches.
                if (value != null && value.endsWith("_EXTTAP")) {
                    value = value.substring(0, value.length() - "_EXTTAP".length()); 
                }
                // WORKING and QUEUE values match no branch, so clicking a running or waiting icon
                // does nothing.
                if (JobStatusCell.ERROR.equals(value)) {
                    job.getJobFunctions().jobItemShowError(job);
                } else if (JobStatusCell.ABORTED.equals(value)) {
                    job.getJobFunctions().jobItemShowSummary(job);
                } else if (JobStatusCell.OK.equals(value)) {
                    job.getJobFunctions().jobItemShowSummary(job);
                }
            }
        });
        return column;
    }

    @Override
    public Column<Job, String> getColumn() {
        return column;
    }

}
