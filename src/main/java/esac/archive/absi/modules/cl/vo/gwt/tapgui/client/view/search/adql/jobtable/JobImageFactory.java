/*
 * Builds a column that shows the same image in every row. An ImagesCell is given one image under
 * the given id, and each row's value is that id, so the cell looks up the same image for every
 * job. No field updater is attached to this column.
 */
package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.jobtable;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.Column;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.ImagesCell;
import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.factory.TableColumnFactory;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;

public class JobImageFactory implements TableColumnFactory<Job, String> {

    private Column<Job, String> column;
    private ImageResource imageResource;
    private String id;
    private ImagesCell imagesCell;

    public JobImageFactory(String id, ImageResource imageResource) {
        this.id = id;
        this.imagesCell = new ImagesCell();
        // imagesCell has to be created and filled before createColumn, which wraps this field in
        // the column.
        this.imagesCell.addImageResource(id, imageResource);
        this.column = createColumn();
    }

    private Column<Job, String> createColumn() {
        Column<Job, String> column = new Column<Job, String>(imagesCell) {
            @Override
            public String getValue(Job details) {
                return id;
            }
        };
        return column;
    }

    @Override
    public Column<Job, String> getColumn() {
        return column;
    }

}
