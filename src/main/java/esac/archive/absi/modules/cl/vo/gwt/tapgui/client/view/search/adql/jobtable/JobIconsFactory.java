/*
 * Builds a column of icons for TAP jobs and delegates every decision to a JobTableActionsHandler.
 * The handler turns each job into a string value, and JobOptionsCell uses that value and the
 * handler to decide which icons to draw and how. An update from the cell goes back to the
 * handler's execute with the row index, the job and the value. The size and the two style strings
 * are passed to the cell unchanged.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.jobtable;

import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.user.cellview.client.Column;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.model.jobtable.JobTableActionsHandler;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableColumnFactory;

public class JobIconsFactory implements TableColumnFactory<TapJob, String> {

    private Column<TapJob, String> column;
    private JobTableActionsHandler jobTableActionsHandler;

    public JobIconsFactory(JobTableActionsHandler jobTableActionsHandler,
            String size,
            String imgEnabledStyle,
            String imgDisabledStyle) {
        this.jobTableActionsHandler = jobTableActionsHandler;
        // The handler has to be assigned before createColumn runs. createColumn passes it to the
        // JobOptionsCell constructor, which calls getIcons on it right away.
        this.column = createColumn(size, imgEnabledStyle, imgDisabledStyle);
    }

    private Column<TapJob, String> createColumn(String size, String imgEnabledStyle, String imgDisabledStyle) {
        final JobOptionsCell ic = new JobOptionsCell(jobTableActionsHandler, size, imgEnabledStyle, imgDisabledStyle);
        Column<TapJob, String> column = new Column<TapJob, String>(ic) {
            @Override
            public String getValue(TapJob tapJob) {
                return jobTableActionsHandler.getValue(tapJob);
            }
        };
        column.setFieldUpdater(new FieldUpdater<TapJob, String>() {
            @Override
            public void update(int index, TapJob job, String value) {
                jobTableActionsHandler.execute(index, job, value);
            }
        });
        return column;
    }

    @Override
    public Column<TapJob, String> getColumn() {
        return column;
    }

}
