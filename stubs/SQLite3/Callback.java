// Stand-in for the SQLite3 Java wrapper's row callback (outside code no registry serves).
package SQLite3;

public interface Callback {
	void columns(String[] coldata);

	/** Returns true to stop reading further rows. */
	boolean newrow(String[] rowdata);
}
