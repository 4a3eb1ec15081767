// Stand-in for the SQLite3 Java wrapper's TableResult (outside code no registry serves).
package SQLite3;

import java.util.ArrayList;
import java.util.List;

public class TableResult implements Callback {
	public String[] column = new String[0];
	public List<String[]> rows = new ArrayList<String[]>();

	@Override
	public void columns(String[] coldata) {
		column = coldata;
	}

	@Override
	public boolean newrow(String[] rowdata) {
		rows.add(rowdata);
		return false;
	}
}
