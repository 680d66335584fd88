/*
 * Builds a single table column for jobs in which every cell draws a JobEditCell with the same
 * constant value, and passes a cell's update event to the job's own functions object so the job's
 * name can be edited. The column is made once in the constructor, and getColumn returns that same
 * instance each time.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.jobtable;

import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.user.cellview.client.Column;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableColumnFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;

public class JobEditColumnFactory implements TableColumnFactory<Job, String> {

    private Column<Job, String> column;

    public JobEditColumnFactory() {
        column = createColumn();
    }

    private Column<Job, String> createColumn() {
        final JobEditCell imageCell = new JobEditCell();
        Column<Job, String> column = new Column<Job, String>(imageCell) {
            @Override
            public String getValue(Job details) {
                return JobEditCell.JOB_EDIT;
            }
        };
        column.setFieldUpdater(new FieldUpdater<Job, String>() {
            @Override
            public void update(int index, Job job, String value) {
            	// The value from the cell is ignored. Only the row's job is used, and it is passed
            	// to its own edit-name handler.
            	job.getJobFunctions().jobItemEditJobName(job);
            }
        });
        return column;
    }

    @Override
    public Column<Job, String> getColumn() {
        return column;
    }

}
