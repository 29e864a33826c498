// Stand-in for the courier back end: scan uploads (the CSV files of UploadService and
// BluebindService) and everything computed from the uploaded scans: the daily delivery check,
// month statistics, waybill traces, arrival photos and the video platform's scan lists.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class ScanApi {

	private ScanApi() {
	}

	static void register(final StubServer s) {
		final Store st = s.store;

		// UploadService / BluebindService scan files: a header "45,<device>,<scanner code>" and one
		// line a scan. The answer is exactly "true" when the file was read, as the app expects.
		s.onSuffix("/AcceptWapFile", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				int n = 0;
				boolean read = false;
				for (String text : uploadedTexts(r)) {
					int got = acceptScans(st, text, r.first("userPhone", "userCode", "phone"));
					if (got >= 0) {
						read = true;
						n += got;
					}
				}
				StubServer.log("accepted " + n + " scans");
				return Resp.text(read ? "true" : "false");
			}
		});

		// HomeActivity / DayCountAcy: action=delivery, scan_man_code → today's dispatched bills of
		// that scanner code, each with its sign and problem state.
		s.on("/app/pc_delivery_contrast.php", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String code = codeOf(st, r.get("scan_man_code"));
				int[] today = Store.day(System.currentTimeMillis());
				Map<String, Store.Scan> bills = new LinkedHashMap<String, Store.Scan>();
				for (Store.Scan sc : sorted(st.scans)) {
					if ("p".equals(sc.type) && mine(sc, code)
							&& java.util.Arrays.equals(Store.day(sc.time), today)) {
						bills.put(sc.bill, sc);
					}
				}
				List<Object> rows = new ArrayList<Object>();
				for (String bill : bills.keySet()) {
					boolean signed = false;
					boolean problem = false;
					for (Store.Scan sc : st.scans) {
						if (sc.bill.equals(bill)) {
							signed |= "q".equals(sc.type);
							problem |= "w".equals(sc.type);
						}
					}
					rows.add(Json.obj("num", bill, "disp", "1", "problem", problem ? "1" : "0", "sign",
							signed ? "1" : "0"));
				}
				return Resp.json(Json.obj("status", "true", "0", rows));
			}
		});

		// CountAcy: dbcode, month, empCode → the month's counts of that employee's scans.
		s.on("/qyjson/api/qf/statistic/getMonthScanStat", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String code = codeOf(st, r.get("empCode"));
				int[] month = Store.numbers(r.get("month"));
				if (month.length < 2) {
					int[] now = Store.day(System.currentTimeMillis());
					month = new int[] { now[0], now[1] };
				}
				int sign = 0, rec = 0, problem = 0, disp = 0;
				for (Store.Scan sc : st.scans) {
					int[] d = Store.day(sc.time);
					if (!mine(sc, code) || d[0] != month[0] || d[1] != month[1]) {
						continue;
					}
					if ("q".equals(sc.type)) {
						sign++;
					} else if ("s".equals(sc.type)) {
						rec++;
					} else if ("w".equals(sc.type)) {
						problem++;
					} else if ("p".equals(sc.type)) {
						disp++;
					}
				}
				return Resp.json(Json.obj("success", true, "data", Json.obj("sign", String.valueOf(sign), "rec",
						String.valueOf(rec), "problem", String.valueOf(problem), "disp", String.valueOf(disp))));
			}
		});

		// Ticket / UploadService: type=4, billCode → the scans of the bill, oldest first.
		s.onSuffix("/qryXInfo", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String bill = r.first("billCode", "BILL_CODE");
				List<Object> list = new ArrayList<Object>();
				for (Store.Scan sc : scansOf(st, bill)) {
					Store.Employee scanner = st.find(sc.scannerCode);
					list.add(Json.obj("billCode", sc.bill, "scanType", typeName(sc.type), "scanDate",
							Store.format(sc.time), "pnSiteCode", "", "pnSiteName", null, "remark", remark(st, sc),
							"scannerCode", sc.scannerCode, "scannerName", scanner == null ? "" : scanner.name,
							"scanSiteCode", sc.siteCode, "scanSiteName", st.siteName(sc.siteCode), "weight",
							sc.weight));
				}
				return Resp.json(Json.obj("success", true, "dataList", list));
			}
		});

		// BillDetailAcy: mailNo → the trace lines, oldest first (the parser turns them round).
		s.onSuffix("/TaoBaoInterfaceCod/billQuery2.do", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String bill = r.first("mailNo", "billCode");
				List<Object> list = new ArrayList<Object>();
				for (Store.Scan sc : scansOf(st, bill)) {
					list.add(Json.obj("acceptTime", Store.format(sc.time), "remark", remark(st, sc), "acceptAddress",
							st.siteName(sc.siteCode)));
				}
				return Resp.json(Json.obj("mailNo", bill, "traces", list));
			}
		});

		// Follow a bill: action=focus, BILL_CODE, EMPLOYEE_CODE, NOTE, INSTRUCTIONS.
		s.on("/app/pc_focusremind.php", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String bill = r.get("BILL_CODE").trim();
				String who = codeOf(st, r.get("EMPLOYEE_CODE"));
				if (bill.isEmpty()) {
					return Resp.json(Json.obj("status", "false"));
				}
				for (Store.Follow f : st.follows) {
					if (f.bill.equals(bill) && f.employee.equals(who)) {
						f.note = r.get("NOTE");
						f.instructions = r.get("INSTRUCTIONS");
						f.time = System.currentTimeMillis();
						return Resp.json(Json.obj("status", "false", "type", "repeat"));
					}
				}
				Store.Follow f = new Store.Follow();
				f.bill = bill;
				f.employee = who;
				f.note = r.get("NOTE");
				f.instructions = r.get("INSTRUCTIONS");
				f.time = System.currentTimeMillis();
				st.follows.add(f);
				return Resp.json(Json.obj("status", "true", "type", "new"));
			}
		});

		// BillDetailAcy: action=select, bill_code → an arrival photo for each site the bill was
		// scanned at.
		s.on("/app/app_picture.php", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String bill = r.first("bill_code", "BILL_CODE");
				Set<String> siteCodes = new LinkedHashSet<String>();
				for (Store.Scan sc : scansOf(st, bill)) {
					if (st.sites.containsKey(sc.siteCode)) {
						siteCodes.add(sc.siteCode);
					}
				}
				if (siteCodes.isEmpty()) {
					return Resp.json(Json.obj("status", "false"));
				}
				List<Object> photos = new ArrayList<Object>();
				for (String code : siteCodes) {
					photos.add(Json.obj("SITE_NAME", st.siteName(code), "COME_PHOTO",
							"http://photo.express.example/app/photo/" + code + ".png"));
				}
				return Resp.json(Json.obj("status", "true", "0", Json.obj(bill, photos)));
			}
		});

		// The arrival photo itself: a small picture drawn for the site.
		s.onPrefix("/app/photo/", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) throws IOException {
				String name = r.path.substring("/app/photo/".length()).replace(".png", "");
				if (!st.sites.containsKey(name)) {
					return Resp.notFound(r.path);
				}
				BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = img.createGraphics();
				g.setColor(new Color(0x30, 0x80, 0xC0));
				g.fillRect(0, 0, 160, 120);
				g.setColor(Color.WHITE);
				g.drawString(name, 10, 60);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				return new Resp(200, "image/png", out.toByteArray());
			}
		});

		// HisPlayVideoAcyJJ: the pick-up (scanRec) or dispatch (scanDisp) scans of a date,
		// dbcode, scanDate (yyyy-M-d), empCode.
		s.on("/qyjson/api/scanRec/list", scanList(st, "s"));
		s.on("/qyjson/api/scanDisp/list", scanList(st, "p"));

		// HisPlayVideoAcyJJ: the camera ids of a site, t=tab_device_camera, c=device_camera_id,
		// device_camera_function-like=SJ|PJ, device_site_id, d.
		s.on("/qyjson/t/tbl/f", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String function = r.get("device_camera_function-like").trim();
				String site = r.get("device_site_id").trim();
				List<Object> items = new ArrayList<Object>();
				for (Store.Site si : st.sites.values()) {
					if (!site.isEmpty() && !site.equals(si.code) && !site.equals(si.name)) {
						continue;
					}
					List<String> ids = new ArrayList<String>();
					if (!"PJ".equalsIgnoreCase(function)) {
						ids.addAll(si.camerasSJ);
					}
					if (!"SJ".equalsIgnoreCase(function)) {
						ids.addAll(si.camerasPJ);
					}
					for (String id : ids) {
						items.add(Json.obj("device_camera_id", id, "device_site_id", si.code,
								"device_camera_function", si.camerasSJ.contains(id) ? "SJ" : "PJ"));
					}
				}
				return Resp.json(Json.obj("page", Json.obj("total", items.size(), "items", items)));
			}
		});

		// BlueBindAcy gun binding (never run by the app): userId, dbcode, customerCode, gunMac.
		s.onSuffix("/gunBind/bindGun", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				st.gunBindings.put(r.get("userId"), r.get("gunMac"));
				return Resp.json(Json.obj("success", true));
			}
		});
		s.onSuffix("/gunBind/unbindGun", new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				boolean had = st.gunBindings.remove(r.get("userId")) != null;
				return Resp.json(Json.obj("success", had));
			}
		});
	}

	/** The texts of an upload: its file parts, or the raw body when it is not a form. */
	static List<String> uploadedTexts(Req r) {
		List<String> out = new ArrayList<String>();
		for (Req.Part p : r.files) {
			out.add(p.text());
		}
		if (r.files.isEmpty() && r.body.length > 0 && !r.contentType.toLowerCase().startsWith("multipart/")
				&& !r.contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			out.add(r.bodyText());
		}
		return out;
	}

	/** Reads one scan file; the number of scans kept, or -1 when the file has no header. */
	static int acceptScans(Store st, String text, String fallbackScanner) {
		String scanner = null;
		int n = 0;
		long now = System.currentTimeMillis();
		for (String raw : text.split("\r?\n")) {
			String line = raw.trim();
			if (line.isEmpty()) {
				continue;
			}
			String[] f = line.split(",", -1);
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			if (scanner == null && "45".equals(f[0]) && f.length >= 3) {
				scanner = f[2];
				continue;
			}
			if (f.length < 4) {
				continue;
			}
			String who = scanner != null ? scanner : fallbackScanner;
			if (who == null || who.isEmpty()) {
				continue;
			}
			Store.Scan sc = new Store.Scan();
			sc.bill = f[0];
			sc.type = f[1].toLowerCase();
			sc.scannerCode = who;
			Store.Employee e = st.find(who);
			sc.siteCode = e != null ? e.siteCode : (who.contains(".") ? who.substring(0, who.indexOf('.')) : "");
			sc.received = now;
			if ("s".equals(sc.type) && f.length >= 6) {
				sc.personCode = fullCode(who, f[2]);
				sc.weight = f[3];
				sc.timeText = f[5];
			} else if ("p".equals(sc.type)) {
				sc.personCode = fullCode(who, f[2]);
				sc.timeText = f[3];
			} else if ("q".equals(sc.type)) {
				sc.signer = f[2];
				sc.timeText = f[3];
			} else if ("w".equals(sc.type) && f.length >= 5) {
				sc.reason = f[2];
				sc.remarks = f[3];
				sc.timeText = f[4];
			} else {
				continue;
			}
			sc.time = Store.parseTime(sc.timeText, now);
			if (!known(st, sc)) {
				st.scans.add(sc);
			}
			n++;
		}
		return scanner == null && n == 0 ? -1 : n;
	}

	/** The same scan line uploaded again (an upload whose "true" never reached the app) counts once. */
	static boolean known(Store st, Store.Scan sc) {
		for (Store.Scan x : st.scans) {
			if (x.bill.equals(sc.bill) && x.type.equals(sc.type) && x.timeText.equals(sc.timeText)
					&& x.scannerCode.equals(sc.scannerCode) && x.personCode.equals(sc.personCode)
					&& x.signer.equals(sc.signer) && x.reason.equals(sc.reason)) {
				return true;
			}
		}
		return false;
	}

	/** A courier code as the scan files carry it: the tail after the site ("002"), or a full code. */
	static String fullCode(String scanner, String tail) {
		if (tail.contains(".") || scanner.length() < 7) {
			return tail;
		}
		return scanner.substring(0, 7) + tail;
	}

	/** The employee code for what the app sends (code, phone or name). */
	static String codeOf(Store st, String key) {
		Store.Employee e = st.find(key);
		return e != null && !e.code.isEmpty() ? e.code : key.trim();
	}

	/** A scan made by that employee, or one that names that employee as taker or dispatcher. */
	static boolean mine(Store.Scan sc, String code) {
		return code.equals(sc.scannerCode) || code.equals(sc.personCode);
	}

	static List<Store.Scan> sorted(List<Store.Scan> scans) {
		List<Store.Scan> out = new ArrayList<Store.Scan>(scans);
		Collections.sort(out, new Comparator<Store.Scan>() {
			@Override
			public int compare(Store.Scan a, Store.Scan b) {
				return a.time < b.time ? -1 : a.time > b.time ? 1 : 0;
			}
		});
		return out;
	}

	static List<Store.Scan> scansOf(Store st, String bill) {
		List<Store.Scan> out = new ArrayList<Store.Scan>();
		for (Store.Scan sc : sorted(st.scans)) {
			if (sc.bill.equals(bill)) {
				out.add(sc);
			}
		}
		return out;
	}

	static String typeName(String type) {
		if ("s".equals(type)) {
			return "收件";
		} else if ("p".equals(type)) {
			return "派件";
		} else if ("q".equals(type)) {
			return "签收";
		} else if ("w".equals(type)) {
			return "问题件";
		}
		return type;
	}

	static String remark(Store st, Store.Scan sc) {
		String site = st.siteName(sc.siteCode);
		if ("s".equals(sc.type)) {
			return "【" + site + "】收件员【" + st.nameOf(sc.personCode) + "】已收件";
		} else if ("p".equals(sc.type)) {
			return "【" + site + "】派件员【" + st.nameOf(sc.personCode) + "】正在派件";
		} else if ("q".equals(sc.type)) {
			return "【" + site + "】已签收，签收人：" + sc.signer;
		} else if ("w".equals(sc.type)) {
			return "【" + site + "】问题件：" + sc.reason + (sc.remarks.isEmpty() ? "" : "，" + sc.remarks);
		}
		return "";
	}

	private static StubServer.Handler scanList(final Store st, final String type) {
		return new StubServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String code = codeOf(st, r.get("empCode"));
				int[] date = Store.numbers(r.get("scanDate"));
				List<Object> data = new ArrayList<Object>();
				for (Store.Scan sc : sorted(st.scans)) {
					int[] d = Store.day(sc.time);
					if (type.equals(sc.type) && mine(sc, code) && date.length >= 3 && d[0] == date[0]
							&& d[1] == date[1] && d[2] == date[2]) {
						data.add(Json.obj("BILL_CODE", sc.bill, "SCAN_DATE", Store.format(sc.time), "WEIGHT",
								sc.weight));
					}
				}
				return Resp.json(Json.obj("success", true, "data", data));
			}
		};
	}
}
