package any.executors.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapping of one table: its name, the path of the record element in the scanner output and its
 * columns in order.
 */
public final class TableConf {

	private String				name;
	private String				recordNode;
	private List<ColumnConf>	columnsConf	= new ArrayList<ColumnConf>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRecordNode() {
		return recordNode;
	}

	public void setRecordNode(String recordNode) {
		this.recordNode = recordNode;
	}

	public List<ColumnConf> getColumnsConf() {
		return columnsConf;
	}

	public void addColumnConf(ColumnConf columnConf) {
		columnsConf.add(columnConf);
	}
}
