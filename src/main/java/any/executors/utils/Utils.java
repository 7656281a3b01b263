package any.executors.utils;

import any.common.Logger;
import any.executors.mapping.Table;

import com.ibm.jac.Message;

import java.util.List;

/**
 * The utils class;
 *
 */
public final class Utils {
	
  /**
   * SOLARIS library path name.
   */
  private static final String SOLARIS_LIB = "LD_LIBRARY_PATH=";
  
  /**
   * HP-UX library path name.
   */
  private static final String HPUX_LIB = "SHLIB_PATH=";
  
  /**
   * The logger instance.
   */
  private static Logger logger = Logger.getInstance();

  /**
   * Private constructor to ensure that class is never instantiated.
   */
  private Utils() {
      // do nothing
  }

  /**
   * Converts mapping tables to result tables accessible by proxy.
   *
   * @param tables -list of mapping tables.
   * @return array of result tables.
   */
  public static Message[] listOfTablesToMessages(List<Table> tables) {
      // One message per table, in list order. An empty list yields an empty array, not null.
      Message[] messages = new Message[tables.size()];
      int i = 0;

      // cycle on tables from mapping file
      for (Table table : tables) {
          // create message and set proper id
          String[] columnNames = table.getHeader();

          // Our new collector table header
          Message mes = new Message(table.getName());

          // Fill first array with column identifiers
          mes.getDataVector().addElement(columnNames);

          // Fill the following arrays with data rows
          List<Object[]> records = table.getRecords();

          for (Object[] row : records) {
              // Rows follow the header, so element 0 of the data vector is always the column names
              // and data rows start at index 1.
              mes.getDataVector().addElement(row);
          }

          // add a new Message to our collector table
          messages[i] = mes;
          i++;
      }

      return messages;
  }
  
  /**
   * Builds the library path environment for the current OS.
   *
   * @param libraryPath - library path to set.
   * @return environment entries for SunOS or HP-UX, otherwise null.
   */
  public static String[] prepareEnvironement(final String libraryPath) {
	  String[] envs = null;
	  // Upper-cased so the comparisons below ignore case, e.g. "SunOS" becomes "SUNOS".
	  String osName = System.getProperty("os.name").toUpperCase();
	  logger.debug("OS found: " + osName);
	  
	  // Only SunOS and HP-UX get an entry, e.g. "/opt/lib" gives {"LD_LIBRARY_PATH=/opt/lib"}.
	  // Every other OS returns null rather than an empty array.
	  if ("SUNOS".equals(osName)) {
	      envs = new String[1];
	      envs[0] = SOLARIS_LIB + libraryPath;
	  } else if ("HP-UX".equals(osName)) {
		  envs = new String[1];
		  envs[0] = HPUX_LIB + libraryPath;
	  }
	  
	  return envs;
  }  
}
