package any.executors.mapping;

/**
 * Mapping of one column: its name, size, sqlType (a MappingType name) and the XPath of its value
 * within a record.
 */
public final class ColumnConf {

	private String	name;
	private int		size;
	private String	sqlType;
	private String	xPath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getSqlType() {
		return sqlType;
	}

	public void setSqlType(String sqlType) {
		this.sqlType = sqlType;
	}

	public String getXPath() {
		return xPath;
	}

	public void setXPath(String xPath) {
		this.xPath = xPath;
	}
}
