/*
 * Stand-in for the host agent's API, which cannot be had here: only the members that the
 * collector calls, what the runner needs to read back, and where the host keeps the parameter
 * values that it hands the collector.
 */
package com.ibm.jac;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Base class of the collectors that the host loads by name.
 */
public abstract class CollectorV2 {

	/**
	 * Parameter values handed to the collector by the host, by parameter name.
	 */
	private final Map<String, Vector> parameterValues = new HashMap<String, Vector>();

	public abstract String getDescription();

	public abstract String[] getCompatibleOS();

	public abstract int getReleaseNumber();

	public abstract Vector getParameters();

	public abstract CollectorTable[] getTables();

	public abstract Message[] executeV2();

	/**
	 * Called by the host to hand one more value of a parameter to the collector.
	 */
	public void addParameterValue(String name, String value) {
		if (!parameterValues.containsKey(name)) {
			parameterValues.put(name, new Vector());
		}
		parameterValues.get(name).addElement(value);
	}

	/**
	 * @return the values the host handed for the parameter, or null when none.
	 */
	public Vector getParameterValues(String name) {
		return parameterValues.get(name);
	}

	/**
	 * Writes the stack trace of a failure to the host's error output.
	 */
	public void stackTrace(Throwable t, String className, String methodName) {
		System.err.println("Exception in " + className + "." + methodName + ":");
		t.printStackTrace();
	}

	/**
	 * Definition of a result table: its name and its columns in order.
	 */
	public static class CollectorTable {

		private final String name;

		private final List<Column> columns = new ArrayList<Column>();

		public CollectorTable(String name) {
			this.name = name;
		}

		public void addColumn(Column column) {
			columns.add(column);
		}

		public String getName() {
			return name;
		}

		public List<Column> getColumns() {
			return columns;
		}

		/**
		 * A column: its name, its java.sql.Types code and its size.
		 */
		public static class Column {

			private final String name;

			private final int sqlType;

			private final int size;

			public Column(String name, int sqlType, int size) {
				this.name = name;
				this.sqlType = sqlType;
				this.size = size;
			}

			public String getName() {
				return name;
			}

			public int getSqlType() {
				return sqlType;
			}

			public int getSize() {
				return size;
			}
		}
	}
}
