/* Stand-in for the app's backend (which cannot be had): the calls of login, registration and the password change. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class LoginCalls {
	private LoginCalls() {
	}

	static void register(BackendServer server) {
		State st = server.state();
		server.register("verify/dxyzmhq", (req, s) -> {
			if (!st.merchant().optString("clientId").equals(req.optString("clientId"))) return Reply.fail(20010, "客户端不存在");
			if (!req.optString("phone").matches("1\\d{10}")) return Reply.fail(20006, "手机号码格式错误");
			st.sendSms(req.optString("phone"));
			return Reply.ok(new JSONArray());
		});
		server.register("easyRecharge/userReg", (req, s) -> {
			String phone = req.optString("phone"), code = st.lastSms(phone);
			if (code == null) return Reply.fail(12016, "请先获取短信验证码");
			if (!code.equals(req.optString("verifyCode"))) return Reply.fail(70015, "短信验证码错误");
			if (req.optString("pwd").isEmpty()) return Reply.fail(20007, "请设置登录密码");
			JSONObject u = st.userBy("phone", phone);
			if (u != null && !u.isNull("pwd")) return Reply.fail(20005, "该手机号码已注册");
			if (u == null) u = st.addUser(phone, req.optString("pwd"));
			else u.put("pwd", req.optString("pwd"));
			s.login(u.getString("customerId"));
			return Reply.ok(new JSONObject().put("userId", u.get("customerId")));
		});
		server.register("customer/xgmm", (req, s) -> {
			JSONObject u = s.user();
			if (u == null || !u.getString("customerId").equals(req.optString("customerId"))) return Reply.fail(20003, "请先登录");
			if (!u.optString("pwd").equals(req.optString("pwd"))) return Reply.fail(20008, "原登录密码错误");
			if (req.optString("newPwd").isEmpty()) return Reply.fail(20007, "请设置新密码");
			u.put("pwd", req.optString("newPwd"));
			return Reply.ok(new JSONArray());
		});
	}
}
