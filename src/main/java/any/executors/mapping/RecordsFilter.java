package any.executors.mapping;

import org.w3c.dom.Document;

public interface RecordsFilter {

	/**
	 * This will be invoked after converting record in string tag to w3c dom object. 
	 */
	public boolean shouldFilter(Document doc);
	
	/**
	 * Called with the converted column values in header order, after the document check passed;
	 * true drops the record.
	 */
	public boolean shouldFilter(Object[] data);
	
}
