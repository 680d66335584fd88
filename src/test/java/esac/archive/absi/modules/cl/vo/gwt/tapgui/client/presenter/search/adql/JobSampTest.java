package esac.archive.absi.modules.cl.vo.gwt.tapgui.client.presenter.search.adql;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.google.gwt.event.shared.SimpleEventBus;

import esac.archive.absi.modules.cl.vo.gwt.tap.client.model.job.TapJob;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.EsdcSampEvent;
import esac.archive.absi.modules.cl.vo.gwt.tapgui.client.util.events.handlers.EsdcSampEventHandler;
import esac.archive.absi.modules.cl.vo.gwt.uws.client.utils.UwsConstants;

/**
 * SAMP from the job list: a completed VOTable job is sent as load.votable on the event bus (the
 * host's SAMP hub takes it from there); a job of another format is not sent.
 */
public class JobSampTest {
	/** A view whose getters give further such views (interfaces) or nothing. */
	@SuppressWarnings("unchecked")
	static <T> T fake(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			Class<?> r = m.getReturnType();
			return r.isInterface() ? fake(r) : r == boolean.class ? false : r == int.class ? 0 : null;
		});
	}

	@Test
	public void sampSendsVotableOfCompletedJob() {
		SimpleEventBus bus = new SimpleEventBus();
		List<EsdcSampEvent> events = new ArrayList<>();
		bus.addHandler(EsdcSampEvent.TYPE, (EsdcSampEventHandler) events::add);
		JobPresenter presenter = new JobPresenter("TAP", "http://h:8080/", bus, fake(JobPresenter.View.class), null, 20, false);

		TapJob job = new TapJob("1700000000001A", "stars");
		job.setResultUrl("http://h:8080/tap/async/1700000000001A/results/");
		job.setDataOutputFormat(UwsConstants.OutputFormat.csv);
		presenter.jobItemLaunchSamp(job);
		assertEquals(0, events.size());

		job.setDataOutputFormat(UwsConstants.OutputFormat.votable);
		presenter.jobItemLaunchSamp(job);
		assertEquals(1, events.size());
		assertEquals("load.votable", events.get(0).getAction());
		Map<?, ?> params = events.get(0).getTreeMap();
		assertEquals("https://h:8443/tap/async/1700000000001A/results/result", params.get("URL"));
		assertEquals("1700000000001A", params.get("TABLEID"));
		assertEquals("stars", params.get("TABLENAME"));
	}
}
