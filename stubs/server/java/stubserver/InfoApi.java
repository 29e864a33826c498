// Stand-in for the courier back end: training (exam types, questions, scoring, score and ranking
// pages), rules, the version check, the server check and the module-click counter.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class InfoApi {

	private static final Pattern ANSWER = Pattern
			.compile("\"EXAM_ID\"\\s*:\\s*\"([^\"]*)\"\\s*,\\s*\"EXAM_RESULT\"\\s*:\\s*\"([^\"]*)\"");

	private InfoApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;

		// ExamAcy: USER_PHONE, UPDATE_TIME, TOKEN → the exam types changed since UPDATE_TIME.
		s.onSuffix("/exam/type", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				long since = toLong(r.get("UPDATE_TIME"));
				long max = since;
				List<Object> list = new ArrayList<Object>();
				for (Store.ExamType t : st.examTypes) {
					long u = toLong(t.updateTime);
					max = Math.max(max, u);
					if (u > since) {
						list.add(Json.obj("EXAM_TYPE_ID", t.id, "EXAM_TYPE_NAME", t.name, "EXAM_LIMIT_TIME",
								t.limitMinutes, "EXAM_NUM", String.valueOf(t.questions.size()), "EXAM_DIFFICULTY",
								t.difficulty, "UPDATE_TIME", t.updateTime));
					}
				}
				return Resp.json(Json.obj("UPDATE_TIME", String.valueOf(max), "status", "true", "type_list", list));
			}
		});

		// ExamDetailAcy: EMPLOYEE_CODE, EXAM_TYPE_ID, TOKEN → a new exam sheet with its questions.
		s.onSuffix("/exam/apply", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.ExamType type = null;
				for (Store.ExamType t : st.examTypes) {
					if (t.id.equals(r.get("EXAM_TYPE_ID").trim())) {
						type = t;
					}
				}
				if (type == null || type.questions.isEmpty()) {
					return Resp.json(Json.obj("status", "false"));
				}
				Store.ExamNote n = new Store.ExamNote();
				n.id = st.nextNoteId();
				n.employeeKey = r.get("EMPLOYEE_CODE").trim();
				n.employee = st.find(n.employeeKey);
				n.type = type;
				n.time = System.currentTimeMillis();
				st.examNotes.add(n);
				List<Object> qs = new ArrayList<Object>();
				for (Store.Question q : type.questions) {
					qs.add(Json.obj("EXAM_ID", q.id, "EXAM_TITLE", q.title, "EXAM_RESULT_A", q.a, "EXAM_RESULT_B",
							q.b, "EXAM_RESULT_C", q.c, "EXAM_RESULT_D", q.d));
				}
				return Resp.json(Json.obj("status", "true", "apply_list",
						Json.obj("EXAM_NOTE_ID", String.valueOf(n.id), "exam_list", qs)));
			}
		});

		// ExamDetailAcy submit: EMPLOYEE_CODE, EXAM_NOTE_ID, TOKEN,
		// exam_list=[{"EXAM_ID":"..","EXAM_RESULT":"A"},...] → EXAM_SCORE (0-100); a sheet that answers
		// a question twice is refused.
		s.onSuffix("/exam/reply", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.ExamNote note = null;
				for (Store.ExamNote n : st.examNotes) {
					if (String.valueOf(n.id).equals(r.get("EXAM_NOTE_ID").trim())) {
						note = n;
					}
				}
				if (note == null) {
					return Resp.json(Json.obj("status", "false"));
				}
				Map<String, String> answers = new LinkedHashMap<String, String>();
				Matcher m = ANSWER.matcher(r.get("exam_list"));
				while (m.find()) {
					if (answers.put(m.group(1), m.group(2).trim().toUpperCase()) != null) {
						return Resp.json(Json.obj("status", "false"));
					}
				}
				note.score = score(note.type, answers);
				note.time = System.currentTimeMillis();
				return Resp.json(Json.obj("status", "true", "EXAM_SCORE", String.valueOf(note.score)));
			}
		});

		// ExamAcy WebView: the scores of one employee.
		s.onPrefix("/express/index.php/Integral/index/USER_PHONE/", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String key = r.path.substring("/express/index.php/Integral/index/USER_PHONE/".length());
				try {
					key = java.net.URLDecoder.decode(key, "UTF-8");
				} catch (Exception e) {
					// keep it raw
				}
				Store.Employee e = st.find(key);
				StringBuilder sb = new StringBuilder();
				sb.append("<html><head><meta charset=\"utf-8\"><title>我的成绩</title></head><body>");
				sb.append("<h3>我的成绩：").append(esc(e == null ? key : e.name)).append("</h3><table border=\"1\">");
				sb.append("<tr><th>考试</th><th>时间</th><th>得分</th></tr>");
				int total = 0;
				for (Store.ExamNote n : st.examNotes) {
					if (n.score != null && (n.employee != null ? n.employee == e : n.employeeKey.equals(key))) {
						total += n.score;
						sb.append("<tr><td>").append(esc(n.type.name)).append("</td><td>").append(Store.format(n.time))
								.append("</td><td>").append(n.score).append("</td></tr>");
					}
				}
				sb.append("</table><p>总积分：").append(total).append("</p></body></html>");
				return Resp.html(sb.toString());
			}
		});

		// ExamAcy WebView: the ranking of all employees by their total score.
		s.onSuffix("/exam/top", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				final Map<String, Integer> totals = new LinkedHashMap<String, Integer>();
				for (Store.ExamNote n : st.examNotes) {
					if (n.score != null) {
						String who = n.employee != null ? n.employee.name : n.employeeKey;
						Integer t = totals.get(who);
						totals.put(who, (t == null ? 0 : t) + n.score);
					}
				}
				List<String> names = new ArrayList<String>(totals.keySet());
				Collections.sort(names, new Comparator<String>() {
					@Override
					public int compare(String a, String b) {
						return totals.get(b) - totals.get(a);
					}
				});
				StringBuilder sb = new StringBuilder();
				sb.append("<html><head><meta charset=\"utf-8\"><title>排行榜</title></head><body><h3>排行榜</h3>");
				sb.append("<table border=\"1\"><tr><th>名次</th><th>姓名</th><th>总积分</th></tr>");
				int i = 1;
				for (String n : names) {
					sb.append("<tr><td>").append(i++).append("</td><td>").append(esc(n)).append("</td><td>")
							.append(totals.get(n)).append("</td></tr>");
				}
				if (names.isEmpty()) {
					sb.append("<tr><td colspan=\"3\">暂无成绩</td></tr>");
				}
				sb.append("</table></body></html>");
				return Resp.html(sb.toString());
			}
		});

		// RulesAcy: EMPLOYEE_CODE, UPDATE_TIME, TOKEN → the rules changed since UPDATE_TIME.
		s.onSuffix("/regulation/update", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				long since = toLong(r.get("UPDATE_TIME"));
				long max = since;
				List<Object> list = new ArrayList<Object>();
				for (Store.Rule rule : st.rules) {
					max = Math.max(max, rule.updateTime);
					if (rule.updateTime > since) {
						list.add(Json.obj("REGULATIONS_ID", rule.id, "REGULATIONS_TITLE", rule.title,
								"REGULATIONS_CONTENT", rule.content, "REGULATIONS_TYPE_NAME", rule.typeName,
								"UPDATE_TIME", String.valueOf(rule.updateTime)));
					}
				}
				return Resp.json(Json.obj("UPDATE_TIME", String.valueOf(max), "status", "true", "regulation_list",
						list));
			}
		});

		// VersionLoadTask: no parameters → the latest version from version.properties.
		s.onPrefix("/express/index.php/index/version/", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String id = st.version.getProperty("VERSION_ID", "");
				if (id.isEmpty()) {
					return Resp.json(Json.obj("status", false));
				}
				return Resp.json(Json.obj("status", true, "version_info", Json.obj("VERSION_ID", id, "VERSION_SIZE",
						st.version.getProperty("VERSION_SIZE", ""), "VERSION_MESSAGE",
						st.version.getProperty("VERSION_MESSAGE", ""), "DOWN_URL",
						st.version.getProperty("DOWN_URL", ""))));
			}
		});

		// NotifySetAcy server check.
		s.on("/qyjson/index.jsp", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				return Resp.text("running...");
			}
		});

		// HomeActivity module clicks: employee_code, module, times.
		s.on("/app/pc_homecount.php", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String key = r.get("employee_code") + "/" + r.get("module");
				Integer t = st.moduleClicks.get(key);
				int add = (int) toLong(r.get("times"));
				st.moduleClicks.put(key, (t == null ? 0 : t) + add);
				return Resp.json(Json.obj("status", "true"));
			}
		});
	}

	/** The login answer's softupdate block, from version.properties against the app's version. */
	static Map<String, Object> softUpdate(Store st, String appVersion) {
		String latest = st.version.getProperty("VERSION_ID", "");
		boolean newer = !latest.isEmpty() && appVersion.trim().compareTo(latest) < 0;
		return Json.obj("MUST_UPDATE", "0", "HAVE_NEW_VERSION", newer ? "1" : "0", "DOWNLOAD_URL",
				st.version.getProperty("DOWN_URL", ""), "UPDATE_DESC", st.version.getProperty("VERSION_MESSAGE", ""),
				"LATEST_VERSION_CODE", latest);
	}

	/** The share of right answers, 0 to 100, over all questions of the exam type. */
	static int score(Store.ExamType type, Map<String, String> answers) {
		int right = 0;
		for (Store.Question q : type.questions) {
			if (q.right.equals(answers.get(q.id))) {
				right++;
			}
		}
		return type.questions.isEmpty() ? 0 : Math.round(100f * right / type.questions.size());
	}

	static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
