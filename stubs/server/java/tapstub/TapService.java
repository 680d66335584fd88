/*
 * Stand-in for the archive's TAP server, written for this project (stubs/server): one TAP
 * service on an in-memory H2 database. It loads its tables from CSV files (tables.csv,
 * columns.csv and one <schema>.<table>.csv each), keeps their metadata in TAP_SCHEMA, runs ADQL
 * (H2 understands TOP; the geometry functions are Java aliases, see Geometry), turns database
 * errors into ADQL-style messages with line/column positions, writes the VOSI tables document and
 * manages user tables (create, drop, edit, positional cross-match).
 */
package tapstub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tapstub.ResultTable.Column;

final class TapService {

	/** A query that cannot run; the message is the one shown to the user. */
	static final class QueryException extends Exception {
		QueryException(String message) {
			super(message);
		}
	}

	/** The main service: the cross-match function creates its tables there. */
	static TapService main;

	/** Owner of the job being run by the current thread (for crossmatch_positional). */
	static final ThreadLocal<String> OWNER = new ThreadLocal<>();

	final String name;
	final String path;
	final String ivoid;
	private final String jdbc;

	TapService(String name, String path, File dir) throws Exception {
		this.name = name;
		this.path = path;
		this.ivoid = "ivo://stand-in.local" + path;
		this.jdbc = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE";
		try (Connection c = connect(); Statement s = c.createStatement()) {
			for (String[] alias : Geometry.ALIASES) {
				s.execute("CREATE ALIAS " + alias[0] + " FOR \"tapstub.Geometry." + alias[1] + "\"");
			}
			s.execute("CREATE SCHEMA tap_schema");
			s.execute("CREATE TABLE tap_schema.schemas (schema_name VARCHAR PRIMARY KEY, description VARCHAR, utype VARCHAR)");
			s.execute("CREATE TABLE tap_schema.tables (schema_name VARCHAR, table_name VARCHAR PRIMARY KEY, table_type VARCHAR,"
					+ " description VARCHAR, utype VARCHAR, flags INTEGER)");
			s.execute("CREATE TABLE tap_schema.columns (table_name VARCHAR, column_name VARCHAR, description VARCHAR, unit VARCHAR,"
					+ " ucd VARCHAR, utype VARCHAR, datatype VARCHAR, principal INTEGER, indexed INTEGER, std INTEGER,"
					+ " flags INTEGER, ref VARCHAR, column_index INTEGER)");
		}
		Map<String, List<Column>> columns = new LinkedHashMap<>();
		List<List<String>> columnLines = ResultTable.parseCsv(read(new File(dir, "columns.csv")));
		for (List<String> l : columnLines.subList(1, columnLines.size())) {
			Column c = new Column(l.get(1).trim(), l.get(2).trim());
			c.unit = l.get(3).trim().isEmpty() ? null : l.get(3).trim();
			c.ucd = l.get(4).trim().isEmpty() ? null : l.get(4).trim();
			c.utype = l.get(5).trim().isEmpty() ? null : l.get(5).trim();
			c.flags = Integer.parseInt(l.get(6).trim());
			c.indexed = Boolean.parseBoolean(l.get(7).trim());
			c.ref = l.get(8).trim().isEmpty() ? null : l.get(8).trim();
			c.description = String.join(",", l.subList(9, l.size())).trim();
			columns.computeIfAbsent(l.get(0).trim(), k -> new ArrayList<>()).add(c);
		}
		List<List<String>> tables = ResultTable.parseCsv(read(new File(dir, "tables.csv")));
		for (List<String> l : tables.subList(1, tables.size())) {
			String fq = l.get(0).trim();
			List<Column> cols = columns.get(fq);
			List<List<String>> data = ResultTable.parseCsv(read(new File(dir, fq + ".csv")));
			List<Object[]> rows = new ArrayList<>();
			for (List<String> r : data.subList(1, data.size())) {
				Object[] row = new Object[cols.size()];
				for (int i = 0; i < cols.size(); i++) {
					row[i] = ResultTable.value(r.get(data.get(0).indexOf(cols.get(i).name)), cols.get(i).datatype);
				}
				rows.add(row);
			}
			createTable(fq, String.join(",", l.subList(1, l.size())).trim(), cols, rows, 0);
		}
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	Connection connect() throws SQLException {
		return DriverManager.getConnection(jdbc);
	}

	static String q(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"';
	}

	static String schemaOf(String fq) {
		int p = fq.indexOf('.');
		return p < 0 ? "public" : fq.substring(0, p);
	}

	static String tableOf(String fq) {
		return fq.substring(fq.indexOf('.') + 1);
	}

	// ------------------------------------------------------------------ tables and metadata

	/**
	 * Creates and fills a table and registers it in TAP_SCHEMA. Table flags: 2 for a cross-match
	 * table, else 1 when columns are flagged ra (1) and dec (2).
	 */
	synchronized void createTable(String fq, String description, List<Column> cols, List<Object[]> rows, int tableFlags)
			throws SQLException {
		String schema = schemaOf(fq);
		String table = q(schema) + "." + q(tableOf(fq));
		int flagsFound = 0;
		StringBuilder ddl = new StringBuilder("CREATE TABLE " + table + " (");
		StringBuilder insert = new StringBuilder("INSERT INTO " + table + " VALUES (");
		for (int i = 0; i < cols.size(); i++) {
			ddl.append(i > 0 ? ", " : "").append(q(cols.get(i).name)).append(' ').append(cols.get(i).datatype);
			insert.append(i > 0 ? ", ?" : "?");
			flagsFound |= cols.get(i).flags;
		}
		if (tableFlags == 0 && (flagsFound & 3) == 3) {
			tableFlags = 1;
		}
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("CREATE SCHEMA IF NOT EXISTS " + q(schema));
			s.execute(ddl.append(')').toString());
			try (PreparedStatement ps = c.prepareStatement(insert.append(')').toString())) {
				for (Object[] row : rows) {
					for (int i = 0; i < row.length; i++) {
						ps.setObject(i + 1, row[i]);
					}
					ps.addBatch();
				}
				ps.executeBatch();
			}
			try (PreparedStatement ps = c.prepareStatement("MERGE INTO tap_schema.schemas KEY (schema_name) VALUES (?, ?, NULL)")) {
				ps.setString(1, schema);
				ps.setString(2, schema.startsWith("user_") ? "Tables of user " + schema.substring(5) : "Schema " + schema);
				ps.execute();
			}
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO tap_schema.tables VALUES (?, ?, 'table', ?, NULL, ?)")) {
				ps.setString(1, schema);
				ps.setString(2, fq);
				ps.setString(3, description);
				ps.setInt(4, tableFlags);
				ps.execute();
			}
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO tap_schema.columns VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, ?, ?)")) {
				for (int i = 0; i < cols.size(); i++) {
					Column col = cols.get(i);
					ps.setString(1, fq);
					ps.setString(2, col.name);
					ps.setString(3, col.description);
					ps.setString(4, col.unit);
					ps.setString(5, col.ucd);
					ps.setString(6, col.utype);
					ps.setString(7, col.datatype);
					ps.setInt(8, col.flags != 0 || col.indexed ? 1 : 0);
					ps.setInt(9, col.indexed ? 1 : 0);
					ps.setInt(10, col.flags);
					ps.setString(11, col.ref);
					ps.setInt(12, i);
					ps.execute();
					if (col.indexed) {
						s.execute("CREATE INDEX ON " + table + " (" + q(col.name) + ")");
					}
				}
			}
		}
	}

	synchronized void dropTable(String fq) throws SQLException {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			s.execute("DROP TABLE " + q(schemaOf(fq)) + "." + q(tableOf(fq)));
			for (String t : new String[] {"tables", "columns"}) {
				try (PreparedStatement ps = c.prepareStatement("DELETE FROM tap_schema." + t + " WHERE table_name = ?")) {
					ps.setString(1, fq);
					ps.execute();
				}
			}
		}
	}

	/** Qualified name as registered (case as stored), or null when there is no such table. */
	String table(String fq) throws SQLException {
		try (Connection c = connect();
				PreparedStatement ps = c.prepareStatement("SELECT table_name FROM tap_schema.tables WHERE LOWER(table_name) = LOWER(?)")) {
			ps.setString(1, fq.trim());
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Rows of TAP_SCHEMA.tables: schema, table, description, flags. */
	List<String[]> tables() throws SQLException {
		List<String[]> list = new ArrayList<>();
		try (Connection c = connect(); Statement s = c.createStatement()) {
			ResultSet rs = s.executeQuery("SELECT schema_name, table_name, description, flags FROM tap_schema.tables ORDER BY table_name");
			while (rs.next()) {
				list.add(new String[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
			}
		}
		return list;
	}

	List<Column> columnsOf(String fq) throws SQLException {
		return columns(fq).get(fq.toLowerCase(Locale.ROOT));
	}

	/** Column metadata by qualified table name (lower case), or of all tables when fq is null. */
	private Map<String, List<Column>> columns(String fq) throws SQLException {
		Map<String, List<Column>> map = new LinkedHashMap<>();
		try (Connection c = connect();
				PreparedStatement ps = c.prepareStatement("SELECT table_name, column_name, datatype, unit, ucd, utype, description,"
						+ " flags, indexed, ref FROM tap_schema.columns WHERE ? IS NULL OR LOWER(table_name) = LOWER(?)"
						+ " ORDER BY table_name, column_index")) {
			ps.setString(1, fq);
			ps.setString(2, fq);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Column col = new Column(rs.getString(2), rs.getString(3));
				col.unit = rs.getString(4);
				col.ucd = rs.getString(5);
				col.utype = rs.getString(6);
				col.description = rs.getString(7);
				col.flags = rs.getInt(8);
				col.indexed = rs.getInt(9) == 1;
				col.ref = rs.getString(10);
				map.computeIfAbsent(rs.getString(1).toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(col);
			}
		}
		return map;
	}

	long count(String fq) throws SQLException {
		try (Connection c = connect(); Statement s = c.createStatement()) {
			ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + q(schemaOf(fq)) + "." + q(tableOf(fq)));
			rs.next();
			return rs.getLong(1);
		}
	}

	/** Sets UCD, utype, indexed and flags of one column (TableTool edit) and the table's ra/dec flag. */
	synchronized void editColumn(String fq, String column, String ucd, String utype, boolean indexed, int flags) throws SQLException {
		List<Column> cols = columnsOf(fq);
		Column old = null;
		int tableFlags = 0;
		for (Column c : cols) {
			if (c.name.equalsIgnoreCase(column)) {
				old = c;
				c.flags = flags;
			}
			tableFlags |= c.flags;
		}
		if (old == null) {
			throw new SQLException("Column '" + column + "' not found in table '" + fq + "'");
		}
		try (Connection c = connect(); Statement s = c.createStatement();
				PreparedStatement ps = c.prepareStatement("UPDATE tap_schema.columns SET ucd = ?, utype = ?, indexed = ?, flags = ?,"
						+ " principal = ? WHERE table_name = ? AND column_name = ?");
				PreparedStatement pt = c.prepareStatement("UPDATE tap_schema.tables SET flags = ? WHERE table_name = ? AND flags <> 2")) {
			ps.setString(1, ucd);
			ps.setString(2, utype);
			ps.setInt(3, indexed ? 1 : 0);
			ps.setInt(4, flags);
			ps.setInt(5, flags != 0 || indexed ? 1 : 0);
			ps.setString(6, fq);
			ps.setString(7, old.name);
			ps.execute();
			pt.setInt(1, (tableFlags & 3) == 3 ? 1 : 0);
			pt.setString(2, fq);
			pt.execute();
			String index = q(schemaOf(fq)) + "." + q("ix_" + tableOf(fq) + "_" + old.name);
			if (indexed && !old.indexed) {
				s.execute("CREATE INDEX " + index + " ON " + q(schemaOf(fq)) + "." + q(tableOf(fq)) + " (" + q(old.name) + ")");
			} else if (!indexed && old.indexed) {
				s.execute("DROP INDEX IF EXISTS " + index);
			}
		}
	}

	// ------------------------------------------------------------------ ADQL

	/** Runs an ADQL query; jobId names the job in error messages. */
	ResultTable query(String adql, String jobId) throws QueryException {
		String sql = checkAdql(adql, jobId);
		Map<String, Column> known = new LinkedHashMap<>();
		try (Connection c = connect()) {
			for (Map.Entry<String, List<Column>> e : columns(null).entrySet()) {
				for (Column col : e.getValue()) {
					known.put(e.getKey() + "." + col.name.toLowerCase(Locale.ROOT), col);
				}
			}
			try (PreparedStatement ps = c.prepareStatement(sql)) {
				return ResultTable.fromResultSet(ps.executeQuery(), known);
			}
		} catch (SQLException e) {
			throw new QueryException(message(adql, jobId, e));
		}
	}

	private static String prefix(String adql, String jobId) {
		return "Cannot parse query '" + adql + "' for job '" + jobId + "': ";
	}

	/**
	 * ADQL is one SELECT: anything else, or a ';' before the end, is a syntax error. Returns the
	 * text given to H2, which is the query itself (so H2's error positions are ADQL positions).
	 */
	private static String checkAdql(String adql, String jobId) throws QueryException {
		Matcher m = Pattern.compile("\\s*\\(*\\s*(\\S*)").matcher(adql);
		m.lookingAt();
		String first = m.group(1).replaceAll("\\W.*", "");
		if (!first.equalsIgnoreCase("SELECT") && !first.equalsIgnoreCase("WITH")) {
			int at = first.isEmpty() ? adql.length() : m.start(1);
			throw new QueryException(prefix(adql, jobId) + "Encountered \"" + (first.isEmpty() ? "<EOF>" : first) + "\" "
					+ span(adql, at, at + Math.max(1, first.length())) + ". Was expecting: \"SELECT\"");
		}
		boolean quoted = false;
		boolean literal = false;
		// Only the leading keyword and a stray ';' are checked before this point. The rest of the
		// text goes to H2 as SQL, so H2 syntax outside ADQL is accepted. Errors other than unknown
		// identifiers and syntax errors keep H2's own wording (see message).
		String sql = adql.replaceAll(";\\s*$", "");
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (ch == '\'' && !quoted) {
				literal = !literal;
			} else if (ch == '"' && !literal) {
				quoted = !quoted;
			} else if (ch == ';' && !quoted && !literal) {
				throw new QueryException(prefix(adql, jobId) + "Encountered \";\" " + span(adql, i, i + 1) + ". Was expecting: <EOF>");
			}
		}
		return topWithOffset(sql);
	}

	/**
	 * ADQL 2.1 "SELECT TOP n ... OFFSET m" (TOP counted after the offset): H2 takes no TOP with an
	 * OFFSET, so that SELECT gets "OFFSET m ROWS FETCH FIRST n ROWS ONLY" instead of both.
	 */
	static String topWithOffset(String sql) {
		Matcher off = Pattern.compile("(?i)\\bOFFSET\\s+(\\d+)\\b(?!\\s+ROWS?\\b)").matcher(sql);
		while (off.find()) {
			int depth = 0;
			int i = off.start() - 1;
			for (; i >= 0; i--) {
				char ch = sql.charAt(i);
				depth += ch == ')' ? 1 : ch == '(' ? -1 : 0;
				if (depth == 0 && sql.regionMatches(true, i, "SELECT", 0, 6)) {
					break;
				}
			}
			Matcher top = Pattern.compile("(?i)SELECT\\s+(DISTINCT\\s+)?(TOP\\s+(\\d+))\\s").matcher(sql);
			if (i >= 0 && top.find(i) && top.start() == i) {
				String rows = " ROWS FETCH FIRST " + top.group(3) + " ROWS ONLY";
				sql = sql.substring(0, top.start(2)) + sql.substring(top.end(2), off.end()) + rows + sql.substring(off.end());
				off = off.pattern().matcher(sql);
			}
		}
		return sql;
	}

	/** "[l.1 c.8 - l.1 c.11]": lines and columns from 1, the end column exclusive. */
	static String span(String text, int start, int end) {
		return "[" + lineCol(text, start) + " - " + lineCol(text, end) + "]";
	}

	private static String lineCol(String text, int offset) {
		int line = 1;
		int lineStart = 0;
		for (int i = 0; i < offset && i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				line++;
				lineStart = i + 1;
			}
		}
		return "l." + line + " c." + (offset - lineStart + 1);
	}

	/** An ADQL-style message for a database error on the query. */
	private static String message(String adql, String jobId, SQLException e) {
		String msg = e.getMessage();
		int p = msg.indexOf("; SQL statement:");
		String first = p < 0 ? msg : msg.substring(0, p);
		switch (e.getErrorCode()) {
			case 42122: case 42102: case 42103: case 42104: case 90079: case 90022:
				int s = first.indexOf('"');
				String id = unescape(first.substring(s + 1, first.indexOf('"', s + 1)));
				Matcher m = Pattern.compile("(?i)(?<![\\w.\"])(\\w+\\.)*" + Pattern.quote(id) + "(?![\\w\"])").matcher(adql);
				String where = "";
				if (m.find()) {
					where = " " + span(adql, m.start(), m.end());
					id = m.group();
				}
				return prefix(adql, jobId) + "1 unresolved identifiers: " + id + where + " !";
			case 42000: case 42001:
				int star = first.indexOf("[*]");
				int offset = unescape(first.substring(first.indexOf('"') + 1, star)).length();
				int end = offset;
				while (end < adql.length() && (Character.isLetterOrDigit(adql.charAt(end)) || adql.charAt(end) == '_')) {
					end++;
				}
				if (end == offset && offset < adql.length()) {
					end++;
				}
				String token = offset >= adql.length() || adql.substring(offset).trim().isEmpty() ? "<EOF>" : adql.substring(offset, end);
				int exp = first.indexOf("; expected ");
				return prefix(adql, jobId) + "Encountered \"" + token + "\" " + span(adql, offset, Math.max(end, offset + 1)) + "."
						+ (exp < 0 ? "" : " Was expecting: " + first.substring(exp + 11));
			case 90105:
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				return "Error while executing the query of job '" + jobId + "': " + cause.getMessage();
			default:
				return "Error while executing the query of job '" + jobId + "': " + first;
		}
	}

	/** Undoes H2's quoting of a statement inside its messages ("" and \\XXXX escapes). */
	private static String unescape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '"' && i + 1 < s.length() && s.charAt(i + 1) == '"') {
				i++;
			} else if (ch == '\\' && i + 4 < s.length() && s.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
				ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
				i += 4;
			} else if (ch == '\\' && i + 1 < s.length() && s.charAt(i + 1) == '\\') {
				i++;
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ VOSI

	/**
	 * The VOSI tableset. User schemas: only the user's own, plus tables shared with the user.
	 * only: qualified names to list (null = all); withColumns false gives tables only.
	 */
	String tablesXml(String user, Set<String> shared, Set<String> only, boolean withColumns) throws SQLException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<vosi:tableset xmlns:vosi=\"http://www.ivoa.net/xml/VOSITables/v1.0\""
				+ " xmlns:vs=\"http://www.ivoa.net/xml/VODataService/v1.1\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:esatapplus=\"http://esa.int/xml/EsaTapPlus\">\n");
		Map<String, List<String[]>> bySchema = new LinkedHashMap<>();
		String own = user == null ? null : "user_" + user;
		if (own != null && only == null) {
			bySchema.put(own, new ArrayList<>());
		}
		Set<String> lowerOnly = new HashSet<>();
		if (only != null) {
			only.forEach(t -> lowerOnly.add(t.trim().toLowerCase(Locale.ROOT)));
		}
		for (String[] t : tables()) {
			String schema = t[0];
			boolean visible = !schema.equals("job_upload")
					&& (!schema.startsWith("user_") || schema.equals(own) || shared.contains(t[1]))
					&& (only == null || lowerOnly.contains(t[1].toLowerCase(Locale.ROOT)));
			if (visible) {
				bySchema.computeIfAbsent(schema, k -> new ArrayList<>()).add(t);
			}
		}
		Map<String, List<Column>> columns = withColumns ? columns(null) : null;
		for (Map.Entry<String, List<String[]>> e : bySchema.entrySet()) {
			String schema = e.getKey();
			sb.append("<schema esatapplus:public=\"").append(!schema.startsWith("user_")).append("\">\n<name>")
				.append(TapStubServer.esc(schema)).append("</name>\n");
			for (String[] t : e.getValue()) {
				sb.append("<table type=\"table\" esatapplus:size=\"").append(count(t[1])).append("\" esatapplus:flags=\"")
					.append(t[3]).append("\">\n<name>").append(TapStubServer.esc(t[1])).append("</name>\n");
				if (t[2] != null) {
					sb.append("<description>").append(TapStubServer.esc(t[2])).append("</description>\n");
				}
				if (withColumns) {
					for (Column c : columns.get(t[1].toLowerCase(Locale.ROOT))) {
						sb.append("<column esatapplus:flags=\"").append(c.flags).append('"');
						if (c.ref != null) {
							sb.append(" esatapplus:ref=\"").append(TapStubServer.esc(c.ref)).append('"');
						}
						sb.append(">\n<name>").append(TapStubServer.esc(c.name)).append("</name>");
						element(sb, "description", c.description);
						element(sb, "unit", c.unit);
						element(sb, "ucd", c.ucd);
						element(sb, "utype", c.utype);
						sb.append("<dataType xsi:type=\"vs:TAPType\">").append(c.datatype).append("</dataType>");
						if (c.indexed) {
							sb.append("<flag>indexed</flag>");
						}
						if (c.indexed || c.flags != 0) {
							sb.append("<flag>primary</flag>");
						}
						sb.append("\n</column>\n");
					}
				}
				sb.append("</table>\n");
			}
			sb.append("</schema>\n");
		}
		return sb.append("</vosi:tableset>\n").toString();
	}

	private static void element(StringBuilder sb, String name, String value) {
		if (value != null && !value.isEmpty()) {
			sb.append('<').append(name).append('>').append(TapStubServer.esc(value)).append("</").append(name).append('>');
		}
	}

	// ------------------------------------------------------------------ cross-match

	/**
	 * The ADQL function crossmatch_positional('sA','tA','sB','tB', radius arcsec, 'table'): creates
	 * user_<owner>.table with the pairs of rows of A and B closer than the radius (columns dist
	 * in arcsec, tA_keyA, tB_keyB) and returns the number of pairs.
	 */
	static int crossmatchPositional(String schemaA, String tableA, String schemaB, String tableB, double radius,
			String xmatchTable) throws SQLException {
		String owner = OWNER.get();
		if (owner == null || owner.equals("anonymous")) {
			throw new SQLException("Cross-match tables are created in the user schema: user not logged in");
		}
		String fq = "user_" + owner + "." + xmatchTable;
		if (main.table(fq) != null) {
			throw new SQLException("Cross-match output table already exists: " + fq);
		}
		String[] a = xmatchColumns(schemaA + "." + tableA);
		String[] b = xmatchColumns(schemaB + "." + tableB);
		List<Column> cols = new ArrayList<>();
		cols.add(new Column("dist", "DOUBLE"));
		cols.get(0).unit = "arcsec";
		cols.get(0).description = "Distance between the two sources";
		cols.add(new Column(tableA + "_" + a[0], a[3]));
		cols.add(new Column(tableB + "_" + b[0], b[3]));
		List<Object[]> pairs = new ArrayList<>();
		try (Connection c = main.connect(); Statement s = c.createStatement(); Statement s2 = c.createStatement()) {
			ResultSet ra = s.executeQuery("SELECT " + q(a[0]) + ", " + q(a[1]) + ", " + q(a[2]) + " FROM " + q(schemaA) + "." + q(tableA));
			List<Object[]> rowsB = new ArrayList<>();
			ResultSet rb = s2.executeQuery("SELECT " + q(b[0]) + ", " + q(b[1]) + ", " + q(b[2]) + " FROM " + q(schemaB) + "." + q(tableB));
			while (rb.next()) {
				rowsB.add(new Object[] {rb.getObject(1), rb.getDouble(2), rb.getDouble(3)});
			}
			while (ra.next()) {
				for (Object[] rowB : rowsB) {
					double d = Geometry.angularDistance(ra.getDouble(2), ra.getDouble(3), (Double) rowB[1], (Double) rowB[2]) * 3600;
					if (d <= radius) {
						pairs.add(new Object[] {d, ra.getObject(1), rowB[0]});
					}
				}
			}
		}
		main.createTable(fq, "Cross-match of " + schemaA + "." + tableA + " and " + schemaB + "." + tableB + " within "
				+ radius + " arcsec", cols, pairs, 2);
		return pairs.size();
	}

	/** Key (primary-key flag, else first column), ra and dec column names and the key's type. */
	private static String[] xmatchColumns(String fq) throws SQLException {
		List<Column> cols = main.columnsOf(fq);
		if (cols == null) {
			throw new SQLException("Table '" + fq + "' not found");
		}
		String[] r = {cols.get(0).name, null, null, cols.get(0).datatype};
		for (Column c : cols) {
			if ((c.flags & 16) != 0) {
				r[0] = c.name;
				r[3] = c.datatype;
			}
			if ((c.flags & 1) != 0) {
				r[1] = c.name;
			}
			if ((c.flags & 2) != 0) {
				r[2] = c.name;
			}
		}
		if (r[1] == null || r[2] == null) {
			throw new SQLException("RA/Dec columns not found in table: " + fq);
		}
		return r;
	}
}
