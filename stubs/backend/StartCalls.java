/* Stand-in for the app's backend (which cannot be had): the calls of the app's start and main screen. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class StartCalls {
	private StartCalls() {
	}

	static void register(BackendServer server) {
		State st = server.state();
		server.register("client/khdxbbjc", (req, s) -> {
			if (!clientOk(st, req)) return Reply.fail(20010, "客户端不存在");
			JSONObject v = st.data.getJSONObject("version");
			if (compare(v.getString("version"), req.optString("version")) <= 0) return Reply.ok(new JSONArray());
			return Reply.ok(new JSONObject().put("version", v.getString("version")).put("isMustRenew", v.optInt("isMustRenew"))
					.put("versionUrl", st.url(v.getString("file"))).put("description", v.optString("description")));
		});
		server.register("easyRecharge/queryMerchant", (req, s) ->
				clientOk(st, req) ? Reply.ok(new JSONObject(st.merchant().toString())) : Reply.fail(20010, "客户端不存在"));
		server.register("easyRecharge/queryActivities", (req, s) -> {
			if (!st.merchant().getString("merchantId").equals(req.optString("merchantId"))) return Reply.fail(20011, "商户不存在");
			JSONArray out = new JSONArray(), all = st.data.getJSONArray("activities");
			for (int i = 0; i < all.length(); i++) {
				JSONObject a = new JSONObject(all.getJSONObject(i).toString());
				a.remove("awards");
				a.put("picture", st.url(a.optString("picture"))).put("linkUrl", st.url(a.optString("linkUrl")));
				out.put(a);
			}
			return Reply.ok(out);
		});
		server.register("easyRecharge/queryClientTransPaymentSupportBank", (req, s) -> {
			if (!clientOk(st, req)) return Reply.fail(20010, "客户端不存在");
			JSONArray out = new JSONArray(), all = st.data.getJSONArray("banks");
			for (int i = 0; i < all.length(); i++) {
				JSONObject b = new JSONObject(all.getJSONObject(i).toString());
				out.put(b.put("icon", st.url(b.optString("icon"))));
			}
			return Reply.ok(out);
		});
		server.register("customer/yhdl", (req, s) -> {
			JSONObject u = st.userBy("loginAccount", req.optString("loginAccount"));
			if (u == null) return Reply.fail(20001, "用户不存在");
			if (u.isNull("pwd") || !u.getString("pwd").equals(req.optString("pwd"))) return Reply.fail(20002, "登录密码错误");
			s.login(u.getString("customerId"));
			return Reply.ok(new JSONObject().put("customerId", u.get("customerId")).put("loginAccount", u.get("loginAccount"))
					.put("phone", u.get("phone")));
		});
		server.register("easyRecharge/queryUserInfo", (req, s) -> {
			JSONObject u = st.userBy("phone", req.optString("phone"));
			if (u == null) return Reply.ok(new JSONArray());
			return Reply.ok(new JSONObject().put("userId", u.get("customerId")).put("loginAccount", u.get("loginAccount"))
					.put("phone", u.get("phone")).put("isSetPwd", u.isNull("pwd"))
					.put("clientShare", st.merchant().optString("clientShare") + " 推荐人：" + u.get("phone")));
		});
		server.register("easyRecharge/queryUserBindBankcard", (req, s) -> {
			if (s.userId == null || !s.userId.equals(req.optString("userId"))) return Reply.fail(20003, "请先登录");
			return Reply.ok(new JSONArray(MyCalls.cards(st, s.userId)));
		});
		server.register("easyRecharge/queryPhoneBalance", (req, s) -> {
			String phone = req.optString("phone");
			JSONObject p = st.phone(phone);
			if (p == null) return Reply.fail(20004, "暂不支持该号码的查询");
			long b = st.balance(phone), gift = p.optLong("gift");
			return Reply.ok(new JSONObject().put("phone", phone).put("type", p.optString("type")).put("balance", State.yuan(b))
					.put("otherBalance", new JSONArray().put(row("赠送余额", State.yuan(gift) + "元")).put(row("可用总额", State.yuan(b + gift) + "元")))
					.put("brandOrOther", new JSONArray().put(row("运营商", p.optString("type"))).put(row("品牌", p.optString("brand")))
							.put(row("套餐", p.optString("plan")))));
		});
	}

	static JSONObject row(String key, String value) throws Exception {
		return new JSONObject().put("key", key).put("value", value);
	}

	private static boolean clientOk(State st, JSONObject req) {
		return st.merchant().optString("clientId").equals(req.optString("clientId"));
	}

	/** Compares dotted versions by number: "2.10" > "2.9". */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0, q = i < y.length && !y[i].trim().isEmpty() ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q) return Integer.compare(p, q);
		}
		return 0;
	}
}
