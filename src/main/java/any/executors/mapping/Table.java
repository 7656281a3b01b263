package any.executors.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * A mapped result table: its name, its header of column names and its records, each holding the
 * values in header order.
 */
public final class Table {

	private String			name;
	private String[]		header;
	private List<Object[]>	records	= new ArrayList<Object[]>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getHeader() {
		return header;
	}

	public void setHeader(String[] header) {
		this.header = header;
	}

	public List<Object[]> getRecords() {
		return records;
	}

	public void addRecord(Object[] record) {
		records.add(record);
	}
}
