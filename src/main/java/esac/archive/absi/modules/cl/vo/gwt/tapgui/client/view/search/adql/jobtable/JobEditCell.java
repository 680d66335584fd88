package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.view.search.adql.jobtable;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

import esac.archive.absi.modules.cl.vo.gwt.utils.client.widgets.tables.ImagesCell;

/**
 * Clickable pencil icon of the job table. The column gives every row the value JOB_EDIT, and a
 * click is passed on to the column's field updater.
 */
public class JobEditCell extends ImagesCell {

    public static final String JOB_EDIT = "JOB_EDIT";

    private final Resources resources;

    public JobEditCell() {
        resources = GWT.create(Resources.class);
        this.addImageResource(JOB_EDIT, resources.editIcon());
    }

    public interface Resources extends ClientBundle {

        @Source("edit_16x16.png")
        ImageResource editIcon();

    }

}
