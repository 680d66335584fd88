/*
 * Builds one text column for TAP jobs, and the JobField given to the constructor fixes what each
 * cell shows. getValue reads that field on every call and switches on it. The column is a
 * TooltipColumn, so each row also gets a tooltip from TapUtils. External TAP job rows get a blue
 * text style.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.jobtable;

import com.google.gwt.cell.client.TextCell;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;
import com.google.gwt.user.cellview.client.Column;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.TapUtils;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableColumnFactory;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TooltipColumn;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;

public class JobTextTableFactory implements TableColumnFactory<TapJob, String> {

    public enum JobField {
        id,
        title,
        /**
         * idAndTitle shows the job name, or the id when the name is null or empty.
         */
        idAndTitle,
        creationDate,
        numRows,
        size
    }

    private Column<TapJob, String> column;
    private JobField jobField;

    public JobTextTableFactory(JobField jobField) {
        this.jobField = jobField;
        column = createColumn();
    }

    private Column<TapJob, String> createColumn() {
        TextCell tc = new TextCell();
        TooltipColumn<TapJob, String> column = new TooltipColumn<TapJob, String>(
                tc) {
            @Override
            public String getValue(TapJob job) {
                if (job == null) {
                    // A null row shows "loading...", gets an empty tooltip and gets no style.
                    return "loading...";
                }

                switch (jobField) {
                case creationDate:
                    return UwsUtils.getJobCreationTimeAsString(job);
                case id:
                    return job.getId();
                case numRows:
                    return getSuitableJobResultRows(job);
                case title:
                    return job.getName();
                case size:
                    return UwsUtils.getJobSizeText(job);
                case idAndTitle:
                    return getSuitableJobTitle(job);
                // Every current JobField has a case, so this branch is reached only by a constant
                // added without one.
                default:
                    return "";
                }
            }

            @Override
            public String getTooltip(TapJob job) {
                if (job == null) {
                    return "";
                }

                return TapUtils.getJobTooltip(job);
            }

            @Override
            public SafeStyles getStyle(TapJob job) {
                // External tap job rows are drawn in a different color
                if (job != null && job.isExternalTap()) {
                    return SafeStylesUtils.fromTrustedString("color: #16589B;");
                }
                return null;
            }
        };
        return column;
    }

    private String getSuitableJobTitle(TapJob job) {
        if (job == null) {
            return "";
        }

        String name = job.getName();
        // Example: a job with name "" and id "1234" shows "1234".
        if (name == null || name.isEmpty()) {
            return job.getId();
        }
        return name;
    }

    private String getSuitableJobResultRows(TapJob job) {
        // Crossmatch jobs and negative row counts show an empty cell, so -1 prints nothing. Any
        // count of zero or more is printed as digits, for example "0".
        if ((job.isXmatch() || job.getResultRows() < 0l)) {
            return "";
        }
        return job.getResultRows() + "";
    }

    @Override
    public Column<TapJob, String> getColumn() {
        return column;
    }

}
