// Stand-in for the SQLite3 Java wrapper's SQLite3.Exception (outside code no registry serves).
package SQLite3;

public class Exception extends java.lang.Exception {
	private static final long serialVersionUID = 1L;

	public Exception(String message) {
		super(message);
	}
}
