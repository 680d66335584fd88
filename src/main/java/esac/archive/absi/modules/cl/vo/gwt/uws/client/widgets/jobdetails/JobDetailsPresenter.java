/*
 * Shows the details of a UWS job. It loads the job by id through UwsUtils in the given TAP
 * context, fills the view, loads the rename dialog with the job's id and name, and then centres
 * and shows the view. The constructor also creates a JobChangeNamePresenter for the view's rename
 * view and binds the Cancel and change-name buttons.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.widgets.jobdetails;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql.job.JobLoadedCallback;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsUtils;

public class JobDetailsPresenter {

    private JobDetailsView view;
    private JobChangeNamePresenter jobChangeNamePresenter;
    private String tapContext;

    public JobDetailsPresenter(String tapContext, JobDetailsView view){
        this.view = view;
        this.tapContext = tapContext;
        
        jobChangeNamePresenter = new JobChangeNamePresenter(tapContext, view.getJobChangeNameView(), view);
        
        bind();

    }

    private void bind(){

        view.getCancelButton().addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                doCancel();
            }
        });
        
        view.getChangeJobNameButton().addClickHandler(new ClickHandler() {

            public void onClick(ClickEvent event) {
                doChangeJobName();
            }
        });


    }

    private void doCancel(){
        this.view.hide();
    }
    
    private void doChangeJobName(){
        JobChangeNameView changeNameView = this.view.getJobChangeNameView();
        changeNameView.center();
        changeNameView.show();
        
    }

    public void doShowDetails(String jobid){
        // Loading is asynchronous, so the view is only filled and shown once jobReceived is
        // called.
        UwsUtils.loadJob(tapContext, jobid, new JobLoadedCallback() {
                    public void jobReceived(Job job) {
                	showDetails( job );
                    }
                });
        
    }
    
    private void showDetails( Job job ) {
	view.populateFields(job);
	
	String name = job.getName();
	// A null or empty name falls back to the job id; for example, an unnamed job "1234" opens the
	// rename box with "1234".
	if (name==null ||"".equals(name)){
	    name = job.getId();
	}
	view.getJobChangeNameView().setJobData(job.getId(), name);

	this.view.center();
	this.view.show();
    	
    }


}
