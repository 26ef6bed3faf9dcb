package stubs.backup;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The backup-service stand-in's export/android_export: takes a zip backup holding the app's whole
 * SQLite database (db_info, symptoms, moods, periods and, when there are notes, ptnotes2), reads
 * it with sqlite-jdbc, and answers the backup XML the app imports (the layout of
 * utils.XmlGenerator). A zip it cannot read gets "Invalid backup file".
 */
class AndroidExport {
	private static final String INVALID = "Invalid backup file\n";

	/** The bytes of the multipart/form-data part named "file". */
	static byte[] filePart(byte[] body, String contentType) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0];
		int part = text.indexOf("name=\"file\"");
		if (part < 0) {
			return new byte[0];
		}
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	static String convert(byte[] zip) {
		File db = null;
		try {
			db = File.createTempFile("export", ".db");
			boolean found = false;
			try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
				for (ZipEntry entry; !found && (entry = in.getNextEntry()) != null;) {
					if (entry.getName().endsWith(".db")) {
						Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
						found = true;
					}
				}
			}
			if (!found) {
				return INVALID;
			}
			try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath()); Statement st = c.createStatement()) {
				return xml(st);
			}
		} catch (IOException | SQLException e) {
			return INVALID;
		} finally {
			if (db != null) {
				db.delete();
			}
		}
	}

	private static String xml(Statement st) throws SQLException {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?>\n<backup version=\"1.0\">\t<db_infos>\n");
		int infos = 0;
		try (ResultSet r = st.executeQuery("SELECT key, value FROM db_info")) {
			for (; r.next(); infos++) {
				x.append("\t\t<db_info>\n\t\t\t<key>").append(r.getString(1)).append("</key>\n\t\t\t<value>").append(r.getString(2))
						.append("</value>\n\t\t</db_info>\n");
			}
		}
		x.append("\t</db_infos>\n\t<periods>\n");
		try (ResultSet r = st.executeQuery("SELECT yyyymmdd, type FROM periods ORDER BY yyyymmdd")) {
			while (r.next()) {
				x.append("\t\t<period>\n\t\t\t<yyyymmdd>").append(r.getInt(1)).append("</yyyymmdd>\n\t\t\t<type>").append(r.getInt(2))
						.append("</type>\n\t\t</period>\n");
			}
		}
		x.append("\t</periods>\n\t<symptoms>\n");
		Map<String, String> symptoms = new HashMap<String, String>();
		try (ResultSet r = st.executeQuery("SELECT pk, name, value_map, image_name, hidden, custom FROM symptoms")) {
			while (r.next()) {
				symptoms.put(r.getString(1), r.getString(2));
				x.append("\t\t<symptom>\n\t\t\t<name><![CDATA[").append(r.getString(2)).append("]]></name>\n\t\t\t<value_map>")
						.append(r.getString(3)).append("</value_map>\n\t\t\t<image_name>").append(r.getString(4))
						.append("</image_name>\n\t\t\t<hidden>").append(r.getInt(5)).append("</hidden>\n\t\t\t<custom>").append(r.getInt(6))
						.append("</custom>\n\t\t</symptom>\n");
			}
		}
		x.append("\t</symptoms>\n\t<moods>\n");
		Map<String, String> moods = new HashMap<String, String>();
		try (ResultSet r = st.executeQuery("SELECT pk, name, image_name, hidden, custom FROM moods")) {
			while (r.next()) {
				moods.put(r.getString(1), r.getString(2));
				x.append("\t\t<mood>\n\t\t\t<name><![CDATA[").append(r.getString(2)).append("]]></name>\n\t\t\t<image_name>")
						.append(r.getString(3)).append("</image_name>\n\t\t\t<hidden>").append(r.getInt(4)).append("</hidden>\n\t\t\t<custom>")
						.append(r.getInt(5)).append("</custom>\n\t\t</mood>\n");
			}
		}
		if (infos == 0 || symptoms.isEmpty() || moods.isEmpty()) {
			return INVALID;
		}
		x.append("\t</moods>\n\t<pills>\n\t</pills>\n\t<notes>\n");
		try (ResultSet r = st.executeQuery("SELECT yyyymmdd, intimate, remark, weight, temp, symptoms, moods FROM ptnotes2")) {
			while (r.next()) {
				x.append("\t\t<note>\n\t\t\t<yyyymmdd>").append(r.getInt(1)).append("</yyyymmdd>\n\t\t\t<intimate>").append(r.getInt(2))
						.append("</intimate>\n\t\t\t<cm>0</cm>\n\t\t\t<co_position>0</co_position>\n\t\t\t<co_texture>0</co_texture>\n")
						.append("\t\t\t<co_opening>0</co_opening>\n\t\t\t<weight>").append(r.getFloat(4)).append("</weight>\n\t\t\t<temp>")
						.append(r.getFloat(5)).append("</temp>\n\t\t\t<pill>0</pill>\n");
				if (r.getString(3) != null && !r.getString(3).isEmpty()) {
					x.append("\t\t\t<remark><![CDATA[").append(r.getString(3)).append("]]></remark>\n");
				}
				if (r.getString(7) != null && !r.getString(7).isEmpty()) {
					x.append("\t\t\t<moods>\n");
					for (String id : r.getString(7).split(",")) {
						x.append("\t\t\t\t<mood><![CDATA[").append(moods.get(id.trim())).append("]]></mood>\n");
					}
					x.append("\t\t\t</moods>\n");
				}
				if (r.getString(6) != null && !r.getString(6).isEmpty()) {
					x.append("\t\t\t<symptoms>\n");
					for (String pair : r.getString(6).split(",")) {
						x.append("\t\t\t\t<symptom>\n\t\t\t\t<name><![CDATA[").append(symptoms.get(pair.split(":")[0]))
								.append("]]></name>\n\t\t\t\t<value>").append(pair.split(":")[1]).append("</value>\n\t\t\t\t</symptom>\n");
					}
					x.append("\t\t\t</symptoms>\n");
				}
				x.append("\t\t</note>\n");
			}
		} catch (SQLException e) {
			// a backup without notes has no ptnotes2 table
		}
		return x.append("\t\t</notes>\n\t</backup>\n").toString();
	}
}
