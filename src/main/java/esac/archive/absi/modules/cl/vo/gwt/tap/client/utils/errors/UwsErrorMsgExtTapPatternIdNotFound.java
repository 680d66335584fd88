/*
 * Narrows the inherited id-not-found error handler to jobs that run on an external TAP service,
 * and labels their messages as such. canHandle defers to the parent check only for a TapJob whose
 * isExternalTap is true. handle rebuilds the parent's item with "Ext TAP " in front of its first
 * data entry.
 */
package esac.archive.absi.modules.cl.vo.gwt.tap.client.utils.errors;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.model.job.Job;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.UwsErrorMsgItem;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.error.handlers.UwsErrorMsgPatternIdNotFound;

public class UwsErrorMsgExtTapPatternIdNotFound extends UwsErrorMsgPatternIdNotFound implements UwsErrorMsgHandler {

	public UwsErrorMsgExtTapPatternIdNotFound()
	{
		
	}
	
	@Override
	public boolean canHandle(String data, Job job) 
	{
		// Any other Job type, or a TapJob that is not external, gets false, so the parent's
		// pattern check is never tried for it.
		if (job instanceof TapJob)
		{
			if (((TapJob) job).isExternalTap())
				return super.canHandle(data, job);
		}
		
		return false;
	}

	@Override
	public UwsErrorMsgItem handle(String[] result) {
		// Keeps the parent's id and only its first two data entries; the parent's data must hold
		// at least two, or reading index 1 throws.
		UwsErrorMsgItem error = super.handle(result);
		String[] data = error.getData();
		
		return new UwsErrorMsgItem(error.getId(),
								   new String[]{"Ext TAP " + data[0], data[1]});
	}

}
