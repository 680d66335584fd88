/*
 * Stand-in for the archive's TAP server, written for this project (stubs/server). One JDK
 * HttpServer serves the compiled client (static files at "/") and every request the client
 * sends, at the server root: the TAP service (tap, tap/sync, tap/async, tap/tables, ...), the
 * archive's own servlets (Transform, Upload, TableTool, IdManager, sendToVOSpace, LoginStatus,
 * servlet/target-resolver, ...), datalink (datalink/links, data) and a second, "external" TAP
 * service at ext/tap. Sign-in is not rebuilt: the logged-in user is a setting.
 *
 * Settings: --port N (0 = any free port), --user NAME, --app DIR, --data DIR, --vospace DIR.
 */
package tapstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executors;

import tapstub.ResultTable.Column;
import tapstub.TapService.QueryException;
import tapstub.Uws.Job;

public final class TapStubServer {

	/** An answer with an HTTP status other than 200. */
	static final class HttpError extends Exception {
		final int status;

		HttpError(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** One request: parameters (names case-insensitive) from the query string and the body, uploaded files. */
	static final class Req {
		HttpExchange ex;
		String path;
		String origin;
		String session;
		boolean newSession;
		final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		final Map<String, byte[]> files = new LinkedHashMap<>();

		String p(String name) {
			return params.get(name);
		}

		String p(String name, String def) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? def : v;
		}

		boolean flag(String name) {
			return "true".equalsIgnoreCase(params.get(name));
		}
	}

	private final String user;
	private final File app;
	private final File data;
	private final File vospace;
	private final TapService mainService;
	private final TapService extService;
	private final UserState state = new UserState();
	private final Uws uws = new Uws(state);
	private final List<List<String>> names;

	private TapStubServer(String user, File app, File data, File vospace) throws Exception {
		this.user = user;
		this.app = app;
		this.data = data;
		this.vospace = vospace;
		this.mainService = new TapService("main", "/tap", new File(data, "main"));
		this.extService = new TapService("ext", "/ext/tap", new File(data, "ext"));
		TapService.main = mainService;
		List<List<String>> list = ResultTable.parseCsv(read(new File(data, "names.csv")));
		this.names = list.subList(1, list.size());
		// Tables of other users found in the data are shared with the started user.
		for (String[] t : mainService.tables()) {
			if (user != null && t[0].startsWith("user_") && !t[0].equals("user_" + user)) {
				state.shareItem(t[0].substring(5), t[1], 0, List.of(user));
			}
		}
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> a = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			a.put(args[i], args[i + 1]);
		}
		File vospace = a.containsKey("--vospace") ? new File(a.get("--vospace"))
				: Files.createTempDirectory("tapstub-vospace").toFile();
		String user = a.get("--user");
		TapStubServer server = new TapStubServer(user == null || user.isBlank() ? null : user, new File(a.getOrDefault("--app", "target/www")),
				new File(a.getOrDefault("--data", "stubs/server/data")), vospace);
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				Integer.parseInt(a.getOrDefault("--port", "8080"))), 0);
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		System.out.println("listening on port " + http.getAddress().getPort());
	}

	// ------------------------------------------------------------------ helpers

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private String owner() {
		return user == null ? "anonymous" : user;
	}

	private String requireUser() throws HttpError {
		if (user == null) {
			throw new HttpError(403, "User not logged in");
		}
		return user;
	}

	private static void send(Req r, int status, String type, byte[] body, String... headers) throws IOException {
		r.ex.getResponseHeaders().set("Content-Type", type);
		r.ex.getResponseHeaders().set("Cache-Control", "no-cache");
		for (int i = 0; i + 1 < headers.length; i += 2) {
			r.ex.getResponseHeaders().set(headers[i], headers[i + 1]);
		}
		if (r.newSession) {
			r.ex.getResponseHeaders().add("Set-Cookie", "tapstub_session=" + r.session + "; Path=/");
		}
		r.ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = r.ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void send(Req r, int status, String type, String body) throws IOException {
		send(r, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** The archive's HTML error page: h1 title and an h2 + ul detail (read by UwsErrorMessageParser). */
	static String errorPage(String action, String message) {
		return "<html><head><title>SERVICE ERROR</title></head><body>\n<h1>SERVICE ERROR</h1>\n<h2>" + esc(action)
				+ "</h2>\n<ul><li><b>Action: </b>" + esc(action) + "</li><li><b>Message: </b>" + esc(message)
				+ "</li></ul>\n</body></html>\n";
	}

	/**
	 * A TAP error: a VOTable with the QUERY_STATUS ERROR INFO. Only '&' and '<' are escaped: the
	 * client cuts the message out of the raw text, so positions in a quoted query stay right.
	 */
	static String votableError(String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VOTABLE version=\"1.4\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.3\">\n"
				+ "<RESOURCE type=\"results\">\n<INFO name=\"QUERY_STATUS\" value=\"ERROR\">"
				+ message.replace("&", "&amp;").replace("<", "&lt;")
				+ "</INFO>\n</RESOURCE>\n</VOTABLE>\n";
	}

	private static String format(String f) {
		return f == null ? "votable" : f.trim().toLowerCase(Locale.ROOT);
	}

	// ------------------------------------------------------------------ request handling

	private void handle(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.ex = ex;
		try {
			r.path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			r.origin = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
			String cookies = String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", List.of()));
			for (String c : cookies.split(";")) {
				if (c.trim().startsWith("tapstub_session=")) {
					r.session = c.trim().substring(16);
				}
			}
			if (r.session == null) {
				r.session = UUID.randomUUID().toString();
				r.newSession = true;
				state.events(owner(), r.session);
			}
			parseParams(r, ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else if (body.length > 0) {
				parseParams(r, new String(body, StandardCharsets.UTF_8));
			}
			dispatch(r);
		} catch (HttpError e) {
			boolean tap = r.path.endsWith("/sync") || r.path.contains("/async");
			send(r, e.status, tap ? "application/x-votable+xml" : "text/html",
					tap ? votableError(e.getMessage()) : errorPage(r.path.replaceAll(".*/", ""), e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			send(r, 500, "text/html", errorPage(r.path.replaceAll(".*/", ""), e.toString()));
		} finally {
			ex.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void parseParams(Req r, String query) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int p = pair.indexOf('=');
			if (!pair.isEmpty()) {
				r.params.put(decode(p < 0 ? pair : pair.substring(0, p)), p < 0 ? "" : decode(pair.substring(p + 1)));
			}
		}
	}

	/** Form fields go to params, file parts (those with a filename) to files; a part without a file is dropped. */
	private static void parseMultipart(Req r, byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = between(headers, "name=\"", "\"");
			if (headers.contains("filename=\"")) {
				if (!headers.contains("filename=\"\"")) {
					r.files.put(name, content);
				}
			} else {
				r.params.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String between(String s, String from, String to) {
		int p = s.indexOf(from);
		return p < 0 ? "" : s.substring(p + from.length(), s.indexOf(to, p + from.length()));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private void dispatch(Req r) throws Exception {
		String p = r.path.replaceAll("/+$", "");
		if (p.startsWith("/ext/tap")) {
			if (!service(r, extService, p.substring(8))) {
				throw new HttpError(404, "Not found: " + r.path);
			}
			return;
		}
		if (p.equals("/tap") || p.startsWith("/tap/")) {
			String sub = p.substring(4);
			if (service(r, mainService, sub)) {
				return;
			}
			if (sub.startsWith("/async/")) {
				job(r, sub.substring(7).split("/"));
				return;
			}
			switch (sub) {
				case "/async": createJob(r); return;
				case "/jobs/async": send(r, 200, "text/xml", uws.listXml(r.params, owner(), r.session, r.origin)); return;
				case "/deletejobs": deleteJobs(r); return;
				case "/admin": renameJob(r); return;
				case "/glots": glots(r); return;
				case "/tasks": send(r, 200, "text/plain", String.valueOf(state.task(r.p("TASKID"), r.p("TASKTYPE", "")))); return;
				case "/event": send(r, 200, "text/plain", state.events(owner(), r.session)); return;
				case "/notification": notification(r); return;
				case "/share": share(r); return;
				default: throw new HttpError(404, "Not found: " + r.path);
			}
		}
		switch (p) {
			case "/Transform": transform(r); return;
			case "/Upload": upload(r); return;
			case "/TableTool": tableTool(r); return;
			case "/IdManager": send(r, 200, "application/json", "{\"id\":\"" + state.newId() + "\"}"); return;
			case "/sendToVOSpace": sendToVOSpace(r); return;
			case "/LoginStatus": loginStatus(r); return;
			case "/servlet/target-resolver": resolveTarget(r); return;
			case "/servlet/eq-coord-list-file-upload": coordinatesUpload(r); return;
			case "/datalink/links": datalinks(r); return;
			case "/data": datalinkData(r); return;
			default: staticFile(r);
		}
	}

	/** The endpoints every TAP service has; false when sub is not one of them. */
	private boolean service(Req r, TapService s, String sub) throws Exception {
		switch (sub) {
			case "": case "/capabilities": send(r, 200, "text/xml", CAPABILITIES); return true;
			case "/sync": sync(r, s); return true;
			case "/tables": tables(r, s); return true;
			case "/examples":
				TapService target = r.p("ext_tap_url") == null ? s : serviceAt(r.p("ext_tap_url"), r.origin);
				if (target == null) {
					throw new HttpError(404, "Unknown TAP service " + r.p("ext_tap_url"));
				}
				send(r, 200, "text/html", read(new File(new File(data, target.name), "examples.html")));
				return true;
			default: return false;
		}
	}

	/** The service of a TAP URL: this server's /ext/tap or its own root or /tap; null otherwise. */
	private TapService serviceAt(String url, String origin) {
		String u = url.trim().replaceAll("/+$", "");
		if (u.startsWith(origin)) {
			u = u.substring(origin.length());
		}
		return u.isEmpty() || u.equals("/tap") ? mainService : u.equals("/ext/tap") ? extService : null;
	}

	/** The plainest capabilities: the client only checks for status 200. */
	private static final String CAPABILITIES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<vosi:capabilities"
			+ " xmlns:vosi=\"http://www.ivoa.net/xml/VOSICapabilities/v1.0\">\n<capability standardID=\"ivo://ivoa.net/std/TAP\"/>\n"
			+ "</vosi:capabilities>\n";

	// ------------------------------------------------------------------ TAP

	private void sync(Req r, TapService s) throws Exception {
		if ("target_resolver".equalsIgnoreCase(r.p("REQUEST"))) {
			targetListUpload(r);
			return;
		}
		String query = r.p("QUERY");
		if (query == null || query.trim().isEmpty()) {
			throw new HttpError(400, "Missing parameter QUERY");
		}
		// Of the parameters TAP defines for a query, only REQUEST, QUERY and FORMAT are read.
		// LANG, MAXREC and RESPONSEFORMAT are ignored, so no row limit is applied and every result
		// row is returned.
		String id = uws.newJobId();
		String fmt = format(r.p("FORMAT"));
		try {
			ResultTable result = s.query(query, id);
			send(r, 200, ResultTable.mime(fmt), result.write(fmt),
					"Content-Disposition", "attachment; filename=\"sync_" + id + "." + ResultTable.extension(fmt) + "\"");
		} catch (QueryException e) {
			throw new HttpError(400, e.getMessage());
		}
	}

	private void tables(Req r, TapService s) throws Exception {
		String u = s == mainService ? user : null;
		Set<String> shared = u != null && r.flag("share_accessible") ? state.sharedWith(u) : Set.of();
		Set<String> only = r.p("tables") == null ? null : new TreeSet<>(Arrays.asList(r.p("tables").split(",")));
		send(r, 200, "text/xml", s.tablesXml(u, shared, only, !r.flag("only_tables")));
	}

	private void createJob(Req r) throws Exception {
		Map<String, String> params = new LinkedHashMap<>();
		params.put("request", r.p("REQUEST", "doQuery"));
		params.put("lang", r.p("LANG", "ADQL"));
		params.put("query", r.p("QUERY", ""));
		params.put("format", format(r.p("FORMAT")));
		for (String name : new String[] {"tapclient", "jobdescription", "jobtype", "ext_tap_url"}) {
			if (r.p(name) != null) {
				params.put(name, r.p(name));
			}
		}
		TapService s = "external_tap".equalsIgnoreCase(params.get("request")) ? serviceAt(r.p("ext_tap_url", ""), r.origin) : mainService;
		Job job = uws.create(owner(), r.session, r.p("jobname"), params, s);
		if ("RUN".equalsIgnoreCase(r.p("PHASE"))) {
			uws.run(job);
		}
		send(r, 303, "text/plain", new byte[0], "Location", r.origin + "/tap/async/" + job.id);
	}

	private Job findJob(String id) throws HttpError {
		Job job = uws.get(id);
		if (job == null || !job.owner.equals(owner())) {
			throw new HttpError(404, "Job not found: " + id);
		}
		return job;
	}

	/** tap/async/<id>[/phase | /results/result]. */
	private void job(Req r, String[] parts) throws Exception {
		Job job = findJob(parts[0]);
		String what = parts.length > 1 ? parts[1] : "";
		// The HTTP method is never checked. A DELETE of a job, which UWS uses to remove it, gets
		// the job document as a GET would.
		if (what.isEmpty()) {
			send(r, 200, "text/xml", uws.jobXml(job, r.origin));
		} else if (what.equals("phase")) {
			send(r, 200, "text/plain", job.phase);
		} else if (what.equals("results") && parts.length == 3 && parts[2].equals("result") && job.result != null) {
			String fmt = r.p("format") == null ? job.format() : format(r.p("format"));
			send(r, 200, ResultTable.mime(fmt), job.result.write(fmt),
					"Content-Disposition", "attachment; filename=\"" + job.id + "." + ResultTable.extension(fmt) + "\"");
		} else {
			throw new HttpError(404, "No " + String.join("/", parts) + " for job " + job.id + " (phase " + job.phase + ")");
		}
	}

	private void deleteJobs(Req r) throws Exception {
		List<Job> jobs = new ArrayList<>();
		for (String id : r.p("JOB_IDS", "").split(",")) {
			if (!id.trim().isEmpty()) {
				jobs.add(findJob(id.trim()));
			}
		}
		for (Job job : jobs) {
			uws.delete(job);
		}
		send(r, 200, "text/plain", jobs.size() + " job(s) removed");
	}

	private void renameJob(Req r) throws Exception {
		if (!"job_change_name".equalsIgnoreCase(r.p("ACTION"))) {
			throw new HttpError(400, "Unknown action '" + r.p("ACTION") + "'");
		}
		Job job = findJob(r.p("JOBID", ""));
		uws.rename(job, r.p("JOBNAME", ""));
		send(r, 200, "text/plain", "OK");
	}

	/** A page of a job's results as TAP JSON (ALL_STRINGS=true: every value a string). */
	private void transform(Req r) throws Exception {
		Job job = findJob(r.p("JOBID", ""));
		if (job.result == null) {
			throw new HttpError(404, "Job " + job.id + " has no results (phase " + job.phase + ")");
		}
		int offset = Integer.parseInt(r.p("RESULTS_OFFSET", "0"));
		int size = Integer.parseInt(r.p("PAGESIZE", String.valueOf(job.result.rows.size())));
		send(r, 200, "application/json", job.result.json(r.flag("ALL_STRINGS"), offset, size));
	}

	// ------------------------------------------------------------------ GloTS

	/**
	 * search_tables: CSV (accessurl, ivoid, table_name, table_desc) of the tables of both services
	 * whose name or description holds the keyword; get_columns: CSV of the columns of the tables
	 * given as ids=table:ivoid,...
	 */
	private void glots(Req r) throws Exception {
		TapService[] services = {mainService, extService};
		StringBuilder sb = new StringBuilder();
		if ("search_tables".equals(r.p("action"))) {
			String keyword = r.p("keyword", "").trim().toLowerCase(Locale.ROOT);
			sb.append("accessurl,ivoid,table_name,table_desc\n");
			for (TapService s : services) {
				for (String[] t : s.tables()) {
					boolean listed = !t[0].startsWith("user_") && !t[0].equals("job_upload") && !t[0].equals("tap_schema");
					String text = (t[1] + " " + t[2]).toLowerCase(Locale.ROOT);
					if (listed && Arrays.stream(keyword.split("\\s+")).allMatch(text::contains)) {
						sb.append(r.origin).append(s == mainService ? "/" : s.path).append(',').append(s.ivoid).append(',')
							.append(t[1]).append(',').append(ResultTable.csvField(t[2] == null ? "" : t[2])).append('\n');
					}
				}
			}
		} else if ("get_columns".equals(r.p("action"))) {
			sb.append("accessurl,ivoid,table_name,column_name,description,unit,ucd,utype,datatype,principal,indexed,std\n");
			for (String id : r.p("ids", "").split(",")) {
				int p = id.indexOf(':');
				for (TapService s : services) {
					String table = p < 0 ? null : s.table(id.substring(0, p));
					if (table != null && s.ivoid.equals(id.substring(p + 1))) {
						for (Column c : s.columnsOf(table)) {
							sb.append(r.origin).append(s == mainService ? "/" : s.path).append(',').append(s.ivoid).append(',')
								.append(table).append(',').append(c.name);
							for (String v : new String[] {c.description, c.unit, c.ucd, c.utype, c.datatype}) {
								sb.append(',').append(v == null ? "" : ResultTable.csvField(v.replace('\n', ' ')));
							}
							sb.append(',').append(c.indexed || c.flags != 0).append(',').append(c.indexed).append(",false\n");
						}
					}
				}
			}
		} else {
			throw new HttpError(400, "Unknown action '" + r.p("action") + "'");
		}
		send(r, 200, "text/csv", sb.toString());
	}

	// ------------------------------------------------------------------ notifications, sharing, login

	private void notification(Req r) throws Exception {
		String action = r.p("action", "");
		if (action.equals("GetNotifications")) {
			send(r, 200, "text/plain", user == null ? "" : state.notifications(user));
		} else if (action.equals("MarkNotificationsAsRead")) {
			state.markRead(requireUser(), r.p("notifications_id", ""));
			send(r, 200, "text/plain", "OK");
		} else {
			throw new HttpError(400, "Unknown action '" + action + "'");
		}
	}

	private void share(Req r) throws Exception {
		try {
			send(r, 200, "text/plain", state.share(requireUser(), r.params));
		} catch (IllegalArgumentException e) {
			throw new HttpError(400, e.getMessage());
		}
	}

	/** User details: the client reads the user name and its details. */
	private void loginStatus(Req r) throws Exception {
		send(r, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<user_details>\n<username>" + esc(user == null ? "" : user)
				+ "</username>\n<user_name_details>" + esc(user == null ? "Anonymous user" : user) + "</user_name_details>\n</user_details>\n");
	}

	// ------------------------------------------------------------------ user tables

	private static final String TABLE_NAME = "[a-z0-9][a-z0-9_]*";

	/** Upload: DELETE=TRUE removes TABLE_NAME; otherwise creates it from JOBID's results or the uploaded file (by FORMAT). */
	private void upload(Req r) throws Exception {
		String u = requireUser();
		String name = r.p("TABLE_NAME", "").trim();
		if (r.flag("DELETE")) {
			deleteTable(r, u, name.contains(".") ? name : "user_" + u + "." + name);
			return;
		}
		name = name.substring(name.indexOf('.') + 1);
		if (!name.matches(TABLE_NAME)) {
			throw new HttpError(400, "Invalid table name '" + name + "': use lower-case letters, digits and '_'");
		}
		String fq = "user_" + u + "." + name;
		if (mainService.table(fq) != null) {
			throw new HttpError(409, "Table \"" + fq + "\" already exists");
		}
		String task = r.p("TASKID");
		ResultTable t;
		if (r.p("JOBID") != null) {
			Job job = findJob(r.p("JOBID"));
			if (job.result == null) {
				throw new HttpError(400, "Job " + job.id + " has no results (phase " + job.phase + ")");
			}
			state.task(task, "UPLOAD", 100);
			t = job.result;
		} else if (!r.files.isEmpty()) {
			String fmt = format(r.p("FORMAT"));
			if (!fmt.equals("csv") && !fmt.startsWith("votable")) {
				throw new HttpError(400, "The stand-in does not read " + fmt + " files: upload VOTable or CSV");
			}
			state.task(task, "UPLOAD", 100);
			byte[] file = r.files.values().iterator().next();
			try {
				t = fmt.equals("csv") ? ResultTable.readCsv(new String(file, StandardCharsets.UTF_8)) : ResultTable.readVotable(file);
			} catch (Exception e) {
				throw new HttpError(400, "Cannot read the uploaded file: " + e.getMessage());
			}
		} else {
			throw new HttpError(400, "No file and no JOBID given");
		}
		state.task(task, "PARSE", 100);
		List<Column> cols = userColumns(t);
		mainService.createTable(fq, r.p("TABLE_DESC", ""), cols, t.rows, 0);
		state.task(task, "INGESTION", 100);
		state.fire(u, 4000);
		send(r, 200, r.files.isEmpty() ? "text/plain" : "text/html", "Table " + fq + " created (" + t.rows.size() + " rows)");
	}

	/**
	 * Columns of a new user table: names made lower-case words; ra/dec/mag flags from UCDs or
	 * names; the first column is the primary key when its values are unique and never null.
	 */
	private static List<Column> userColumns(ResultTable t) {
		List<Column> cols = new ArrayList<>();
		Set<String> names = new TreeSet<>();
		for (Column c : t.columns) {
			String n = c.name.toLowerCase(Locale.ROOT).replaceAll("\\W", "_");
			while (!names.add(n)) {
				n = n + "_";
			}
			Column col = new Column(n, c.datatype);
			col.unit = c.unit;
			col.ucd = c.ucd;
			col.utype = c.utype;
			col.description = c.description;
			String ucd = c.ucd == null ? "" : c.ucd;
			col.flags = ucd.startsWith("pos.eq.ra") || (ucd.isEmpty() && n.equals("ra")) ? 1
					: ucd.startsWith("pos.eq.dec") || (ucd.isEmpty() && n.equals("dec")) ? 2
					: ucd.startsWith("phot.mag") ? 8 : 0;
			cols.add(col);
		}
		Set<Object> keys = new java.util.HashSet<>();
		if (!cols.isEmpty() && t.rows.stream().allMatch(row -> row[0] != null && keys.add(row[0]))) {
			cols.get(0).flags |= 16;
			cols.get(0).indexed = true;
		}
		return cols;
	}

	private void deleteTable(Req r, String u, String fq) throws Exception {
		String table = mainService.table(fq);
		if (table == null) {
			throw new HttpError(404, "Table \"" + fq + "\" not found");
		}
		if (!TapService.schemaOf(table).equals("user_" + u)) {
			throw new HttpError(403, "Table \"" + table + "\" does not belong to user " + u);
		}
		if (!r.flag("FORCE_REMOVAL")) {
			if (state.isShared(table)) {
				throw new HttpError(409, "Cannot drop \"" + table + "\" because shared item \"" + table + "\" depends on it");
			}
			for (String[] t : mainService.tables()) {
				if ("2".equals(t[3]) && t[2] != null && (t[2] + " ").contains(" " + table + " ")) {
					throw new HttpError(409, "Cannot drop \"" + table + "\" because \"" + t[1] + "\" depends on it");
				}
			}
		}
		state.removeItem(table);
		mainService.dropTable(table);
		state.fire(u, 4002);
		send(r, 200, "text/plain", "Table " + table + " removed");
	}

	/** TableTool ACTION=edit: UCD, utype, indexed and flags of columns (TABLEi_COLj_...). */
	private void tableTool(Req r) throws Exception {
		String u = requireUser();
		if (!"edit".equalsIgnoreCase(r.p("ACTION"))) {
			throw new HttpError(400, "Unknown action '" + r.p("ACTION") + "'");
		}
		String task = r.p("TASKID");
		int numTables = Integer.parseInt(r.p("NUMTABLES", "0"));
		state.task(task, "TABLE_EDIT", 0);
		for (int i = 0; i < numTables; i++) {
			String name = r.p("TABLE" + i, "");
			String table = mainService.table(name.contains(".") ? name : "user_" + u + "." + name);
			if (table == null || !TapService.schemaOf(table).equals("user_" + u)) {
				throw new HttpError(404, "Table \"" + name + "\" not found in the schema of user " + u);
			}
			int numCols = Integer.parseInt(r.p("TABLE" + i + "_NUMCOLS", "0"));
			for (int j = 0; j < numCols; j++) {
				String col = "TABLE" + i + "_COL" + j;
				try {
					mainService.editColumn(table, r.p(col, ""), nullable(r.p(col + "_UCD")), nullable(r.p(col + "_UTYPE")),
							r.flag(col + "_INDEXED"), flags(r.p(col + "_FLAGS")));
				} catch (SQLException e) {
					throw new HttpError(400, e.getMessage());
				}
			}
			state.task(task, "TABLE_EDIT", (i + 1) * 100 / numTables);
		}
		state.task(task, "TABLE_EDIT", 100);
		state.fire(u, 4001);
		send(r, 200, "text/plain", "OK");
	}

	private static String nullable(String s) {
		return s == null || s.isEmpty() || s.equalsIgnoreCase("null") ? null : s;
	}

	/** Column flags as names: "ra", "dec", "flux", "mag", "pk", comma-separated. */
	private static int flags(String s) {
		if (nullable(s) == null) {
			return 0;
		}
		int flags = 0;
		List<String> ids = Arrays.asList("ra", "dec", "flux", "mag", "pk");
		for (String f : s.split(",")) {
			int k = ids.indexOf(f.trim().toLowerCase(Locale.ROOT));
			flags |= k < 0 ? 0 : 1 << k;
		}
		return flags;
	}

	// ------------------------------------------------------------------ VOSpace

	/**
	 * Writes a job's results (in its format) to <vospace folder>/<user>/<location>/<file name>,
	 * reporting the progress of tasks VOSPACE_INIT and PARSE.
	 */
	private void sendToVOSpace(Req r) throws Exception {
		String u = requireUser();
		String task = r.p("TASKID");
		Job job = findJob(r.p("JOBID", ""));
		if (job.result == null) {
			throw new HttpError(400, "Job " + job.id + " has no results (phase " + job.phase + ")");
		}
		// vos://<authority>/<user>/<folders>, the user's folder is added when missing
		String location = r.p("LOCATION", "").replaceFirst("^vos://[^/]*", "").replaceFirst("^/+", "");
		location = location.equals(u) || location.startsWith(u + "/") ? location.substring(u.length()) : location;
		Path root = new File(vospace, u).toPath();
		Path dir = root.resolve(location.replaceFirst("^/+", ""));
		Path file = dir.resolve(r.p("FILE_NAME", job.id + "." + ResultTable.extension(job.format())));
		Files.createDirectories(dir);
		state.task(task, "VOSPACE_INIT", 100);
		if (Files.exists(file) && !r.flag("OVERWRITE")) {
			throw new HttpError(409, "File " + r.p("FILE_NAME") + " already exists in " + r.p("LOCATION"));
		}
		byte[] bytes = job.result.write(job.format());
		try (OutputStream out = Files.newOutputStream(file)) {
			int chunk = Math.max(1, bytes.length / 10 + 1);
			for (int i = 0; i < bytes.length; i += chunk) {
				out.write(bytes, i, Math.min(chunk, bytes.length - i));
				state.task(task, "PARSE", (int) ((long) Math.min(bytes.length, i + chunk) * 100 / bytes.length));
			}
		}
		state.task(task, "PARSE", 100);
		send(r, 200, "text/plain", "Written " + bytes.length + " bytes to " + root.relativize(file));
	}

	// ------------------------------------------------------------------ target resolver and uploads

	/** The entry of names.csv for a name (case, spaces and '_' ignored) known to the resolver (ALL = any). */
	private List<String> resolve(String name, String resolver) {
		String key = name.toLowerCase(Locale.ROOT).replaceAll("[\\s_]", "");
		for (List<String> n : names) {
			boolean byResolver = resolver == null || resolver.equalsIgnoreCase("ALL")
					|| Arrays.asList(n.get(7).toUpperCase(Locale.ROOT).split(" ")).contains(resolver.toUpperCase(Locale.ROOT));
			if (byResolver && n.get(0).toLowerCase(Locale.ROOT).replaceAll("[\\s_]", "").equals(key)) {
				return n;
			}
		}
		return null;
	}

	/** name, ra, dec and, when all four are known, pm_ra, pm_dec, parallax, radial velocity; tab-separated. */
	private static String targetLine(List<String> n) {
		boolean motion = n.subList(3, 7).stream().noneMatch(v -> v.trim().isEmpty());
		return String.join("\t", motion ? n.subList(0, 7) : n.subList(0, 3));
	}

	private void resolveTarget(Req r) throws Exception {
		String name = r.p("TARGET_NAME", "").trim();
		List<String> n = resolve(name, r.p("RESOLVER_TYPE", "ALL"));
		if (n == null) {
			throw new HttpError(404, "Target '" + name + "' not found by resolver " + r.p("RESOLVER_TYPE", "ALL"));
		}
		send(r, 200, "text/plain", targetLine(n) + "\n");
	}

	/** A table job_upload.job<n> (id, ra, dec, parallax, pm_ra, pm_dec, radial_velocity); the lines naming it. */
	private String uploadTable(List<Object[]> rows) throws SQLException {
		String n = state.newId();
		List<Column> cols = new ArrayList<>();
		cols.add(new Column("id", "VARCHAR"));
		for (String c : new String[] {"ra", "dec", "parallax", "pm_ra", "pm_dec", "radial_velocity"}) {
			cols.add(new Column(c, "DOUBLE"));
		}
		mainService.createTable("job_upload.job" + n, "Uploaded target list", cols, rows, 0);
		return "TABLE_NAME=job_upload.job" + n + "\nSERVER_VOTABLE_NAME=JOB:" + n + "\n";
	}

	private static String uploadError(String message) {
		return "<html><body><h1>HTTP Status 400 - Bad Request</h1><p>UPLOAD ERROR: " + esc(message) + "</p></body></html>";
	}

	/**
	 * tap/sync REQUEST=target_resolver: a file of target names, one a line. Answer (text read by
	 * TargetListFileUploader): a line per target, "name\tra\tdec[...]" or
	 * "TARGET_NOT_FOUND\tname\tline" / "TARGET_WRONG_FORMAT\tname\tline"; when all resolve and
	 * WRITE_VOTABLE=true, TABLE_NAME= and SERVER_VOTABLE_NAME= of the server table holding them.
	 */
	private void targetListUpload(Req r) throws Exception {
		if (r.files.isEmpty()) {
			send(r, 400, "text/html", uploadError("no file uploaded"));
			return;
		}
		String[] lines = new String(r.files.values().iterator().next(), StandardCharsets.UTF_8).split("\r?\n");
		StringBuilder sb = new StringBuilder();
		List<Object[]> rows = new ArrayList<>();
		boolean all = true;
		for (int i = 0; i < lines.length; i++) {
			String name = lines[i].trim();
			if (name.isEmpty()) {
				continue;
			}
			List<String> n = name.matches("[\\w .+\\-*']+") ? resolve(name, "ALL") : null;
			if (n == null) {
				all = false;
				sb.append(name.matches("[\\w .+\\-*']+") ? "TARGET_NOT_FOUND\t" : "TARGET_WRONG_FORMAT\t").append(esc(name))
					.append('\t').append(i + 1).append('\n');
			} else {
				sb.append(targetLine(n)).append('\n');
				Object[] row = new Object[7];
				row[0] = n.get(0);
				row[1] = Double.valueOf(n.get(1));
				row[2] = Double.valueOf(n.get(2));
				int[] from = {5, 3, 4, 6};
				for (int k = 0; k < 4; k++) {
					row[3 + k] = n.get(from[k]).trim().isEmpty() ? null : Double.valueOf(n.get(from[k]));
				}
				rows.add(row);
			}
		}
		if (all && !rows.isEmpty() && r.flag("WRITE_VOTABLE")) {
			sb.append(uploadTable(rows));
		}
		send(r, 200, "text/html", sb.toString());
	}

	/**
	 * servlet/eq-coord-list-file-upload: a file of "RA,Dec" lines (degrees or sexagesimal). The
	 * lines are echoed; when all are valid, TABLE_NAME= and SERVER_VOTABLE_NAME= follow.
	 */
	private void coordinatesUpload(Req r) throws Exception {
		if (r.files.isEmpty()) {
			send(r, 400, "text/html", uploadError("no file uploaded"));
			return;
		}
		StringBuilder sb = new StringBuilder();
		List<Object[]> rows = new ArrayList<>();
		boolean all = true;
		for (String line : new String(r.files.values().iterator().next(), StandardCharsets.UTF_8).split("\r?\n")) {
			if (line.trim().isEmpty()) {
				continue;
			}
			sb.append(esc(line.trim())).append('\n');
			String[] f = line.split(",");
			Double ra = f.length == 2 ? angle(f[0], 15) : null;
			Double dec = f.length == 2 ? angle(f[1], 1) : null;
			if (ra == null || dec == null || ra < 0 || ra >= 360 || Math.abs(dec) > 90) {
				all = false;
			} else {
				rows.add(new Object[] {String.valueOf(rows.size() + 1), ra, dec, null, null, null, null});
			}
		}
		if (all && !rows.isEmpty()) {
			sb.append(uploadTable(rows));
		}
		send(r, 200, "text/html", sb.toString());
	}

	/** Degrees from decimal text or from "a:b:c" / "a b c" (hours when factor is 15); null when unreadable. */
	private static Double angle(String text, double factor) {
		String s = text.trim();
		try {
			if (s.matches("[-+]?\\d+(\\.\\d*)?")) {
				return Double.valueOf(s);
			}
			String[] p = s.split("[:\\s]+");
			if (p.length != 3) {
				return null;
			}
			double v = Math.abs(Double.parseDouble(p[0])) + Double.parseDouble(p[1]) / 60 + Double.parseDouble(p[2]) / 3600;
			return (s.startsWith("-") ? -v : v) * factor;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ datalink

	/**
	 * The ids of a datalink request: "job:<jobid>.<column>" (the values of that result column),
	 * "<schema>.<table>.<column>" (the values of that table column) or a comma-separated list.
	 */
	private List<String> datalinkIds(String id) throws Exception {
		List<String> ids = new ArrayList<>();
		int dot = id.lastIndexOf('.');
		ResultTable values = null;
		if (id.startsWith("job:") && dot > 0) {
			values = findJob(id.substring(4, dot)).result;
		} else if (dot > 0 && mainService.table(id.substring(0, dot)) != null) {
			String table = mainService.table(id.substring(0, dot));
			try {
				values = mainService.query("SELECT DISTINCT " + TapService.q(id.substring(dot + 1)) + " FROM "
						+ TapService.q(TapService.schemaOf(table)) + "." + TapService.q(TapService.tableOf(table)), "datalink");
			} catch (QueryException e) {
				throw new HttpError(400, e.getMessage());
			}
		}
		if (values == null) {
			for (String s : id.split(",")) {
				if (!s.trim().isEmpty()) {
					ids.add(s.trim());
				}
			}
			return ids;
		}
		int col = id.startsWith("job:") ? values.index(id.substring(dot + 1)) : 0;
		if (col < 0) {
			throw new HttpError(400, "No column " + id.substring(dot + 1) + " in the results of " + id.substring(4, dot));
		}
		for (Object[] row : values.rows) {
			if (row[col] != null && !ids.contains(row[col].toString())) {
				ids.add(row[col].toString());
			}
		}
		return ids;
	}

	/** The epoch photometry of the given source ids. */
	private ResultTable epochPhotometry(List<String> ids) throws Exception {
		List<String> numbers = new ArrayList<>();
		for (String id : ids) {
			if (id.matches("\\d+")) {
				numbers.add(id);
			}
		}
		return mainService.query("SELECT * FROM survey.epoch_photometry WHERE source_id IN ("
				+ (numbers.isEmpty() ? "NULL" : String.join(",", numbers)) + ") ORDER BY source_id, obs_time", "datalink");
	}

	/** datalink/links: a DataLink VOTable with, per id, its EPOCH_PHOTOMETRY link or an error row. */
	private void datalinks(Req r) throws Exception {
		String type = r.p("RETRIEVAL_TYPE", "ALL").toUpperCase(Locale.ROOT);
		ResultTable links = new ResultTable();
		for (String c : new String[] {"ID", "access_url", "service_def", "error_message", "semantics", "description",
			"content_type", "content_length"}) {
			links.columns.add(new Column(c, c.equals("content_length") ? "BIGINT" : "VARCHAR"));
		}
		for (String id : datalinkIds(r.p("ID", ""))) {
			if (!type.equals("ALL") && !type.equals("EPOCH_PHOTOMETRY")) {
				continue;
			}
			ResultTable data = epochPhotometry(List.of(id));
			if (data.rows.isEmpty()) {
				links.rows.add(new Object[] {id, null, null, "NotFoundFault: no epoch photometry for " + id, "#this", null, null, null});
			} else {
				links.rows.add(new Object[] {id, r.origin + "/data?RETRIEVAL_TYPE=EPOCH_PHOTOMETRY&ID=" + id + "&FORMAT=votable",
					null, null, "#this", "Epoch photometry", "application/x-votable+xml",
					(long) data.write("votable").length});
			}
		}
		// a download when the page posts its form; the links search reads the same answer
		send(r, 200, "application/x-votable+xml", links.votable(false).getBytes(StandardCharsets.UTF_8),
				"Content-Disposition", "attachment; filename=\"datalinks.xml\"");
	}

	/** data: the epoch photometry of the ids (RETRIEVAL_TYPE ALL or EPOCH_PHOTOMETRY) in FORMAT. */
	private void datalinkData(Req r) throws Exception {
		String type = r.p("RETRIEVAL_TYPE", "ALL").toUpperCase(Locale.ROOT);
		if (!type.equals("ALL") && !type.equals("EPOCH_PHOTOMETRY")) {
			throw new HttpError(400, "Unknown RETRIEVAL_TYPE " + type);
		}
		String fmt = format(r.p("FORMAT"));
		ResultTable data = epochPhotometry(datalinkIds(r.p("ID", "")));
		send(r, 200, ResultTable.mime(fmt), data.write(fmt),
				"Content-Disposition", "attachment; filename=\"epoch_photometry." + ResultTable.extension(fmt) + "\"");
	}

	// ------------------------------------------------------------------ static files

	private void staticFile(Req r) throws Exception {
		Path file = app.toPath().resolve(r.path.replaceFirst("^/+", ""));
		if (Files.isDirectory(file)) {
			file = file.resolve("index.html");
		}
		if (!Files.isRegularFile(file)) {
			throw new HttpError(404, "Not found: " + r.path);
		}
		String name = file.getFileName().toString();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		// Extensions missing from this map are sent as application/octet-stream, including svg,
		// json, ico and woff.
		Map<String, String> types = Map.of("html", "text/html", "js", "application/javascript", "css", "text/css",
				"png", "image/png", "gif", "image/gif");
		send(r, 200, types.getOrDefault(ext, "application/octet-stream"), Files.readAllBytes(file));
	}
}
