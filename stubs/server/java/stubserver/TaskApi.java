// Stand-in for the courier back end: tasks, notices, friendships and the periodic sync
// (app_address.php) that tells each employee what changed for them since their last sync,
// plus the image upload that task attachments go through.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class TaskApi {

	private TaskApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;

		// SendActivity: USER_NAME, EMPLOYEE_CODE, RECEIVE_EMPLOYEE_CODE (comma list), TASK_TITLE,
		// TASK_TIME, TASK_CONTENT, TASK_ATTACHMENT → TASK_ID.
		s.onSuffix("/task/publish", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Post p = publish(st, false, r.get("EMPLOYEE_CODE"), r.get("USER_NAME"),
						r.get("RECEIVE_EMPLOYEE_CODE"), r.get("TASK_TITLE"), r.get("TASK_CONTENT"),
						r.get("TASK_ATTACHMENT"), r.get("TASK_TIME"));
				if (p == null) {
					return Resp.json(Json.obj("status", false, "msg", "发布人不存在"));
				}
				return Resp.json(Json.obj("status", true, "TASK_ID", String.valueOf(p.id)));
			}
		});

		// NotitationSendActivity: MESSAGE_USER_NAME, MESSAGE_EMPLOYEE_CODE, RECEIVE_EMPLOYEE_CODE,
		// MESSAGE_TITLE, MESSAGE_TIME, MESSAGE_CONTENT, MESSAGE_ATTACHMENT → MESSAGE_ID.
		s.onSuffix("/message/add", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Post p = publish(st, true, r.get("MESSAGE_EMPLOYEE_CODE"), r.get("MESSAGE_USER_NAME"),
						r.get("RECEIVE_EMPLOYEE_CODE"), r.get("MESSAGE_TITLE"), r.get("MESSAGE_CONTENT"),
						r.get("MESSAGE_ATTACHMENT"), r.get("MESSAGE_TIME"));
				if (p == null) {
					return Resp.json(Json.obj("status", false, "msg", "发布人不存在"));
				}
				return Resp.json(Json.obj("status", true, "MESSAGE_ID", String.valueOf(p.id)));
			}
		});

		// DetailNewActivity task reply: EMPLOYEE_CODE, TASK_ID, TOKEN, STATE=1, TASK_RESTORE,
		// TASK_READ_TIME (epoch seconds) → UPDATE_TIME (epoch seconds, the done time).
		s.onSuffix("/task/reply", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Receipt rc = receipt(st, false, r.get("TASK_ID"), r.get("EMPLOYEE_CODE"));
				if (rc == null) {
					return Resp.json(Json.obj("status", false));
				}
				long now = System.currentTimeMillis();
				rc.readTime = readTime(r.get("TASK_READ_TIME"), now);
				rc.doneTime = Store.format(now);
				rc.restore = r.get("TASK_RESTORE");
				rc.state = 3;
				rc.version++;
				rc.stamp = st.stamp();
				return Resp.json(Json.obj("status", true, "UPDATE_TIME", String.valueOf(now / 1000)));
			}
		});

		// DetailNewActivity notice read: EMPLOYEE_CODE, MESSAGE_ID, TOKEN, STATE=0, MESSAGE_READ_TIME.
		s.onSuffix("/message/reply", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Receipt rc = receipt(st, true, r.get("MESSAGE_ID"), r.get("EMPLOYEE_CODE"));
				if (rc == null) {
					return Resp.json(Json.obj("status", false));
				}
				long now = System.currentTimeMillis();
				rc.readTime = readTime(r.get("MESSAGE_READ_TIME"), now);
				rc.doneTime = Store.format(now);
				rc.state = 2;
				rc.version++;
				rc.stamp = st.stamp();
				return Resp.json(Json.obj("status", true, "UPDATE_TIME", String.valueOf(now / 1000)));
			}
		});

		// UpdateService sync: EMPLOYEE_CODE (code, phone or name), UPDATE_DATE (the last
		// UPDATE_TIME, 0 at first), TOKEN.
		s.on("/app/app_address.php", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Employee me = st.find(r.get("EMPLOYEE_CODE"));
				long since = 0;
				try {
					since = Long.parseLong(r.get("UPDATE_DATE").trim());
				} catch (NumberFormatException e) {
					since = 0;
				}
				long now = st.lastStamp();
				if (me == null) {
					return Resp.json(Json.obj("status", false, "UPDATE_TIME", since));
				}
				return Resp.json(Json.obj("status", true, "UPDATE_TIME", now, "data", sync(st, me, since)));
			}
		});

		// Friend requests: FragmentChildDetail {USER_PHONE, TOKEN, ADDRESS_PHONE}, ScanFriendAcy and
		// FriendDetailAcy {USER_CODE, TOKEN, ADDRESS_CODE}; with PRENSENCE it answers a request.
		s.on("/app/app_addressadd.php", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				if (!r.get("PRENSENCE").isEmpty()) {
					return answer(st, r);
				}
				Store.Employee me = st.find(r.first("USER_CODE", "USER_PHONE"));
				Store.Employee other = st.find(r.first("ADDRESS_CODE", "ADDRESS_PHONE"));
				if (me == null) {
					return Resp.json(Json.obj("status", "false"));
				}
				if (other == null || other.code.isEmpty() || other.passwordMd5 == null
						|| other.passwordMd5.isEmpty()) {
					return Resp.json(Json.obj("status", "code_false"));
				}
				if (other == me) {
					return Resp.json(Json.obj("status", "false"));
				}
				Store.Friendship f = friendship(st, me, other);
				if (f != null && !"2".equals(f.presence)) {
					return Resp.json(Json.obj("status", "addfalse"));
				}
				if (f == null) {
					f = new Store.Friendship();
					st.friendships.add(f);
				}
				f.from = me;
				f.to = other;
				f.presence = "0";
				f.stamp = st.stamp();
				return Resp.json(Json.obj("status", "true"));
			}
		});

		// FriendDetailAcy: USER_CODE, TOKEN, ADDRESS_CODE, PRENSENCE ("1" accept, "2" refuse); only
		// the employee the request was sent to may answer it.
		s.on("/app/app_addressupdate.php", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Employee me = st.find(r.first("USER_CODE", "USER_PHONE"));
				Store.Friendship f = friendship(st, me, st.find(r.first("ADDRESS_CODE", "ADDRESS_PHONE")));
				if (f != null && f.to != me) {
					return Resp.json(Json.obj("status", "false"));
				}
				return answer(st, r);
			}
		});

		// ScanFriendAcy (Constant.FindFriend): EMPLOYEE_CODE → the colleague.
		s.on("/app/app_findfriend.php", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String code = r.get("EMPLOYEE_CODE").trim();
				Store.Employee e = null;
				for (Store.Employee x : st.employees) {
					if (x.code.equals(code) && !code.isEmpty()) {
						e = x;
					}
				}
				if (e == null) {
					return Resp.json(Json.obj("status", "false", "msg", "没有此用户"));
				}
				return Resp.json(Json.obj("status", "true", "data", Json.obj("friend", Json.obj("owner_site",
						e.siteName, "EMPLOYEE_PHONE", e.phone, "EMPLOYEE_CODE", e.code, "EMPLOYEE_NAME", e.name))));
			}
		});

		// SendActivity image upload: the log-in gives a cookie, the upload answers the file's URL.
		s.onSuffix("/upload/loginop.php", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				return Resp.text("ok").header("Set-Cookie", "PHPSESSID=" + AccountApi.newToken() + "; path=/");
			}
		});
		s.onSuffix("/upload/uploadop.php", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				byte[] data;
				String name;
				String type = "application/octet-stream";
				if (!r.files.isEmpty()) {
					data = r.files.get(0).data;
					name = r.files.get(0).fileName;
				} else if (r.body.length > 0) {
					data = r.body;
					name = "upload";
				} else {
					return Resp.text("false");
				}
				name = name.replaceAll("[^A-Za-z0-9._-]", "_");
				if (name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg")) {
					type = "image/jpeg";
				} else if (name.toLowerCase().endsWith(".png")) {
					type = "image/png";
				}
				Store.Upload u = new Store.Upload();
				u.name = (st.uploads.size() + 1) + "_" + name;
				u.contentType = type;
				u.data = data;
				st.uploads.put(u.name, u);
				return Resp.text("http://upload.express.example/upload/files/" + u.name);
			}
		});
		s.onPrefix("/upload/files/", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Upload u = st.uploads.get(r.path.substring("/upload/files/".length()));
				if (u == null) {
					return Resp.notFound(r.path);
				}
				return new Resp(200, u.contentType, u.data);
			}
		});
	}

	static Store.Post publish(Store st, boolean notice, String fromKey, String fromName, String receivers,
			String title, String content, String attachment, String time) {
		Store.Employee from = st.find(fromKey);
		if (from == null) {
			return null;
		}
		Store.Post p = new Store.Post();
		p.id = st.nextPostId();
		p.notice = notice;
		p.from = from;
		p.fromName = fromName.trim().isEmpty() ? from.name : fromName.trim();
		p.title = title;
		p.content = content;
		p.attachment = attachment;
		p.time = time.trim().isEmpty() ? Store.format(System.currentTimeMillis()) : time;
		p.stamp = st.stamp();
		for (String key : receivers.split(",")) {
			Store.Employee to = st.find(key);
			if (to == null) {
				continue;
			}
			boolean dup = false;
			for (Store.Receipt x : p.receipts) {
				dup |= x.to == to;
			}
			if (!dup) {
				Store.Receipt rc = new Store.Receipt();
				rc.to = to;
				rc.stamp = p.stamp;
				p.receipts.add(rc);
			}
		}
		st.posts.add(p);
		return p;
	}

	static Store.Receipt receipt(Store st, boolean notice, String id, String who) {
		Store.Employee me = st.find(who);
		for (Store.Post p : st.posts) {
			if (p.notice == notice && String.valueOf(p.id).equals(id.trim())) {
				for (Store.Receipt rc : p.receipts) {
					if (rc.to == me) {
						return rc;
					}
				}
			}
		}
		return null;
	}

	private static String readTime(String secs, long fallback) {
		return Store.format(Store.parseTime(secs, fallback));
	}

	static Store.Friendship friendship(Store st, Store.Employee a, Store.Employee b) {
		for (Store.Friendship f : st.friendships) {
			if ((f.from == a && f.to == b) || (f.from == b && f.to == a)) {
				return f;
			}
		}
		return null;
	}

	static Resp answer(Store st, Req r) {
		Store.Employee me = st.find(r.first("USER_CODE", "USER_PHONE"));
		Store.Employee other = st.find(r.first("ADDRESS_CODE", "ADDRESS_PHONE"));
		String presence = r.get("PRENSENCE").trim();
		Store.Friendship f = me == null || other == null ? null : friendship(st, me, other);
		if (f == null || !("1".equals(presence) || "2".equals(presence))) {
			return Resp.json(Json.obj("status", "false"));
		}
		f.presence = presence;
		f.stamp = st.stamp();
		return Resp.json(Json.obj("status", "true"));
	}

	/** What changed for one employee since a stamp, in the shape Taskpaser reads. */
	static Map<String, Object> sync(Store st, Store.Employee me, long since) {
		List<Object> newTask = new ArrayList<Object>();
		List<Object> updateTask = new ArrayList<Object>();
		List<Object> newMessage = new ArrayList<Object>();
		List<Object> updateMessage = new ArrayList<Object>();
		for (Store.Post p : st.posts) {
			for (Store.Receipt rc : p.receipts) {
				// Each post is handed to its receiver once, whatever the since (log-out resets it to 0).
				if (rc.to == me && !rc.handed) {
					rc.handed = true;
					if (p.notice) {
						newMessage.add(Json.obj("MESSAGE_ID", p.id, "MESSAGE_TIME", p.time, "MESSAGE_USER_NAME",
								p.fromName, "MESSAGE_USER_PHONE", p.from.phone, "MESSAGE_TITLE", p.title,
								"MESSAGE_CONTENT", p.content, "MESSAGE_ATTACHMENT", p.attachment, "MESSAGE_STATE",
								rc.state == 2 ? 1 : 0));
					} else {
						newTask.add(Json.obj("TASK_ID", p.id, "TASK_TIME", p.time, "USER_NAME", p.fromName,
								"USER_PHONE", p.from.phone, "TASK_TITLE", p.title, "TASK_CONTENT", p.content,
								"TASK_ATTACHMENT", p.attachment, "TASK_STATE", rc.state == 3 ? 1 : 0));
					}
				}
				if (p.from == me && rc.stamp > since) {
					if (p.notice) {
						updateMessage.add(Json.obj("RECEIVE_USER_NAME", rc.to.name, "MESSAGE_VERSION", rc.version,
								"MESSAGE_ID", p.id, "MESSAGE_STATE", rc.state == 2 ? 1 : 0, "MESSAGE_READ_TIME",
								rc.readTime, "MESSAGE_DONE_TIME", rc.doneTime, "STATE", rc.state));
					} else {
						updateTask.add(Json.obj("RECEIVE_USER_NAME", rc.to.name, "TASK_VERSION", rc.version,
								"TASK_ID", p.id, "TASK_TIME", p.time, "USER_NAME", p.fromName, "USER_PHONE",
								p.from.phone, "TASK_TITLE", p.title, "TASK_CONTENT", p.content, "TASK_ATTACHMENT",
								p.attachment, "TASK_STATE", rc.state == 3 ? 1 : 0, "TASK_READ_TIME", rc.readTime,
								"TASK_DONE_TIME", rc.doneTime, "TASK_RESTORE", rc.restore, "STATE", rc.state));
					}
				}
			}
		}
		List<Object> friends = new ArrayList<Object>();
		for (Store.Friendship f : st.friendships) {
			if (f.stamp <= since || (f.from != me && f.to != me)) {
				continue;
			}
			Store.Employee other = f.from == me ? f.to : f.from;
			friends.add(Json.obj("ADDRESS_CODE", other.code, "PRENSENCE", f.presence, "EMPLOYEE_NAME", other.name,
					"EMPLOYEE_PHONE", other.phone, "FRIEND_GROUP", f.from == me ? "send" : "receive"));
		}
		// The directory rows (Taskpaser's NewAddressList) of the employees who began to use the app.
		List<Object> directory = new ArrayList<Object>();
		for (Store.Employee e : st.employees) {
			Store.Site site = st.sites.get(e.siteCode);
			if (e.appStamp > since && site != null) {
				directory.add(Json.obj("USER_ID", e.code, "USER_NAME", e.name, "USER_PHONE", e.phone, "USER_CITY",
						site.city, "USER_SITE", site.name, "PROVINCES", site.directoryTable, "USER_APP_STATE", "0",
						"STATE", "2"));
			}
		}
		return Json.obj("new_task", newTask, "update_task", updateTask, "new_message", newMessage,
				"update_message", updateMessage, "friends", friends, "update_address_user", directory);
	}
}
