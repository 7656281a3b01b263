/*
 * Converts one extracted text value into the object stored in a row.
 */
package any.executors.mapping;

interface TypeConverter {

	public Object convert(String source, int sizeLimit);
}
