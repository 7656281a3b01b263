/*
 * Streams a scanner output file with SAX and turns each element whose path matches a table's
 * record node into one row of that table. Open element names are tracked on a stack; when the
 * joined path equals a record node, the element and its subtree are re-serialized as escaped XML
 * text, and on that element's end tag the text is parsed into a small DOM, filtered, and each
 * column's compiled XPath is evaluated and converted. The constructor prepares one output Table
 * and one processing context per table configuration, in mapping order, and getResult returns
 * those tables. The build state lives in buildingNode, buildingNodeIndex, xmlBuilder and
 * currentContext.
 */
package any.executors.mapping;

import any.common.Logger;
import any.executors.utils.ExecutorException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ScanerOutputSaxHandler extends DefaultHandler {

	// xpath
	private XPathFactory					factory					= XPathFactory.newInstance();
	private XPath							xpath;
	private List<Table>						result					= new ArrayList<Table>();
	private DocumentBuilderFactory			dbFactory;
	private DocumentBuilder					builder;
	private List<ProcessingRecordContext>	contexts				= new ArrayList<ScanerOutputSaxHandler.ProcessingRecordContext>();
	private MappingBean						mapping;
	/**
	 * Qualified names of the currently open elements, outermost first; endElement checks that each
	 * end tag matches the last entry.
	 */
	private LinkedList<String>				stack;
	private StringBuilder					xmlBuilder;
	/**
	 * True from a record element's start tag until its end tag; while set, all tags and text are
	 * copied into xmlBuilder.
	 */
	private boolean							buildingNode;
	/**
	 * Stack depth at which the record element was opened; the end tag seen at this depth closes
	 * the record, even if a nested element has the same name.
	 */
	private int								buildingNodeIndex;
	private ProcessingRecordContext			currentContext;
	/**
	 * May be null, in which case no record is filtered out.
	 */
	private RecordsFilter							filter;
	private Logger							logger					= Logger.getInstance();


	/**
	 * Per-column data prepared once at construction: the converter type, the size limit passed to
	 * the converter, and the column's compiled XPath.
	 */
	class ColumnProcessingHelper {
		private MappingType			collumnMappingType;
		private int					columnSize;
		private XPathExpression		getValueCompiledExp;

		public int getColumnSize() {
			return columnSize;
		}

		public void setColumnSize(int columnSize) {
			this.columnSize = columnSize;
		}

		public XPathExpression getGetValueCompiledExp() {
			return getValueCompiledExp;
		}

		public void setGetValueCompiledExp(XPathExpression getValueCompiledExp) {
			this.getValueCompiledExp = getValueCompiledExp;
		}

		public MappingType getColumnMappingType() {
			return collumnMappingType;
		}

		public void setCollumnMappingType(MappingType collumnMappingType) {
			this.collumnMappingType = collumnMappingType;
		}
	}

	/**
	 * Links one table configuration to its output Table and to column helpers kept in the same
	 * order as the table's header.
	 */
	class ProcessingRecordContext {
		private Table						resultTable;
		private List<ColumnProcessingHelper>	columnsProcessingHelpers	= new ArrayList<ScanerOutputSaxHandler.ColumnProcessingHelper>();
		private TableConf						referencedTableConf;

		public TableConf getReferencedTableConf() {
			return referencedTableConf;
		}

		public void setReferencedTableConf(TableConf referencedTableConf) {
			this.referencedTableConf = referencedTableConf;
		}

		public Table getResultTable() {
			return resultTable;
		}

		public void setResultTable(Table resultTable) {
			this.resultTable = resultTable;
		}

		public List<ColumnProcessingHelper> getColumnsProcessingHelpers() {
			return columnsProcessingHelpers;
		}

		public void setColumnsProcessingHelpers(List<ColumnProcessingHelper> columnsProcessingHelpers) {
			this.columnsProcessingHelpers = columnsProcessingHelpers;
		}

	}

	public ScanerOutputSaxHandler(MappingBean mappingBean, RecordsFilter filter) throws ExecutorException {
		this(mappingBean);
		this.filter = filter;
	}

	/**
	 * Fails with ExecutorException if a column XPath does not compile; an unknown sqlType instead
	 * makes MappingType.valueOf throw IllegalArgumentException, which is not wrapped.
	 */
	public ScanerOutputSaxHandler(MappingBean mappingBean) throws ExecutorException {
		logger.debug("Creating SAX Handler...");
		this.mapping = mappingBean;
		this.stack = new LinkedList<String>();
		this.dbFactory = DocumentBuilderFactory.newInstance();
		dbFactory.setNamespaceAware(true);
		dbFactory.setCoalescing(true);
		dbFactory.setExpandEntityReferences(true);
		xpath = factory.newXPath();
		try {
			builder = dbFactory.newDocumentBuilder();
		} catch (ParserConfigurationException pce) {
			logger.error("Problem occured while creating document builder object (dom). Reason: " + pce);
			throw new ExecutorException(pce);
		}
		logger.debug("Reading tables configuration...");
		for (TableConf conf : this.mapping.getTables()) {
			Table t = new Table();
			t.setName(conf.getName());
			result.add(t);
			String[] columnsHeader = new String[conf.getColumnsConf().size()];
			ProcessingRecordContext context = new ProcessingRecordContext();
			context.setResultTable(t);
			List<ColumnProcessingHelper> processingHelpers = new ArrayList<ScanerOutputSaxHandler.ColumnProcessingHelper>();
			int i = 0;
			for (ColumnConf cc : conf.getColumnsConf()) {
				ColumnProcessingHelper helper = new ColumnProcessingHelper();
				try {
					helper.setGetValueCompiledExp(xpath.compile(cc.getXPath()));
				} catch (XPathExpressionException e) {
					logger.error("Mapping file contains invalid XPath!. Error is: " + e);
					throw new ExecutorException(e);
				}
				helper.setCollumnMappingType(MappingType.valueOf(cc.getSqlType()));
				helper.setColumnSize(cc.getSize());
				processingHelpers.add(helper);
				// Header slot i and helper i come from the same column, which keeps each value in
				// processRecord aligned with its header name.
				columnsHeader[i] = cc.getName();
				i++;
			}
			t.setHeader(columnsHeader);
			context.setColumnsProcessingHelpers(processingHelpers);
			context.setReferencedTableConf(conf);
			logger.debug("Added to context following table: " + t);
			this.contexts.add(context);
		}
		logger.debug("Handler successfully created");
	}

	/**
	 * Joins the open elements, e.g. a stack of scan, hosts, host gives /scan/hosts/host, with no
	 * predicates or positions.
	 */
	private String getActualXPath() {
		StringBuilder builder = new StringBuilder();
		for (String s : this.stack) {
			builder.append("/");
			builder.append(s);
		}
		return builder.toString();
	}

	@Override
	public void startElement(String uri, String localName, String element, Attributes attr) throws SAXException {
		this.stack.addLast(element);
		for (ProcessingRecordContext context : contexts) {
			// Matching is exact string equality on qualified names, so a prefix or a trailing
			// slash in recordNode prevents a match; if several contexts match, the last in the
			// list wins, and a match inside a record being built restarts xmlBuilder at the inner
			// element.
			if (context.getReferencedTableConf().getRecordNode().equals(getActualXPath())) { //start building (context)
				buildingNode = true;
				// Taken after the push, so it equals the stack size when this element's end tag
				// arrives.
				buildingNodeIndex = stack.size();
				xmlBuilder = new StringBuilder();
				currentContext = context;
			}
		}
		if (buildingNode) {
			StringBuilder xml = new StringBuilder();
			xml.append("<");
			xml.append(replaceEntities(element));
			for (int i = 0, l = attr.getLength(); i < l; i++) {
				String aName = attr.getQName(i);
				String aValue = attr.getValue(i);
				xml.append(" ");
				xml.append(replaceEntities(aName));
				xml.append("=\"");
				xml.append(replaceEntities(aValue));
				xml.append("\"");
			}
			xml.append(">");
			xmlBuilder.append(xml);
		}
	}

	/**
	 * Parses the collected fragment, runs the document filter, extracts and converts each column,
	 * runs the value filter, then appends the row to the current context's table. Unchecked
	 * converter exceptions such as NumberFormatException pass out of this method uncaught.
	 */
	private void processRecord() throws ExecutorException {
		logger.debug("Processing current record...");
		
		// short pause before parsing the collected record
		try {
			Thread.sleep(4);
		} catch (InterruptedException e1) {
			logger.error("Error occured while processing current record. Reason: " + e1);
			throw new ExecutorException(e1);
		}
		
		try {
			// The builder is reused for every record; the fragment's root is the record element,
			// so column paths start there, e.g. /host/name.
			ByteArrayInputStream bArray = new ByteArrayInputStream(xmlBuilder.toString().getBytes("UTF-8"));
			Document d = builder.parse(bArray);
			if(filter != null && filter.shouldFilter(d)  ) {
				logger.debug("Filtering the following xml: " + xmlBuilder);
				return;
			}
			Object[] values = new Object[currentContext.getReferencedTableConf().getColumnsConf().size()];
			int idx = 0;
			for (ColumnProcessingHelper helper : currentContext.getColumnsProcessingHelpers()) {
				NodeList nlist = (NodeList) helper.getGetValueCompiledExp().evaluate(d, XPathConstants.NODESET);
				int nodesLength = nlist.getLength();				
				// No match and more than one match both store null; only a single match is
				// converted, e.g. two port elements give null for that column.
				if (nodesLength == 0) {
					values[idx] = null;
				} else if (nodesLength == 1) {
					String val = nlist.item(0).getTextContent();
					values[idx] = helper.getColumnMappingType().getTypeCoverter().convert(val, helper.getColumnSize());
					logger.debug("Adding the following row to the result table: "+Arrays.toString(values));
				} else {
					values[idx] = null;
						
				}
				idx++;
			}
			
			if(filter != null && filter.shouldFilter(values)  ) {
				logger.debug("Filtering the following xml: " + xmlBuilder);
				return;
			}
			
			currentContext.getResultTable().addRecord(values);
			logger.debug("Processing complete.");
		} catch (SAXException se) {
			logger.error("Problem occured while processing record (dom parsing). Reason: " + se);
			throw new ExecutorException(se);
		} catch (IOException ioe) {
			logger.error("Problem occured while processing record (dom parsing). Reason: " + ioe);
			throw new ExecutorException(ioe);
		} catch (XPathExpressionException e) {
			logger.error("Problem occured while processing record (dom parsing). Reason: " + e);
			throw new ExecutorException(e);
		} 
		
	}

	/**
	 * Replaces every occurrence in place; the search resumes one target length past the match, so
	 * for & the inserted &amp; is not matched again, e.g. a&b becomes a&amp;b.
	 */
	private void replace(StringBuilder builder, String toReplace, String replacement) {
		int idx = 0;
		while ((idx = builder.indexOf(toReplace, idx)) != -1) {
			builder.replace(idx, idx + toReplace.length(), replacement);
			idx += toReplace.length();
		}
	}

	private void replaceEntities(StringBuilder builder) {
		// & must be replaced first, or the & of entities put in by the later calls would be
		// escaped again, e.g. "<" would end as "&amp;lt;".
		replace(builder, "&", "&amp;");
		replace(builder, "\"", "&quot;");
		replace(builder, "'", "&apos;");
		replace(builder, "<", "&lt;");
		replace(builder, ">", "&gt;");
	}

	private StringBuilder replaceEntities(String aName) {
		StringBuilder builder = new StringBuilder(aName);
		replaceEntities(builder);
		return builder;
	}

	@Override
	public void endElement(String uri, String localName, String element) throws SAXException {
		if (buildingNode) {
			xmlBuilder.append("</");
			xmlBuilder.append(replaceEntities(element));
			xmlBuilder.append(">");
			// The closing tag is appended before processing so the fragment is complete; the
			// record ends only when the stack is back at the record's depth, before this element
			// is popped.
			if (buildingNodeIndex == stack.size()) {
				buildingNode = false;
				try {
					processRecord();
				} catch (ExecutorException e) {
					// SAX callbacks can declare only SAXException, so the ExecutorException is
					// wrapped and surfaces from the parser.
					throw new SAXException(e);
				}
				currentContext = null;
			}
		}
		// The end tag must close the most recently opened element; otherwise parsing stops with a
		// SAXException.
		if (!stack.getLast().equals(element)) {
			logger.error("Last element on the stack:" + element + ", while should be " + this.stack.getLast());
			throw new SAXException("Last element on the stack:" + element + ", while should be " + this.stack.getLast());
		}
		this.stack.removeLast();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (buildingNode) {
			StringBuilder builder = new StringBuilder();
			builder.append(ch, start, length);
			replaceEntities(builder);
			xmlBuilder.append(builder);
		}
	}

	public List<Table> getResult() {
		return result;
	}

}
