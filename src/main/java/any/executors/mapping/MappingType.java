/*
 * Lists the column types a mapping may name and, for each, gives the name of its java.sql.Types
 * constant and a converter from extracted text to a Java value. Constant names are matched
 * case-sensitively, so a mapping's sqlType text must equal one of them exactly.
 */
package any.executors.mapping;

import any.common.Logger;
import any.executors.utils.ExecutorException;

enum MappingType {
	varchar, integer, bool, bigint, timestamp;

	Logger	logger	= Logger.getInstance();

	/**
	 * Returns the constant's qualified name as text, not the int value of the java.sql.Types
	 * field.
	 */
	public String getSQLType() throws ExecutorException {

		switch (this) {
			case varchar:
				return "java.sql.Types.VARCHAR";
			case integer:
				return "java.sql.Types.INTEGER";
			case bool:
				// bool is stored as SMALLINT, matching the Short 1 or 0 that BoolConverter
				// returns.
				return "java.sql.Types.SMALLINT";
			case bigint:
				return "java.sql.Types.BIGINT";
			case timestamp:
				return "java.sql.Types.TIMESTAMP";
			default:
				logger.error("Not recognized mapping type: " + this.toString());
				throw new ExecutorException(new IllegalStateException("Not recognized mapping type: " + this.toString()));
		}
	}

	public TypeConverter getTypeCoverter() throws ExecutorException {
		switch (this) {
			case varchar:
				return new StringConverter();
			case integer:
				return new IntConverter();
			case bool:
				return new BoolConverter();
			case bigint:
				return new BigIntConverter();
			case timestamp:
				return new TimestampConverter();
			default:
				logger.error("Not recognized mapping type: " + this.toString());
				throw new ExecutorException(new IllegalStateException("Not recognized mapping type: " + this.toString()));
		}
	}

	class StringConverter implements TypeConverter {

		public Object convert(String source, int sizeLimit) {
			// Truncates to sizeLimit characters, e.g. "abcdef" with a limit of 4 gives "abcd"; a
			// negative limit makes substring throw.
			if (source.length() > sizeLimit) {
				return source.substring(0, sizeLimit);
			} else {
				return source;
			}
		}
	}

	class BoolConverter implements TypeConverter {

		@Override
		public Object convert(String source, int sizeLimit) {
			// Only the exact lowercase text true gives 1; "TRUE", "1" or null give 0.
			if ("true".equals(source)) {
				return new Short((short) 1);
			} else {
				return new Short((short) 0);
			}
		}
	}

	class BigIntConverter implements TypeConverter {

		@Override
		public Object convert(String source, int sizeLimit) {
			return new Long(source);
		}
	}

	class IntConverter implements TypeConverter {

		@Override
		public Object convert(String source, int sizeLimit) {
			// sizeLimit is ignored; non-decimal text throws NumberFormatException.
			return Integer.parseInt(source);
		}
	}

	class TimestampConverter implements TypeConverter {

		@Override
		public Object convert(String source, int sizeLimit) {
			// JDBC escape form, e.g. "2024-01-31 12:30:00"; other text throws IllegalArgumentException.
			return java.sql.Timestamp.valueOf(source);
		}
	}
}
