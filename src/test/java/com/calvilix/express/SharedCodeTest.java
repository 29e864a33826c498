/*
 * Checks NetUtil.post against a local JDK HttpServer, and checks how YWYInfoParser and Taskpaser
 * store rows through xUtils DbUtils. The server echoes the request body back, so the tests see
 * exactly what post encoded and how it treats empty bodies, error codes and refused connections.
 * The database tests call the parsers directly and then read the tables back.
 */
package com.calvilix.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calvilix.express.bean.EmployeeBean;
import com.calvilix.express.bean.NewFriend;
import com.calvilix.express.bean.RequestVo;
import com.calvilix.express.parser.BaseParser;
import com.calvilix.express.parser.Taskpaser;
import com.calvilix.express.parser.YWYInfoParser;
import com.calvilix.express.utils.Constant;
import com.calvilix.express.utils.NetUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NetUtil's post contract and the xUtils database rules, through the parsers that rest on them. */
@RunWith(RobolectricTestRunner.class)
public class SharedCodeTest {

	/**
	 * A parser that returns the body unchanged, so post's result is the raw response text.
	 */
	private static final BaseParser<String> ECHO = new BaseParser<String>() {
		@Override
		public String parseJSON(String body) {
			return body;
		}
	};

	@Test
	public void postSendsFormFieldsAndReturnsNullOnFailure() throws Exception {
		// Port 0 lets the system pick a free port; the actual port is read back from the server's
		// address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes the request body prefixed with "got:". The path /fail answers 500 while every
		// other path answers 200.
		server.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = in.read()) != -1;) {
				body.write(b);
			}
			byte[] reply = ("got:" + body.toString("UTF-8")).getBytes("UTF-8");
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			RequestVo vo = new RequestVo();
			vo.requestUrl = base + "/ok";
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("name", "张 三");
			vo.jsonParser = ECHO;
			// The map is sent form-encoded as UTF-8 bytes, with the space encoded as "+".
			assertEquals("got:name=%E5%BC%A0+%E4%B8%89", NetUtil.post(vo));
			vo.requestDataMap = null;
			// A null field map sends an empty body, so only the prefix comes back.
			assertEquals("got:", NetUtil.post(vo));
			vo.requestUrl = base + "/fail";
			// Any status other than 200 makes post return null instead of the body.
			assertNull(NetUtil.post(vo));
		} finally {
			server.stop(0);
		}
		RequestVo refused = new RequestVo();
		refused.requestUrl = "http://127.0.0.1:1/";
		refused.jsonParser = ECHO;
		// Port 1 refuses the connection; this overload with a 2000 timeout returns null rather
		// than throwing.
		assertNull(NetUtil.post(refused, 2000));
	}

	@Test
	public void employeeListIsStoredAndFoundByCode() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		DbUtils db = DbUtils.create(app, "SCAN_DB.db");
		// Before any save, the empty database gives null from findAll but 0 from count.
		assertNull(db.findAll(Selector.from(EmployeeBean.class)));
		assertEquals(0, db.count(Selector.from(EmployeeBean.class)));
		// One parse stores both employees, which can then be found by their userCode column.
		new YWYInfoParser(app).parseJSON("{\"data\":[{\"EMPLOYEE_NAME\":\"张三\",\"EMPLOYEE_CODE\":\"100000.001\"},"
				+ "{\"EMPLOYEE_NAME\":\"李四\",\"EMPLOYEE_CODE\":\"100000.002\"}]}");
		EmployeeBean found = db.findFirst(Selector.from(EmployeeBean.class).where("userCode", "=", "100000.002"));
		assertEquals("李四", found.getUserName());
		assertEquals(2, db.count(Selector.from(EmployeeBean.class)));
	}

	@Test
	public void syncUpdatesAFriendInPlace() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Taskpaser is given a handler on the main looper.
		Taskpaser parser = new Taskpaser(app, new Handler(Looper.getMainLooper()));
		String sync = "{\"status\":true,\"UPDATE_TIME\":1,\"data\":{\"update_task\":[],\"new_task\":[],\"update_message\":[],"
				+ "\"new_message\":[],\"address_list\":[],\"friends\":[{\"ADDRESS_CODE\":\"100000.002\","
				+ "\"EMPLOYEE_NAME\":\"李四\",\"PRENSENCE\":\"%s\",\"FRIEND_GROUP\":\"send\"}]}}";
		// The same friend arrives twice with PRENSENCE 0 and then 1. It must end up as one row
		// holding the newer value, not as two rows.
		parser.parseJSON(String.format(sync, "0"));
		parser.parseJSON(String.format(sync, "1"));
		List<NewFriend> friends = DbUtils.create(app, Constant.FRIEND_DB).findAll(NewFriend.class);
		assertEquals(1, friends.size());
		assertEquals("1", friends.get(0).getPRENSENCE());
	}
}
