package any.common;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.util.logging.Level;

/**
 * Collector logger. Writes through java.util.logging, under the collector's class name or, for
 * the shared instance, under "any"; when asked, every entry that is logged also goes to standard
 * output. Debug entries are logged when the level of that logger is FINE or lower.
 */
public final class Logger {

	/**
	 * The shared instance, for classes that have no collector at hand.
	 */
	private static final Logger instance = new Logger(null);

	/**
	 * The collector this logger writes for, or null for the shared instance.
	 */
	private final CollectorV2 collector;

	private final java.util.logging.Logger log;

	private boolean appendToStdout;

	/**
	 * Creates a logger for the given collector.
	 *
	 * @param collector - collector's instance, or null.
	 */
	public Logger(CollectorV2 collector) {
		this.collector = collector;
		this.log = java.util.logging.Logger.getLogger(collector == null ? "any" : collector.getClass().getName());
	}

	/**
	 * @return the shared logger instance.
	 */
	public static Logger getInstance() {
		return instance;
	}

	/**
	 * @param appendToStdout - whether logged entries also go to standard output.
	 */
	public void setAppendToStdout(boolean appendToStdout) {
		this.appendToStdout = appendToStdout;
	}

	public void debug(String text) {
		log(Level.FINE, text);
	}

	public void warn(String text) {
		log(Level.WARNING, text);
	}

	public void error(String text) {
		log(Level.SEVERE, text);
	}

	/**
	 * Logs which collector, and which release of it, starts running.
	 */
	public void logCollectorEntryInformation() {
		debug("Running collector " + log.getName() + ", release " + collector.getReleaseNumber() + ".");
	}

	/**
	 * Logs each error message as an error, and each result table with its number of rows.
	 *
	 * @param messages - result messages of a collector run.
	 */
	public void logResultMessages(Message[] messages) {
		for (Message message : messages) {
			if (message.isError()) {
				error(message.getName() + ": " + message.getErrorText());
			} else {
				// Element 0 of the data vector is the header row.
				debug("Result table " + message.getName() + ": " + (message.getDataVector().size() - 1) + " rows.");
			}
		}
	}

	private void log(Level level, String text) {
		log.log(level, text);
		if (appendToStdout && log.isLoggable(level)) {
			System.out.println(level + ": " + text);
		}
	}
}
