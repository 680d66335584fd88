/*
 * Stand-in for the archive's TAP server, written for this project (stubs/server): a table of
 * results (columns and rows) with its writers (VOTable BINARY2 and TABLEDATA, CSV, FITS binary
 * table, TAP JSON) and the readers of uploaded tables (VOTable TABLEDATA/BINARY2, CSV).
 */
package tapstub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class ResultTable {

	/** One column; datatype is a TAP type: BIGINT INTEGER SMALLINT DOUBLE REAL BOOLEAN VARCHAR TIMESTAMP. */
	static final class Column {
		String name;
		String datatype;
		String unit;
		String ucd;
		String utype;
		String description;
		/** Metadata kept in TAP_SCHEMA: ra/dec/flux/mag/pk flags (1/2/4/8/16), indexed, coord_sys id. */
		int flags;
		boolean indexed;
		String ref;

		Column(String name, String datatype) {
			this.name = name;
			this.datatype = datatype;
		}
	}

	final List<Column> columns = new ArrayList<>();
	final List<Object[]> rows = new ArrayList<>();

	int index(String name) {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).name.equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------ from the database

	/**
	 * Reads a result set. Metadata of columns taken straight from a table comes from known
	 * ("schema.table.column" keys); an unnamed expression is named after its function.
	 */
	static ResultTable fromResultSet(ResultSet rs, Map<String, Column> known) throws SQLException {
		ResultTable t = new ResultTable();
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		Set<String> names = new HashSet<>();
		for (int i = 1; i <= n; i++) {
			String name = md.getColumnLabel(i);
			int p = name.indexOf('(');
			if (p > 0) {
				name = name.substring(name.lastIndexOf('.', p) + 1, p).toLowerCase(Locale.ROOT);
			}
			String unique = name;
			for (int k = 2; !names.add(unique); k++) {
				unique = name + "_" + k;
			}
			Column c = new Column(unique, sqlType(md.getColumnType(i)));
			Column k = known.get((md.getSchemaName(i) + "." + md.getTableName(i) + "." + md.getColumnName(i)).toLowerCase(Locale.ROOT));
			if (k != null) {
				c.unit = k.unit;
				c.ucd = k.ucd;
				c.utype = k.utype;
				c.description = k.description;
				c.flags = k.flags;
			}
			t.columns.add(c);
		}
		while (rs.next()) {
			Object[] row = new Object[n];
			for (int i = 0; i < n; i++) {
				row[i] = value(rs.getObject(i + 1), t.columns.get(i).datatype);
			}
			t.rows.add(row);
		}
		return t;
	}

	static String sqlType(int jdbcType) {
		switch (jdbcType) {
			case Types.BIGINT: return "BIGINT";
			case Types.INTEGER: return "INTEGER";
			case Types.SMALLINT: case Types.TINYINT: return "SMALLINT";
			case Types.REAL: return "REAL";
			case Types.FLOAT: case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC: return "DOUBLE";
			case Types.BOOLEAN: case Types.BIT: return "BOOLEAN";
			case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: case Types.DATE: return "TIMESTAMP";
			default: return "VARCHAR";
		}
	}

	/** A value of the given TAP type, from a database object or from text (null for blank text). */
	static Object value(Object o, String type) {
		if (o == null || (o instanceof String && ((String) o).trim().isEmpty() && !"VARCHAR".equals(type))) {
			return null;
		}
		if (o instanceof String && !"VARCHAR".equals(type) && !"TIMESTAMP".equals(type)) {
			String s = ((String) o).trim();
			switch (type) {
				case "BOOLEAN": return Boolean.valueOf(s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equals("1"));
				case "BIGINT": return Long.valueOf(s);
				case "INTEGER": return Integer.valueOf(s);
				case "SMALLINT": return Short.valueOf(s);
				case "REAL": return Float.valueOf(s);
				default: return Double.valueOf(s);
			}
		}
		switch (type) {
			case "BIGINT": return ((Number) o).longValue();
			case "INTEGER": return ((Number) o).intValue();
			case "SMALLINT": return ((Number) o).shortValue();
			case "REAL": return ((Number) o).floatValue();
			case "DOUBLE": return ((Number) o).doubleValue();
			case "BOOLEAN": return (Boolean) o;
			case "TIMESTAMP": return o.toString().replace(' ', 'T');
			default: return o.toString();
		}
	}

	// ------------------------------------------------------------------ writers

	/** The TAP types stored in binary: VOTable datatype, FITS TFORM, bytes. Other types are text. */
	private static final String[][] BINARY = {{"BIGINT", "long", "K", "8"}, {"INTEGER", "int", "J", "4"},
		{"SMALLINT", "short", "I", "2"}, {"DOUBLE", "double", "D", "8"}, {"REAL", "float", "E", "4"},
		{"BOOLEAN", "boolean", "L", "1"}};

	private static String[] binary(String type) {
		for (String[] b : BINARY) {
			if (b[0].equals(type)) {
				return b;
			}
		}
		return null;
	}

	static String votType(String type) {
		return binary(type) == null ? "char" : binary(type)[1];
	}

	/** A number or boolean, big-endian; a null as 0/'?' (BINARY2, which flags nulls) or as TNULL/0 (FITS). */
	private static void writeBinary(DataOutputStream out, String type, Object v, boolean fits) throws IOException {
		switch (type) {
			case "BIGINT": out.writeLong(v != null ? (Long) v : fits ? Long.MIN_VALUE : 0); break;
			case "INTEGER": out.writeInt(v != null ? (Integer) v : fits ? Integer.MIN_VALUE : 0); break;
			case "SMALLINT": out.writeShort(v != null ? (Short) v : fits ? Short.MIN_VALUE : 0); break;
			case "DOUBLE": out.writeDouble(v != null ? (Double) v : Double.NaN); break;
			case "REAL": out.writeFloat(v != null ? (Float) v : Float.NaN); break;
			default: out.writeByte(v == null ? (fits ? 0 : '?') : (Boolean) v ? 'T' : 'F');
		}
	}

	static String mime(String format) {
		switch (format) {
			case "csv": return "text/csv";
			case "fits": return "application/fits";
			case "json": return "application/json";
			default: return "application/x-votable+xml";
		}
	}

	static String extension(String format) {
		switch (format) {
			case "csv": return "csv";
			case "fits": return "fits";
			case "json": return "json";
			default: return "vot";
		}
	}

	/** The table in one of the formats votable (BINARY2), votable_plain, csv, fits, json. */
	byte[] write(String format) {
		switch (format) {
			case "csv": return csv().getBytes(StandardCharsets.UTF_8);
			case "fits": return fits();
			case "json": return json(false).getBytes(StandardCharsets.UTF_8);
			case "votable_plain": return votable(false).getBytes(StandardCharsets.UTF_8);
			default: return votable(true).getBytes(StandardCharsets.UTF_8);
		}
	}

	String votable(boolean binary) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
			.append("<VOTABLE version=\"1.4\" xmlns=\"http://www.ivoa.net/xml/VOTable/v1.3\">\n")
			.append("<RESOURCE type=\"results\">\n<INFO name=\"QUERY_STATUS\" value=\"OK\"/>\n<TABLE>\n");
		for (Column c : columns) {
			sb.append("<FIELD name=\"").append(TapStubServer.esc(c.name)).append("\" datatype=\"").append(votType(c.datatype)).append('"');
			if ("char".equals(votType(c.datatype))) {
				sb.append(" arraysize=\"*\"");
			}
			if ("TIMESTAMP".equals(c.datatype)) {
				sb.append(" xtype=\"timestamp\"");
			}
			attr(sb, "unit", c.unit);
			attr(sb, "ucd", c.ucd);
			attr(sb, "utype", c.utype);
			sb.append('>');
			if (c.description != null && !c.description.isEmpty()) {
				sb.append("<DESCRIPTION>").append(TapStubServer.esc(c.description)).append("</DESCRIPTION>");
			}
			sb.append("</FIELD>\n");
		}
		sb.append("<DATA>");
		if (binary) {
			sb.append("<BINARY2><STREAM encoding=\"base64\">\n")
				.append(Base64.getMimeEncoder().encodeToString(binary2()))
				.append("\n</STREAM></BINARY2>");
		} else {
			sb.append("<TABLEDATA>\n");
			for (Object[] row : rows) {
				sb.append("<TR>");
				for (Object v : row) {
					sb.append(v == null ? "<TD/>" : "<TD>" + TapStubServer.esc(text(v)) + "</TD>");
				}
				sb.append("</TR>\n");
			}
			sb.append("</TABLEDATA>");
		}
		sb.append("</DATA>\n</TABLE>\n</RESOURCE>\n</VOTABLE>\n");
		return sb.toString();
	}

	private static void attr(StringBuilder sb, String name, String value) {
		if (value != null && !value.isEmpty()) {
			sb.append(' ').append(name).append("=\"").append(TapStubServer.esc(value)).append('"');
		}
	}

	private byte[] binary2() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			int n = columns.size();
			for (Object[] row : rows) {
				byte[] mask = new byte[(n + 7) / 8];
				for (int i = 0; i < n; i++) {
					if (row[i] == null) {
						mask[i / 8] |= (byte) (0x80 >>> (i % 8));
					}
				}
				out.write(mask);
				for (int i = 0; i < n; i++) {
					if (binary(columns.get(i).datatype) != null) {
						writeBinary(out, columns.get(i).datatype, row[i], false);
					} else {
						byte[] s = text(row[i]).getBytes(StandardCharsets.UTF_8);
						out.writeInt(s.length);
						out.write(s);
					}
				}
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String text(Object v) {
		return v == null ? "" : v.toString();
	}

	String csv() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			sb.append(i > 0 ? "," : "").append(csvField(columns.get(i).name));
		}
		sb.append("\r\n");
		for (Object[] row : rows) {
			for (int i = 0; i < row.length; i++) {
				sb.append(i > 0 ? "," : "").append(csvField(text(row[i])));
			}
			sb.append("\r\n");
		}
		return sb.toString();
	}

	static String csvField(String s) {
		if (s.indexOf(',') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) {
			return '"' + s.replace("\"", "\"\"") + '"';
		}
		return s;
	}

	/**
	 * TAP JSON: {"metadata":[{name, datatype, ...}], "data":[[...]]}. Long values are strings (a
	 * JavaScript number would round 64-bit ids); allStrings gives every value as a string.
	 */
	String json(boolean allStrings) {
		return json(allStrings, 0, rows.size());
	}

	String json(boolean allStrings, int offset, int limit) {
		StringBuilder sb = new StringBuilder("{\"metadata\":[");
		for (int i = 0; i < columns.size(); i++) {
			Column c = columns.get(i);
			sb.append(i > 0 ? "," : "").append("{\"name\":").append(jstr(c.name))
				.append(",\"description\":").append(jstr(c.description))
				.append(",\"datatype\":").append(jstr(votType(c.datatype)))
				.append(",\"arraysize\":").append("char".equals(votType(c.datatype)) ? "\"*\"" : "null")
				.append(",\"xtype\":").append("TIMESTAMP".equals(c.datatype) ? "\"timestamp\"" : "null")
				.append(",\"unit\":").append(jstr(c.unit))
				.append(",\"ucd\":").append(jstr(c.ucd))
				.append(",\"utype\":").append(jstr(c.utype)).append('}');
		}
		sb.append("],\n\"data\":[");
		int end = Math.min(rows.size(), offset + limit);
		for (int r = Math.max(0, offset); r < end; r++) {
			sb.append(r > offset ? ",\n[" : "\n[");
			Object[] row = rows.get(r);
			for (int i = 0; i < row.length; i++) {
				Object v = row[i];
				sb.append(i > 0 ? "," : "");
				if (v == null || (v instanceof Double && !Double.isFinite((Double) v))
						|| (v instanceof Float && !Float.isFinite((Float) v))) {
					sb.append("null");
				} else if (allStrings || v instanceof String || v instanceof Long) {
					sb.append(jstr(text(v)));
				} else {
					sb.append(v);
				}
			}
			sb.append(']');
		}
		sb.append("\n]\n}\n");
		return sb.toString();
	}

	static String jstr(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			switch (ch) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (ch < 0x20) {
						sb.append(String.format("\\u%04x", (int) ch));
					} else {
						sb.append(ch);
					}
			}
		}
		return sb.append('"').toString();
	}

	/** A FITS file: an empty primary HDU and one BINTABLE extension. */
	byte[] fits() {
		int n = columns.size();
		int[] widths = new int[n];
		String[] forms = new String[n];
		int rowBytes = 0;
		for (int i = 0; i < n; i++) {
			String[] b = binary(columns.get(i).datatype);
			widths[i] = b != null ? Integer.parseInt(b[3]) : 1;
			for (Object[] row : rows) {
				widths[i] = b != null ? widths[i] : Math.max(widths[i], text(row[i]).getBytes(StandardCharsets.UTF_8).length);
			}
			forms[i] = b != null ? b[2] : widths[i] + "A";
			rowBytes += widths[i];
		}
		StringBuilder h = new StringBuilder();
		card(h, "SIMPLE", "T");
		card(h, "BITPIX", "8");
		card(h, "NAXIS", "0");
		card(h, "EXTEND", "T");
		end(h);
		card(h, "XTENSION", "'BINTABLE'");
		card(h, "BITPIX", "8");
		card(h, "NAXIS", "2");
		card(h, "NAXIS1", String.valueOf(rowBytes));
		card(h, "NAXIS2", String.valueOf(rows.size()));
		card(h, "PCOUNT", "0");
		card(h, "GCOUNT", "1");
		card(h, "TFIELDS", String.valueOf(n));
		for (int i = 0; i < n; i++) {
			Column c = columns.get(i);
			card(h, "TTYPE" + (i + 1), "'" + c.name.replace("'", "''") + "'");
			card(h, "TFORM" + (i + 1), "'" + forms[i] + "'");
			if ("K".equals(forms[i]) || "J".equals(forms[i]) || "I".equals(forms[i])) {
				card(h, "TNULL" + (i + 1), "K".equals(forms[i]) ? String.valueOf(Long.MIN_VALUE)
						: "J".equals(forms[i]) ? String.valueOf(Integer.MIN_VALUE) : String.valueOf(Short.MIN_VALUE));
			}
			if (c.unit != null && !c.unit.isEmpty()) {
				card(h, "TUNIT" + (i + 1), "'" + c.unit.replace("'", "''") + "'");
			}
		}
		end(h);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bytes.write(h.toString().getBytes(StandardCharsets.US_ASCII));
			DataOutputStream out = new DataOutputStream(bytes);
			for (Object[] row : rows) {
				for (int i = 0; i < n; i++) {
					if (binary(columns.get(i).datatype) != null) {
						writeBinary(out, columns.get(i).datatype, row[i], true);
					} else {
						byte[] s = text(row[i]).getBytes(StandardCharsets.UTF_8);
						out.write(s);
						out.write(" ".repeat(widths[i] - s.length).getBytes(StandardCharsets.US_ASCII));
					}
				}
			}
			while (bytes.size() % 2880 != 0) {
				bytes.write(0);
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void card(StringBuilder h, String key, String value) {
		String k = String.format("%-8s= ", key);
		String v = value.startsWith("'") ? String.format("%-20s", value) : String.format("%20s", value);
		h.append(String.format("%-80s", k + v));
	}

	private static void end(StringBuilder h) {
		h.append(String.format("%-80s", "END"));
		while (h.length() % 2880 != 0) {
			h.append(' ');
		}
	}

	// ------------------------------------------------------------------ readers of uploads

	/** Reads an uploaded VOTable (TABLEDATA or BINARY2). */
	static ResultTable readVotable(byte[] data) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(data));
		ResultTable t = new ResultTable();
		NodeList fields = doc.getElementsByTagNameNS("*", "FIELD");
		for (int i = 0; i < fields.getLength(); i++) {
			Element e = (Element) fields.item(i);
			Column c = new Column(e.getAttribute("name"), tapType(e.getAttribute("datatype"), e.getAttribute("arraysize")));
			c.unit = e.getAttribute("unit");
			c.ucd = e.getAttribute("ucd");
			c.utype = e.getAttribute("utype");
			NodeList d = e.getElementsByTagNameNS("*", "DESCRIPTION");
			c.description = d.getLength() > 0 ? d.item(0).getTextContent().trim() : null;
			t.columns.add(c);
		}
		NodeList streams = doc.getElementsByTagNameNS("*", "STREAM");
		if (streams.getLength() > 0) {
			byte[] bin = Base64.getMimeDecoder().decode(streams.item(0).getTextContent().trim());
			t.readBinary2(new DataInputStream(new ByteArrayInputStream(bin)), bin.length);
			return t;
		}
		NodeList trs = doc.getElementsByTagNameNS("*", "TR");
		for (int r = 0; r < trs.getLength(); r++) {
			NodeList tds = ((Element) trs.item(r)).getElementsByTagNameNS("*", "TD");
			Object[] row = new Object[t.columns.size()];
			for (int i = 0; i < row.length && i < tds.getLength(); i++) {
				row[i] = value(tds.item(i).getTextContent(), t.columns.get(i).datatype);
			}
			t.rows.add(row);
		}
		return t;
	}

	private void readBinary2(DataInputStream in, int length) throws IOException {
		int n = columns.size();
		int read = 0;
		while (read < length) {
			byte[] mask = new byte[(n + 7) / 8];
			in.readFully(mask);
			read += mask.length;
			Object[] row = new Object[n];
			for (int i = 0; i < n; i++) {
				Object v;
				switch (columns.get(i).datatype) {
					case "BIGINT": v = in.readLong(); read += 8; break;
					case "INTEGER": v = in.readInt(); read += 4; break;
					case "SMALLINT": v = in.readShort(); read += 2; break;
					case "DOUBLE": v = in.readDouble(); read += 8; break;
					case "REAL": v = in.readFloat(); read += 4; break;
					case "BOOLEAN": int b = in.readByte(); read += 1; v = b == '?' ? null : Boolean.valueOf(b == 'T' || b == 't' || b == '1'); break;
					default:
						byte[] s = new byte[in.readInt()];
						in.readFully(s);
						read += 4 + s.length;
						v = new String(s, StandardCharsets.UTF_8);
				}
				row[i] = (mask[i / 8] & (0x80 >>> (i % 8))) != 0 ? null : v;
			}
			rows.add(row);
		}
	}

	/** TAP type of a VOTable FIELD datatype; arrays other than char become text. */
	static String tapType(String votType, String arraysize) {
		if (arraysize != null && !arraysize.isEmpty() && !votType.endsWith("har")) {
			return "VARCHAR";
		}
		for (String[] b : BINARY) {
			if (b[1].equals(votType)) {
				return b[0];
			}
		}
		return "unsignedByte".equals(votType) ? "SMALLINT" : "VARCHAR";
	}

	/** Reads CSV with a header line; a column is BIGINT or DOUBLE when every non-blank value parses so. */
	static ResultTable readCsv(String text) {
		List<List<String>> lines = parseCsv(text);
		ResultTable t = new ResultTable();
		if (lines.isEmpty()) {
			return t;
		}
		List<String> header = lines.get(0);
		for (int i = 0; i < header.size(); i++) {
			String type = "BIGINT";
			for (List<String> line : lines.subList(1, lines.size())) {
				String v = i < line.size() ? line.get(i).trim() : "";
				if (v.isEmpty()) {
					continue;
				}
				try {
					if ("BIGINT".equals(type)) {
						Long.parseLong(v);
					}
				} catch (NumberFormatException e) {
					type = "DOUBLE";
				}
				try {
					if ("DOUBLE".equals(type)) {
						Double.parseDouble(v);
					}
				} catch (NumberFormatException e) {
					type = "VARCHAR";
				}
			}
			t.columns.add(new Column(header.get(i).trim(), type));
		}
		for (List<String> line : lines.subList(1, lines.size())) {
			Object[] row = new Object[header.size()];
			for (int i = 0; i < row.length && i < line.size(); i++) {
				row[i] = value(line.get(i), t.columns.get(i).datatype);
			}
			t.rows.add(row);
		}
		return t;
	}

	/** CSV lines with quoted fields; lines starting with '#' and blank lines are skipped. */
	static List<List<String>> parseCsv(String text) {
		List<List<String>> lines = new ArrayList<>();
		List<String> line = new ArrayList<>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		boolean lineStart = true;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (lineStart && ch == '#') {
				i = text.indexOf('\n', i);
				if (i < 0) {
					break;
				}
				continue;
			}
			lineStart = false;
			if (quoted) {
				if (ch == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else if (ch == '"') {
					quoted = false;
				} else {
					field.append(ch);
				}
			} else if (ch == '"') {
				quoted = true;
			} else if (ch == ',') {
				line.add(field.toString());
				field.setLength(0);
			} else if (ch == '\n') {
				line.add(field.toString());
				field.setLength(0);
				if (line.size() > 1 || !line.get(0).trim().isEmpty()) {
					lines.add(line);
				}
				line = new ArrayList<>();
				lineStart = true;
			} else if (ch != '\r') {
				field.append(ch);
			}
		}
		line.add(field.toString());
		if (line.size() > 1 || !line.get(0).trim().isEmpty()) {
			lines.add(line);
		}
		return lines;
	}
}
