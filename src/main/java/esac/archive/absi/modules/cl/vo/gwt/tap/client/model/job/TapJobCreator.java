/*
 * Builds a TapJob for both JobCreator signatures, so callers typed against Job get objects with
 * the ADQL and external-TAP accessors.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job;

import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.JobCreator;

/**
 * Creates Tap Jobs
 *
 */
public class TapJobCreator implements JobCreator {

  @Override
  public Job create(String jobId) {
    return new TapJob(jobId);
  }

  @Override
  public Job create(String uwsJobId, String title) {
    return new TapJob(uwsJobId, title);
  }

}
