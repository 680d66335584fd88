/*
 * Stand-in for the archive's TAP server, written for this project (stubs/server): UWS jobs of
 * tap/async. Jobs run on a background executor through the phases PENDING, QUEUED, EXECUTING and
 * COMPLETED or ERROR (or ABORTED); the job XML carries the esatapplus parameter attributes the
 * client parser needs; the job list is paged, ordered and filtered.
 */
package tapstub;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Uws {

	static final class Job {
		String id;
		String owner;
		String session;
		String name;
		String phase = "PENDING";
		String error;
		/** Lower-case parameter ids: request, lang, query, format, tapclient, jobdescription, jobsession, jobtype, ext_tap_url */
		final Map<String, String> params = new LinkedHashMap<>();
		long created;
		long started;
		long ended;
		long destruction;
		ResultTable result;
		long resultSize = -1;
		TapService service;

		String format() {
			return params.getOrDefault("format", "votable");
		}
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	private final Map<String, Job> jobs = new LinkedHashMap<>();
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final UserState state;
	private long lastId;

	Uws(UserState state) {
		this.state = state;
	}

	/** Job ids: increasing millisecond numbers followed by "O". */
	synchronized String newJobId() {
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		return lastId + "O";
	}

	synchronized Job create(String owner, String session, String name, Map<String, String> params, TapService service) {
		Job job = new Job();
		job.id = newJobId();
		job.owner = owner;
		job.session = session;
		job.name = name;
		job.params.putAll(params);
		job.params.put("jobsession", session);
		job.service = service;
		job.created = System.currentTimeMillis();
		// The destruction time is set three days after creation, but nothing here removes the job
		// when that time passes. UWS has a service destroy a job and its results at its
		// destructionTime.
		job.destruction = job.created + 3L * 24 * 3600 * 1000;
		jobs.put(job.id, job);
		state.fire(owner, 100);
		return job;
	}

	synchronized Job get(String id) {
		return jobs.get(id);
	}

	synchronized void delete(Job job) {
		jobs.remove(job.id);
		abort(job);
		state.fire(job.owner, 101);
	}

	synchronized void rename(Job job, String name) {
		job.name = name;
		state.fire(job.owner, 102);
	}

	private void setPhase(Job job, String phase) {
		synchronized (job) {
			job.phase = phase;
		}
		state.fire(job.owner, 102);
	}

	/** PHASE=RUN: the job is queued and run on the executor. */
	void run(Job job) {
		synchronized (job) {
			if (!"PENDING".equals(job.phase)) {
				return;
			}
		}
		setPhase(job, "QUEUED");
		executor.submit(() -> execute(job));
	}

	private void abort(Job job) {
		synchronized (job) {
			if (job.ended > 0 || "ABORTED".equals(job.phase)) {
				return;
			}
			job.ended = System.currentTimeMillis();
		}
		setPhase(job, "ABORTED");
	}

	private void execute(Job job) {
		synchronized (job) {
			if (!"QUEUED".equals(job.phase)) {
				return;
			}
			job.started = System.currentTimeMillis();
		}
		setPhase(job, "EXECUTING");
		String phase;
		TapService.OWNER.set(job.owner);
		try {
			if (job.service == null) {
				throw new TapService.QueryException("Unknown TAP service '" + job.params.get("ext_tap_url") + "'");
			}
			ResultTable result = job.service.query(job.params.getOrDefault("query", ""), job.id);
			long size = result.write(job.format()).length;
			synchronized (job) {
				job.result = result;
				job.resultSize = size;
			}
			phase = "COMPLETED";
		} catch (TapService.QueryException e) {
			synchronized (job) {
				job.error = e.getMessage();
			}
			phase = "ERROR";
		} catch (RuntimeException e) {
			synchronized (job) {
				job.error = "Error while executing job '" + job.id + "': " + e;
			}
			phase = "ERROR";
		} finally {
			TapService.OWNER.remove();
		}
		synchronized (job) {
			if ("ABORTED".equals(job.phase)) {
				return;
			}
			job.ended = System.currentTimeMillis();
		}
		setPhase(job, phase);
		if ("COMPLETED".equals(phase) && "XMATCH".equalsIgnoreCase(job.params.get("jobtype"))) {
			state.fire(job.owner, 4000);
		}
	}

	// ------------------------------------------------------------------ XML

	static String header(String root) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + " xmlns:uws=\"http://www.ivoa.net/xml/UWS/v1.0\""
				+ " xmlns:xlink=\"http://www.w3.org/1999/xlink\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:esatapplus=\"http://esa.int/xml/EsaTapPlus\"";
	}

	/** A job document; origin ("http://host:port") makes the result href absolute. */
	String jobXml(Job job, String origin) {
		return header("uws:job") + ">\n" + jobBody(job, origin) + "</uws:job>\n";
	}

	private static void element(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append("<uws:").append(name).append('>').append(TapStubServer.esc(value)).append("</uws:").append(name).append(">\n");
		}
	}

	private static String time(long millis) {
		return millis <= 0 ? null : TIME.format(Instant.ofEpochMilli(millis));
	}

	private String jobBody(Job job, String origin) {
		StringBuilder sb = new StringBuilder();
		synchronized (job) {
			element(sb, "jobId", job.id);
			element(sb, "ownerId", job.owner);
			element(sb, "phase", job.phase);
			element(sb, "creationTime", time(job.created));
			element(sb, "startTime", time(job.started));
			element(sb, "endTime", time(job.ended));
			// executionDuration is always reported as 3600 seconds, yet a job that runs longer is
			// not stopped. UWS has a service abort a job that goes past its execution duration.
			element(sb, "executionDuration", "3600");
			element(sb, "destructionTime", time(job.destruction));
			element(sb, "locationId", job.owner + "/async/" + job.id);
			element(sb, "name", job.name);
			sb.append("<uws:parameters>\n");
			for (Map.Entry<String, String> p : job.params.entrySet()) {
				boolean tap = p.getKey().matches("request|lang|query|format|maxrec");
				sb.append("<uws:parameter id=\"").append(p.getKey()).append("\" esatapplus:parameter_type=\"")
					.append(tap ? "TAP" : "ESA").append("\" esatapplus:parameter_data_type=\"String\">")
					.append(TapStubServer.esc(p.getValue())).append("</uws:parameter>\n");
			}
			sb.append("</uws:parameters>\n");
			if (job.result != null) {
				sb.append("<uws:results>\n<uws:result id=\"result\" xlink:type=\"simple\" xlink:href=\"")
					.append(TapStubServer.esc(origin + "/tap/async/" + job.id + "/results/result")).append("\" mime=\"")
					.append(ResultTable.mime(job.format())).append("\" size=\"").append(job.resultSize)
					.append("\" rows=\"").append(job.result.rows.size()).append("\"/>\n</uws:results>\n");
			}
			if (job.error != null) {
				sb.append("<uws:errorSummary type=\"fatal\" hasDetail=\"false\">\n");
				element(sb, "message", job.error);
				sb.append("</uws:errorSummary>\n");
			}
		}
		return sb.toString();
	}

	/**
	 * The job list of tap/jobs/async: the jobs of owner, of the caller's session with
	 * filter_by_session=true, filtered by jobid, jobname, owner, phase, query, start_time_min/max,
	 * end_time_min/max; ordered by order=PHASE_ID|CREATION_TIME:ASC|DESC; paged by offset and limit;
	 * total= gives the number before paging.
	 */
	String listXml(Map<String, String> p, String owner, String session, String origin) {
		List<Job> list = new ArrayList<>();
		boolean bySession = "true".equalsIgnoreCase(p.get("filter_by_session"));
		synchronized (this) {
			for (Job job : jobs.values()) {
				if (job.owner.equals(owner) && (!bySession || job.session.equals(session)) && matches(job, p)) {
					list.add(job);
				}
			}
		}
		String[] order = p.getOrDefault("order", "CREATION_TIME:DESC").split(":");
		Comparator<Job> cmp = order[0].equals("PHASE_ID") ? Comparator.comparing(j -> j.phase) : Comparator.comparingLong(j -> j.created);
		list.sort(order.length > 1 && order[1].equalsIgnoreCase("ASC") ? cmp : cmp.reversed());
		int offset = Math.max(0, Integer.parseInt(p.getOrDefault("offset", "0")));
		int limit = Integer.parseInt(p.getOrDefault("limit", String.valueOf(list.size())));
		StringBuilder sb = new StringBuilder(header("uws:jobs")).append(" total=\"").append(list.size()).append("\">\n");
		for (Job job : list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + Math.max(0, limit)))) {
			sb.append("<uws:job>\n").append(jobBody(job, origin)).append("</uws:job>\n");
		}
		return sb.append("</uws:jobs>\n").toString();
	}

	private static boolean matches(Job job, Map<String, String> p) {
		return contains(job.id, p.get("jobid")) && contains(job.name, p.get("jobname")) && contains(job.owner, p.get("owner"))
				&& (p.get("phase") == null || p.get("phase").equalsIgnoreCase(job.phase))
				&& contains(job.params.get("query"), p.get("query"))
				&& within(job.started, p.get("start_time_min"), p.get("start_time_max"))
				&& within(job.ended, p.get("end_time_min"), p.get("end_time_max"));
	}

	private static boolean contains(String value, String filter) {
		return filter == null || (value != null && value.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT)));
	}

	/** Times as "2024-05-01T13:00:00Z" (UTC). */
	private static boolean within(long millis, String min, String max) {
		if (min == null && max == null) {
			return true;
		}
		return millis > 0 && (min == null || millis >= Instant.parse(min).toEpochMilli())
				&& (max == null || millis <= Instant.parse(max).toEpochMilli());
	}
}
