/* Stand-in for the app's backend (which cannot be had): the system messages and each user's read marks. */
package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class NewsCalls {
	private NewsCalls() {
	}

	static void register(BackendServer server) {
		State st = server.state();
		Set<String> read = new HashSet<>();
		server.register("message/hqxx", (req, s) -> {
			if (!st.merchant().optString("clientId").equals(req.optString("clientId"))) return Reply.fail(20010, "客户端不存在");
			int page = req.optInt("pageIndex"), size = req.optInt("pageSize");
			if (page < 1 || size < 1) return Reply.fail(20012, "分页参数错误");
			List<JSONObject> all = new ArrayList<>(st.messages);
			all.sort((a, b) -> b.optString("startTime").compareTo(a.optString("startTime")));
			String user = s.userId != null && s.userId.equals(req.optString("customerId")) ? s.userId : null;
			JSONArray out = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
				JSONObject m = all.get(i);
				out.put(new JSONObject().put("messageId", m.getString("messageId")).put("messageTitle", m.optString("messageTitle"))
						.put("messageContent", m.optString("messageContent")).put("startTime", m.optString("startTime"))
						.put("url", st.url(m.optString("url"))).put("isRead", read.contains(user + "/" + m.getString("messageId")) ? 1 : 0));
			}
			return new Reply(0, "成功", out, all.size());
		});
		server.register("message/bcxxckjl", (req, s) -> {
			if (s.userId == null || !s.userId.equals(req.optString("customerId"))) return Reply.fail(20003, "请先登录");
			String id = req.optString("messageId");
			if (st.messages.stream().noneMatch(m -> id.equals(m.optString("messageId")))) return Reply.fail(20013, "消息不存在");
			read.add(s.userId + "/" + id);
			return Reply.ok(new JSONArray());
		});
	}
}
