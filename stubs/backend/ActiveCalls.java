/* Stand-in for the app's backend (which cannot be had): the calls of the prize activities (active/). */
package backend;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;

final class ActiveCalls {
	private static final SecureRandom RANDOM = new SecureRandom();

	private ActiveCalls() {
	}

	static void register(BackendServer server) {
		State st = server.state();
		server.register("easyRecharge/queryActivitiesAward", (req, s) -> {
			JSONObject a = activity(st, req.optString("activitiesId"));
			if (a == null) return Reply.fail(20030, "活动不存在");
			JSONArray out = new JSONArray(), awards = a.getJSONArray("awards");
			for (int i = 0; i < awards.length(); i++) {
				JSONObject w = awards.getJSONObject(i);
				out.put(State.obj("awardId", w.get("awardId"), "awardName", w.get("awardName"), "level", w.get("level"),
						"picture", st.url(w.optString("picture"))));
			}
			return Reply.ok(out);
		});
		server.register("easyRecharge/isCanJoinActivities", (req, s) -> {
			Reply refused = refuse(st, req, s);
			return refused != null ? refused : Reply.ok(new JSONArray());
		});
		server.register("easyRecharge/joinActivities", (req, s) -> {
			Reply refused = refuse(st, req, s);
			if (refused != null) return refused;
			JSONObject a = activity(st, req.optString("activitiesId"));
			JSONArray awards = a.getJSONArray("awards");
			int won = draw(st, a);
			st.draws.add(State.obj("activitiesId", a.get("activitiesId"), "userId", s.userId(),
					"awardId", won < 0 ? JSONObject.NULL : awards.getJSONObject(won).get("awardId"), "time", State.now()));
			if (won < 0) return Reply.ok(new JSONArray());
			JSONObject w = awards.getJSONObject(won);
			return Reply.ok(State.obj("awardId", w.get("awardId"), "awardName", w.get("awardName"), "level", won + 1,
					"awardType", w.optInt("awardType"), "isWinning", w.optInt("awardType") == 0 ? "0" : "1",
					"picture", st.url(w.optString("picture")), "description", w.optString("description")));
		});
	}

	/** The activity with awards of the data file, or null. */
	private static JSONObject activity(State st, String id) {
		JSONArray all = st.data.optJSONArray("activities");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.optJSONObject(i);
			if (a.optString("activitiesId").equals(id) && a.has("awards")) return a;
		}
		return null;
	}

	/** Why the session's user may not join (not logged in as userId, no such activity, joined already), or null. */
	private static Reply refuse(State st, JSONObject req, Session s) {
		if (s.userId() == null || !s.userId().equals(req.optString("userId"))) return Reply.fail(20003, "请先登录");
		String id = req.optString("activitiesId");
		if (activity(st, id) == null) return Reply.fail(20030, "活动不存在");
		for (JSONObject d : st.draws)
			if (id.equals(d.optString("activitiesId")) && s.userId().equals(d.optString("userId"))) return Reply.fail(20031, "您已参加过该活动");
		return null;
	}

	/**
	 * Index of the award drawn by weight, or -1: no prize (the weights' rest up to 100, or an award
	 * whose count is given out).
	 */
	private static int draw(State st, JSONObject a) {
		JSONArray awards = a.optJSONArray("awards");
		int total = 0;
		for (int i = 0; i < awards.length(); i++) total += awards.optJSONObject(i).optInt("weight");
		int r = RANDOM.nextInt(Math.max(100, total));
		for (int i = 0; i < awards.length(); i++) {
			JSONObject w = awards.optJSONObject(i);
			if (r < w.optInt("weight")) return given(st, w.optString("awardId")) < w.optInt("count") ? i : -1;
			r -= w.optInt("weight");
		}
		return -1;
	}

	private static int given(State st, String awardId) {
		int n = 0;
		for (JSONObject d : st.draws) if (awardId.equals(d.optString("awardId"))) n++;
		return n;
	}
}
