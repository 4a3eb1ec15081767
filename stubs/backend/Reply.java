/* Stand-in for the app's backend (which cannot be had): the reply envelope {code, msg, total, data}. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Reply {
	public final int code;
	public final String msg;
	public final JSONArray data;
	public final int total;

	public Reply(int code, String msg, JSONArray data, int total) {
		this.code = code;
		this.msg = msg;
		this.data = data;
		this.total = total;
	}

	/** code 0 with these rows; total = number of rows. */
	public static Reply ok(JSONArray rows) {
		return new Reply(0, "成功", rows, rows.length());
	}

	public static Reply ok(JSONObject... rows) {
		JSONArray a = new JSONArray();
		for (JSONObject o : rows) a.put(o);
		return ok(a);
	}

	public static Reply fail(int code, String msg) {
		return new Reply(code, msg, new JSONArray(), 0);
	}

	JSONObject json() throws Exception {
		return new JSONObject().put("code", code).put("msg", msg).put("total", total).put("data", data);
	}
}
