/*
 * Loads a mapping once and applies it to scanner output files, returning one Table per mapped
 * table configuration for each file. The constructor and mapOutputFile both reject a path that is
 * missing or a directory with an ExecutorException wrapping FileNotFoundException. Each call
 * parses with a fresh SAX handler, so tables from separate calls do not share rows.
 */
package any.executors.mapping;

import any.common.Logger;
import any.executors.utils.ExecutorException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public final class ScannerOutputMapper {

	private MappingBean	mappingBean;
	private String		mappingFileName;
	private Logger		logger	= Logger.getInstance();

	public ScannerOutputMapper(File f) throws ExecutorException {
		if (f.exists() && !f.isDirectory()) {
			this.mappingBean = new MappingBean(f);
			this.mappingFileName = f.getAbsolutePath();
		} else {
			logger.error("Mapping file does not exist:" + f.getAbsolutePath());
			throw new ExecutorException(new FileNotFoundException("Mapping file does not exist:" + f.getAbsolutePath()));
		}
	}

	/**
	 * Same as passing a null filter, so no record is filtered out.
	 */
	public List<Table> mapOutputFile(File f) throws ExecutorException {
		return mapOutputFile(f,null);
	}
	
	public List<Table> mapOutputFile(File f, RecordsFilter rf) throws ExecutorException {
		logger.debug("Starting output file mapping for " + f.getAbsolutePath() + "...");

		if (f.exists() && !f.isDirectory()) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handler is built before parsing and fails early with an ExecutorException if a
			// column XPath in the mapping does not compile.
			ScanerOutputSaxHandler handler = new ScanerOutputSaxHandler(this.mappingBean,rf);
			try {
				// do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser sp = factory.newSAXParser();
				// Parser, SAX and I/O errors are wrapped in ExecutorException; unchecked
				// exceptions from value conversion pass through unwrapped.
				sp.parse(f, handler);
				logger.debug("Successfully mapped output file " + f.getAbsolutePath());
				return handler.getResult();
			} catch (ParserConfigurationException pce) {
				logger.error("Problem occured while parsing scanner output file: " + mappingFileName + " .Reason: " + pce);
				throw new ExecutorException(pce);
			} catch (SAXException se) {
				logger.error("Problem occured while parsing scanner output file: " + mappingFileName + " .Reason: " + se);
				throw new ExecutorException(se);
			} catch (IOException ioe) {
				logger.error("Problem occured while parsing scanner output file: " + mappingFileName + " .Reason: " + ioe);
				throw new ExecutorException(ioe);
			}

		} else {
			logger.error("Scanner output file does not exist:" + f.getAbsolutePath());
			throw new ExecutorException(new FileNotFoundException("Scanner output file does not exist:" + f.getAbsolutePath()));
		}
	}
}
