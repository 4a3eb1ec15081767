/* Stand-in for the app's backend (which cannot be had): one call of the server, registered by path. */
package backend;

import org.json.JSONObject;

public interface Handler {
	/** req: the request's JSON; s: the caller's session (s.user() is null until customer/yhdl). */
	Reply handle(JSONObject req, Session s) throws Exception;
}
