/*
 * Contract for one error pattern: test a detail text and a job, then build the display item.
 */
package esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;

public interface UwsErrorMsgHandler {

    boolean canHandle(String errMsg, Job job);

    UwsErrorMsgItem handle(String errMsg[]);

}
