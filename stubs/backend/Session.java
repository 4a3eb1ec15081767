/* Stand-in for the app's backend (which cannot be had): one client session (3DES key, logged-in user). */
package backend;

import org.json.JSONObject;

public final class Session {
	public final String id;
	private final BackendServer server;
	byte[] key;
	long used = System.currentTimeMillis();
	String userId;

	Session(String id, BackendServer server) {
		this.id = id;
		this.server = server;
	}

	public String userId() {
		return userId;
	}

	/** The logged-in user (State.user record) or null. */
	public JSONObject user() {
		return userId == null ? null : server.state().userById(userId);
	}

	/** Logs this session in as the user; the user's other session is then "logged in elsewhere". */
	public void login(String customerId) {
		userId = customerId;
		server.loggedIn.put(customerId, id);
	}

	public void logout() {
		if (userId != null) server.loggedIn.remove(userId, id);
		userId = null;
	}
}
