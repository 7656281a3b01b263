/*
 * Reads a mapping XML file into a list of table configurations, each holding a name, a record node
 * path and its column settings. The constructor compiles the XPath expressions first, then parses
 * the file into a DOM, then walks it in fillBean, which needs those expressions to be compiled.
 * Each failure along the way is logged and rethrown as an ExecutorException. The resulting list is
 * handed out through getTables, and addTable appends to that same list.
 */
package any.executors.mapping;

import any.common.Logger;
import any.executors.utils.ExecutorException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class MappingBean {

	/**
	 * Holds tables in the order their table elements appear in the file; getTables returns this
	 * field itself, so additions through addTable show up there.
	 */
	private List<TableConf>		tables;
	private XPathFactory	xPathFactory					= XPathFactory.newInstance();
	private XPath			xpath;
	/**
	 * The table path is absolute from the document root; the others are relative and are evaluated
	 * against a table or column node.
	 */
	private XPathExpression	tablesExpr;
	private XPathExpression	tableNameExpr;
	private XPathExpression	tableRecordNodeExpr;
	private XPathExpression	columnsExpr;
	private XPathExpression	columnNameExpr;
	private XPathExpression	columnSqlTypeExpr;
	private XPathExpression	columnsSizeExpr;
	private XPathExpression	columnXpathExpr;
	private Logger			logger							= Logger.getInstance();

	/**
	 * Any compile, parse or XPath failure ends in an ExecutorException, so no bean is returned.
	 */
	public MappingBean(File mappingFile) throws ExecutorException {
		tables = new ArrayList<TableConf>();
		xpath = xPathFactory.newXPath();
		try {
			tablesExpr = xpath.compile("/scannerOutputMapping/table");
			tableNameExpr = xpath.compile("name");
			tableRecordNodeExpr = xpath.compile("recordNode");
			columnsExpr = xpath.compile("column");
			columnNameExpr = xpath.compile("name");
			columnSqlTypeExpr = xpath.compile("sqlType");
			columnsSizeExpr = xpath.compile("size");
			columnXpathExpr = xpath.compile("xpath");
		} catch (XPathExpressionException e) {
			logger.error("Cannot compile Xpath expressions! Reason: " + e);
			throw new ExecutorException(e);
		}
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// The compiled paths use no prefixes, so on this namespace-aware DOM they match only
		// elements that are in no namespace.
		dbFactory.setNamespaceAware(true);
		DocumentBuilder builder = null;
		Document document = null;
		try {
			// do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder = dbFactory.newDocumentBuilder();
			document = builder.parse(mappingFile);
			logger.debug("Succesfully parsed xml file: " + mappingFile.getAbsolutePath());
		} catch (ParserConfigurationException pce) {
			logger.error("Error occured while parsing file " + mappingFile.getAbsolutePath() + " .Reason: " + pce);
			throw new ExecutorException(pce);
		} catch (SAXException saxe) {
			logger.error("Error occured while parsing file " + mappingFile.getAbsolutePath() + " .Reason: " + saxe);
			throw new ExecutorException(saxe);
		} catch (IOException ioe) {
			logger.error("Error occured while parsing file " + mappingFile.getAbsolutePath() + " .Reason: " + ioe);
			throw new ExecutorException(ioe);
		}
		fillBean(document);
	}

	private void fillBean(Document document) throws ExecutorException {
		try {
			TableConf tc;
			logger.debug("Populating bean...");
			NodeList result = (NodeList) tablesExpr.evaluate(document, XPathConstants.NODESET);
			for (int i = 0, l = result.getLength(); i < l; i++) {
				Node node = result.item(i);
				// A STRING result is the text of the first matching child in document order, so a
				// repeated name element yields only its first value.
				String tableName = (String) tableNameExpr.evaluate(node, XPathConstants.STRING);
				String recordNodePath = (String) tableRecordNodeExpr.evaluate(node, XPathConstants.STRING);
				tc = new TableConf();
				tc.setName(tableName);
				tc.setRecordNode(recordNodePath);
				logger.debug("Found table configuration: " + tc);
				NodeList collumnNodesList = (NodeList) columnsExpr.evaluate(node, XPathConstants.NODESET);
				for (int j = 0, cl = collumnNodesList.getLength(); j < cl; j++) {
					Node columnNode = collumnNodesList.item(j);
					String columnName = (String) columnNameExpr.evaluate(columnNode, XPathConstants.STRING);
					String xPath = (String) columnXpathExpr.evaluate(columnNode, XPathConstants.STRING);
					String sqlType = (String) columnSqlTypeExpr.evaluate(columnNode, XPathConstants.STRING);
					String size = (String) columnsSizeExpr.evaluate(columnNode, XPathConstants.STRING);
					ColumnConf cc = new ColumnConf();
					cc.setName(columnName);
					// Text that is not a decimal int makes Integer.parseInt throw
					// NumberFormatException, which escapes unwrapped because only XPath errors are
					// caught here.
					cc.setSize(Integer.parseInt(size));
					cc.setSqlType(sqlType);
					cc.setXPath(xPath);
					tc.addColumnConf(cc);

					logger.debug("Added column: " + cc);
				}
				addTable(tc);
			}
			logger.debug("Operation completed successfully.");
		} catch (XPathExpressionException xpee) {
			logger.error("Error occured while populating table. Reason: " + xpee);
			throw new ExecutorException(xpee);
		}
	}

	public List<TableConf> getTables() {
		return tables;
	}

	public void addTable(TableConf conf) {
		tables.add(conf);
	}

}
