// Stand-in for the courier back end: the stub server's state. Seeded from the files of the data
// folder (employees.csv, sites.csv, exams.txt, rules.txt, version.properties); everything the app
// sends is kept in memory for the life of the server. The seed files are only read.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

final class Store {

	static final class Employee {
		String phone;
		String code;
		String name;
		String siteCode;
		String siteName;
		String passwordMd5;
		String superiorPhone = "";
		String token = "";
		long appStamp; // when a seeded employee without a password registered (began to use the app); 0 if not
	}

	static final class Site {
		String code;
		String name;
		String province;
		String city;
		List<String> camerasSJ = new ArrayList<String>();
		List<String> camerasPJ = new ArrayList<String>();
		String directoryTable = "";
	}

	static final class SmsCode {
		String code;
		long expires;
	}

	/** One scan line of an uploaded CSV. type: s pick-up, p dispatch, q sign, w problem. */
	static final class Scan {
		String bill;
		String type;
		long time;
		String timeText = "";
		String scannerCode;
		String siteCode;
		String personCode = "";
		String signer = "";
		String reason = "";
		String remarks = "";
		String weight = "0.0";
		long received;
	}

	static final class Follow {
		String bill;
		String employee;
		String note;
		String instructions;
		long time;
	}

	static final class Receipt {
		Employee to;
		int state = 1; // 1 sent, 2 read, 3 done (tasks); 1 sent, 2 read (notices)
		String readTime = "";
		String doneTime = "";
		String restore = "";
		int version;
		long stamp;
		boolean handed; // the receiver's sync has had the post
	}

	static final class Post {
		int id;
		boolean notice;
		Employee from;
		String fromName;
		String title;
		String content;
		String attachment;
		String time;
		long stamp;
		List<Receipt> receipts = new ArrayList<Receipt>();
	}

	static final class Friendship {
		Employee from;
		Employee to;
		String presence = "0"; // 0 asked, 1 accepted, 2 refused
		long stamp;
	}

	static final class ExamType {
		String id;
		String name;
		String limitMinutes;
		String difficulty;
		String updateTime;
		List<Question> questions = new ArrayList<Question>();
	}

	static final class Question {
		String id;
		String title;
		String a;
		String b;
		String c;
		String d;
		String right;
	}

	static final class ExamNote {
		int id;
		Employee employee;
		String employeeKey;
		ExamType type;
		Integer score;
		long time;
	}

	static final class Rule {
		String id;
		String typeName;
		String title;
		String content;
		long updateTime;
	}

	static final class Upload {
		String name;
		String contentType;
		byte[] data;
	}

	final File dataDir;
	final List<Employee> employees = new ArrayList<Employee>();
	final Map<String, Site> sites = new LinkedHashMap<String, Site>();
	final Map<String, SmsCode> smsCodes = new LinkedHashMap<String, SmsCode>();
	final List<Scan> scans = new ArrayList<Scan>();
	final List<Follow> follows = new ArrayList<Follow>();
	final List<Post> posts = new ArrayList<Post>();
	final List<Friendship> friendships = new ArrayList<Friendship>();
	final List<ExamType> examTypes = new ArrayList<ExamType>();
	final List<ExamNote> examNotes = new ArrayList<ExamNote>();
	final List<Rule> rules = new ArrayList<Rule>();
	final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
	final Map<String, String> gunBindings = new LinkedHashMap<String, String>();
	final Map<String, Integer> moduleClicks = new LinkedHashMap<String, Integer>();
	final Properties version = new Properties();
	private long lastStamp;
	private int nextPostId = 1;
	private int nextNoteId = 1;

	Store(File dataDir) {
		this.dataDir = dataDir;
	}

	void load() throws IOException {
		for (String[] f : csv(new File(dataDir, "employees.csv"))) {
			Employee e = new Employee();
			e.phone = f[0];
			e.code = f[1];
			e.name = f[2];
			e.siteCode = f[3];
			e.siteName = f[4];
			e.passwordMd5 = f.length > 5 ? f[5].toLowerCase(Locale.ROOT) : "";
			employees.add(e);
		}
		File sitesFile = new File(dataDir, "sites.csv");
		if (sitesFile.exists()) {
			for (String[] f : csv(sitesFile)) {
				Site s = new Site();
				s.code = f[0];
				s.name = f[1];
				s.province = f.length > 2 ? f[2] : "";
				s.city = f.length > 3 ? f[3] : "";
				if (f.length > 4) {
					s.camerasSJ = splitList(f[4]);
				}
				if (f.length > 5) {
					s.camerasPJ = splitList(f[5]);
				}
				if (f.length > 6) {
					s.directoryTable = f[6];
				}
				sites.put(s.code, s);
			}
		}
		File examsFile = new File(dataDir, "exams.txt");
		if (examsFile.exists()) {
			Map<String, ExamType> byId = new LinkedHashMap<String, ExamType>();
			for (String line : lines(examsFile)) {
				String[] f = line.split("\\|", -1);
				if ("T".equals(f[0]) && f.length >= 6) {
					ExamType t = new ExamType();
					t.id = f[1];
					t.name = f[2];
					t.limitMinutes = f[3];
					t.difficulty = f[4];
					t.updateTime = f[5];
					byId.put(t.id, t);
					examTypes.add(t);
				} else if ("Q".equals(f[0]) && f.length >= 9 && byId.containsKey(f[1])) {
					Question q = new Question();
					q.id = f[2];
					q.title = f[3];
					q.a = f[4];
					q.b = f[5];
					q.c = f[6];
					q.d = f[7];
					q.right = f[8].trim().toUpperCase(Locale.ROOT);
					byId.get(f[1]).questions.add(q);
				}
			}
		}
		File rulesFile = new File(dataDir, "rules.txt");
		if (rulesFile.exists()) {
			for (String line : lines(rulesFile)) {
				String[] f = line.split("\\|", -1);
				if (f.length >= 5) {
					Rule r = new Rule();
					r.id = f[0];
					r.typeName = f[1];
					r.title = f[2];
					r.content = f[3].replace("\\n", "\n");
					r.updateTime = Long.parseLong(f[4].trim());
					rules.add(r);
				}
			}
		}
		File versionFile = new File(dataDir, "version.properties");
		if (versionFile.exists()) {
			Reader in = new InputStreamReader(new FileInputStream(versionFile), Req.UTF8);
			try {
				version.load(in);
			} finally {
				in.close();
			}
		}
	}

	// ----------------------------------------------------------------- look-ups

	/** An employee by employee code, phone or name (the app sends any of the three). */
	synchronized Employee find(String key) {
		if (key == null || key.trim().isEmpty()) {
			return null;
		}
		String k = key.trim();
		for (Employee e : employees) {
			if (k.equals(e.code)) {
				return e;
			}
		}
		for (Employee e : employees) {
			if (k.equals(e.phone)) {
				return e;
			}
		}
		for (Employee e : employees) {
			if (k.equals(e.name)) {
				return e;
			}
		}
		return null;
	}

	synchronized Employee byPhone(String phone) {
		for (Employee e : employees) {
			if (e.phone.equals(phone)) {
				return e;
			}
		}
		return null;
	}

	String siteName(String siteCode) {
		Site s = sites.get(siteCode);
		if (s != null) {
			return s.name;
		}
		for (Employee e : employees) {
			if (e.siteCode.equals(siteCode)) {
				return e.siteName;
			}
		}
		return siteCode;
	}

	String nameOf(String code) {
		Employee e = find(code);
		return e == null ? code : e.name;
	}

	/** A strictly increasing change stamp (epoch milliseconds, bumped on collisions). */
	synchronized long stamp() {
		long now = System.currentTimeMillis();
		lastStamp = now > lastStamp ? now : lastStamp + 1;
		return lastStamp;
	}

	synchronized long lastStamp() {
		return lastStamp > 0 ? lastStamp : stamp();
	}

	synchronized int nextPostId() {
		return nextPostId++;
	}

	synchronized int nextNoteId() {
		return nextNoteId++;
	}

	// ----------------------------------------------------------------- helpers

	static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] d = md.digest(s.getBytes(Req.UTF8));
			String hex = new BigInteger(1, d).toString(16);
			while (hex.length() < 32) {
				hex = "0" + hex;
			}
			return hex;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static final String[] TIME_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss",
			"yyyy/MM/dd HH:mm", "yyyyMMddHHmmss", "yyyyMMddHHmm", "yyyy-MM-dd" };

	/** A scan time as the app writes it (epoch ms or s, or a date text); the fallback if unreadable. */
	static long parseTime(String text, long fallback) {
		String t = text == null ? "" : text.trim();
		if (t.matches("\\d{13}")) {
			return Long.parseLong(t);
		}
		if (t.matches("\\d{10}")) {
			return Long.parseLong(t) * 1000L;
		}
		for (String f : TIME_FORMATS) {
			SimpleDateFormat df = new SimpleDateFormat(f, Locale.ROOT);
			df.setLenient(false);
			try {
				if (f.length() == t.length() || f.contains("-") || f.contains("/")) {
					Date d = df.parse(t);
					return d.getTime();
				}
			} catch (ParseException e) {
				// try the next format
			}
		}
		return fallback;
	}

	static String format(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
	}

	/** The day of a time, as {year, month (1-12), day}. */
	static int[] day(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
	}

	/** The numbers in a text such as "2024-5-7", "2024-05" or "202405". */
	static int[] numbers(String text) {
		String t = text == null ? "" : text.trim();
		if (t.matches("\\d{6}")) {
			return new int[] { Integer.parseInt(t.substring(0, 4)), Integer.parseInt(t.substring(4)) };
		}
		if (t.matches("\\d{8}")) {
			return new int[] { Integer.parseInt(t.substring(0, 4)), Integer.parseInt(t.substring(4, 6)),
					Integer.parseInt(t.substring(6)) };
		}
		List<Integer> out = new ArrayList<Integer>();
		for (String p : t.split("\\D+")) {
			if (!p.isEmpty()) {
				out.add(Integer.parseInt(p));
			}
		}
		int[] r = new int[out.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = out.get(i);
		}
		return r;
	}

	private static List<String> splitList(String s) {
		List<String> out = new ArrayList<String>();
		for (String p : s.split(";")) {
			if (!p.trim().isEmpty()) {
				out.add(p.trim());
			}
		}
		return out;
	}

	private static List<String> lines(File f) throws IOException {
		List<String> out = new ArrayList<String>();
		for (String line : Files.readAllLines(f.toPath(), Req.UTF8)) {
			String l = line.startsWith("\uFEFF") ? line.substring(1) : line;
			if (!l.trim().isEmpty() && !l.trim().startsWith("#")) {
				out.add(l.trim());
			}
		}
		return out;
	}

	private static List<String[]> csv(File f) throws IOException {
		List<String[]> out = new ArrayList<String[]>();
		for (String l : lines(f)) {
			String[] parts = l.split(",", -1);
			for (int i = 0; i < parts.length; i++) {
				parts[i] = parts[i].trim();
			}
			out.add(parts);
		}
		return out;
	}
}
