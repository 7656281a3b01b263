package any.executors;

import any.common.CollectorException;
import any.common.CollectorParameter;
import any.common.Logger;
import any.common.ParameterParser;
import any.executors.mapping.ScannerOutputMapper;
import any.executors.utils.ExecutorException;
import any.executors.utils.Utils;
import any.utils.CIT.CITFinder;
import any.utils.CIT.CollectorExecutor;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Runs the CIT registry scanner with a per-scan configuration file and output file, then maps the
 * scanner XML to collector tables.
 */
public class CitRgCollectorExecutor implements CollectorExecutor {

	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	/**
	 * File name which will be used to store scanner output xml file.
	 * Scanner output file will have the scan timestamp added to it.
	 */
	private final String rgScannerOutputTempFileNameStart = "scripts/any.any.RegistryInventoryV1/rgScanOutTemp";
	
	/**
	 * File name which will be used to store scanner configuration file.
	 * Scanner configuration file will have the scan timestamp added to it.
	 */
	private final String rgScannerConfigTempFileNameStart = "scripts/any.any.RegistryInventoryV1/rgScanConfTemp";
	
	/**
	 * Name of xml file which will be used to store mapping rules
	 * for mapping out from xml file produced by cit rg to produce output tables. 
	 */
	private final String mappingFileName = "scripts/any.any.RegistryInventoryV1/rgMapping.xml";
	
	/**
	 * Name of template file for vpd (Registry) scanner configuration
	 */
	private final String rgScannerConfigTemplate = "scripts/any.any.RegistryInventoryV1/rgConfig.xml";
			

	private static final String EXE_NAME = "wscanvpd";
	
	private final DocumentBuilderFactory domBuilderFactory;

	private XPathFactory xpathFactory;
	
	private CollectorV2 collectorV2;

	private Logger logger;

	private String scanId;
	
	/**
	 * Each executor's own formatter builds the scan id that names both temporary files of a run.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyMMddHHmmssSSS");
	
	public CitRgCollectorExecutor() {
		domBuilderFactory = DocumentBuilderFactory.newInstance(); 
		 xpathFactory = XPathFactory.newInstance();
	}

	/**
	 * Failures come back as error messages rather than exceptions; result messages are logged only
	 * on success.
	 */
	public Message[] execute(CollectorV2 collector) {
		collectorV2 = collector;
		logger = new Logger(collectorV2);
		logger.setAppendToStdout(true);

		logger.logCollectorEntryInformation();

		Message[] result = null;

		try {
			result = internalExecute();
		} catch (CollectorException e) {
			return e.getErrorMessages(collectorV2);
		} catch (Exception e) {
			return CollectorException.createErrorMessagesFromException(
					collectorV2, e);
		}

		logger.logResultMessages(result);

		return result;
	}

	/**
	 * The order is: CIT check, scan id, config file, scanner run, output mapping, then temporary
	 * file removal.
	 */
	private Message[] internalExecute() throws CollectorException {

		CITFinder citFinder = new CITFinder();
		if (!citFinder.isCitInstalled()) {
			throw new CollectorException("HCVHC0000E", COMMON_MESSAGE_CATALOG,
					"Cit is not installed.", new Object[] {});
		}

		File citBinarylocation = citFinder.getCitBinDirectory();
	
		// Must be set before buildRgScannerConfFile, which uses scanId in the config file name.
		this.scanId = dateFormat.format(new Date());
		
		final String rgScannerOutputFileName = this.rgScannerOutputTempFileNameStart +
		this.scanId + ".xml";
		// prepare config file
		
		File rgScannerConfig = buildRgScannerConfFile();
		
		String[] environ = Utils.prepareEnvironement(citBinarylocation
				.getAbsolutePath());

		// -c config file
		//
		// -o output file

		// prepare command
		String[] command = new String[5];
		command[0] = citBinarylocation.getAbsolutePath() + File.separator
				+ EXE_NAME;
		command[1] = "-c";
		command[2] = rgScannerConfig.getAbsolutePath();
		command[3] = "-o";
		command[4] = rgScannerOutputFileName;

		StringBuilder commandBuffer = new StringBuilder();
		for (String s : command) {
			commandBuffer.append(s).append(" ");
		}

		Process process = null;
		File rgScannerOutput = new File(rgScannerOutputFileName);
		File mappingFile = new File(this.mappingFileName);
		List collectors = null;
		// The finally block deletes the config and output files whether the scan and mapping
		// succeed or fail.
		try {
			try {
				// The array form keeps each path a single argument even when it contains spaces;
				// commandBuffer is used only in error messages.
				process = Runtime.getRuntime().exec(command, environ);
				// The scanner's console output is read away so that it never blocks on a full pipe.
				process.getOutputStream().close();
				drain(process.getInputStream());
				drain(process.getErrorStream());
			} catch(IOException e) {
				throw new CollectorException("HCVHC0006E", COMMON_MESSAGE_CATALOG,
				"An error occurred running the {0} command.",
				new Object[] {commandBuffer.toString()});
			}
		
			try {
					// Blocks until the scanner exits, with no timeout.
					process.waitFor();
			} catch (InterruptedException e1) {
				process.destroy();
				throw new CollectorException("HCVHC0006E", COMMON_MESSAGE_CATALOG,
						"An error occurred running the {0} command.",
						new Object[] {commandBuffer.toString()});
			} 

			int exitValue = process.exitValue();

			// Any non-zero exit code aborts the scan, and the error message carries both the command
			// line and the code.
			if (exitValue != 0) {
				throw new CollectorException("HCVHC0014E", COMMON_MESSAGE_CATALOG,
						"The {0} executable file returned the following error code: {1}.",
						new Object[] { commandBuffer.toString(),
								Integer.toString(exitValue) });
			}

			ScannerOutputMapper rgScannerOutputMapper = new ScannerOutputMapper(
					mappingFile);

			collectors = rgScannerOutputMapper.mapOutputFile(rgScannerOutput);
		} catch (ExecutorException e1) {
			// Mapping errors are returned as messages, not thrown; the log prefers the cause's
			// message when there is one.
			logger.error("Error occured while parsing output file. Reason: "
					+ (e1.getCause() == null ? e1.getMessage() : e1.getCause()
					.getMessage()));
			return CollectorException.createErrorMessagesFromException(
					collectorV2, e1);
		} finally {
			// remove config file
			rgScannerConfig.delete();

			// remove scanner output file
			rgScannerOutput.delete();
		}

		return Utils.listOfTablesToMessages(collectors);

	}
	
	/**
	 * Reads the stream to its end in a thread of its own, then closes it.
	 */
	private static void drain(final InputStream stream) {
		Thread drainer = new Thread() {
			public void run() {
				byte[] buffer = new byte[4096];
				try (InputStream in = stream) {
					while (in.read(buffer) != -1) {
						// the scanner's console output is not used
					}
				} catch (IOException e) {
					// the scanner has gone, so there is nothing more to read
				}
			}
		};
		drainer.setDaemon(true);
		drainer.start();
	}

	/**
	 * Compares the os.name prefix case-insensitively, the same test getParameters uses to offer
	 * WUA_CAB_FILE.
	 */
	private boolean isWindows() { 
        return System.getProperty( "os.name" ).toUpperCase().startsWith("WINDOWS") ;
}
	
	/**
	 * Copies the template into a scan-specific file and sets the cabinet path only on Windows; the
	 * caller deletes the file.
	 */
	private File buildRgScannerConfFile() throws CollectorException {
		// Read in the template file and fill in the cabinet file path.
		final String configFileName = this.rgScannerConfigTempFileNameStart + this.scanId
				+ ".xml";

		final File configFile = new File(configFileName);

	DocumentBuilder documentBuilder;
		try {
			documentBuilder = this.domBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);

		}

		Document document;
		Node updateCabinetPath;
		try {
			document = documentBuilder.parse(new File(
					rgScannerConfigTemplate));
			
			
			// Selects the value attribute of RegPlugin's updateCabinetPath, which the Windows
			// branch overwrites.
			updateCabinetPath = (Node)xpathFactory.newXPath().evaluate("/IBM/CIT/Vpd/Plugins/Plugin[@name='RegPlugin']/Attribute[@name='updateCabinetPath']/@value", document, XPathConstants.NODE);
			
		} catch (SAXException e) {
			throw new RuntimeException("Problem occured while processing registry scanner config tamplate.",e);
		} catch (IOException e) {
			throw new RuntimeException("Problem occured while processing registry scanner config tamplate.",e);
		} catch (XPathExpressionException e) {
			throw new RuntimeException("Problem occured while processing registry scanner config tamplate.",e);
		}
		
		if (isWindows()) {
			// WUA_CAB_FILE defaults to wsusscan.cab when it is not supplied.
			CollectorParameter wuaCabFileParameter = 
				new CollectorParameter("WUA_CAB_FILE", collectorV2, 0,
						1,10,"wsusscan.cab");
			
			Map<String, Vector> parsedParamters = 
				(new ParameterParser(collectorV2)).parseParameters(new CollectorParameter[] {wuaCabFileParameter});
			
			// Only the first parsed value of the parameter is used.
			updateCabinetPath.setNodeValue((String) parsedParamters.get("WUA_CAB_FILE").get(0));
			
		}
		
		 FileOutputStream outStream = null;
		 try {
			 outStream = new FileOutputStream(configFile);
		 } catch (FileNotFoundException e) {
			 throw new RuntimeException("Temporary configuration file for cit hardware scanner could not be created:"+e.getMessage(),e);
		 }
		 
		 TransformerFactory transformerFactory = TransformerFactory.newInstance();
		 Transformer transformer;
		try {
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException("Could not create transormer object:"+e.getMessage(),e);
		}
		 DOMSource documentSource = new DOMSource(document);
		 StreamResult streamResult = new StreamResult(outStream);
		 
		 try{
			 transformer.transform(documentSource, streamResult);
		 } catch (TransformerException e) {
			 throw new RuntimeException("Problem occured while saving cit hardware scanner to temporary configuration file:"+e.getMessage(),e);
		 } finally {
			 // Closing in finally releases the file handle even when the transform throws.
			 try {
			 outStream.close();
			 } catch (IOException e) {
				 throw new RuntimeException("Problem occured while saving cit hardware scanner to temporary configuration file:"+e.getMessage(),e);
			 }
		 }
		
		return configFile;
	}

}
