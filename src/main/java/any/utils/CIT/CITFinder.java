package any.utils.CIT;

import any.common.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Class for discovering CIT related information on client machine.
 *
 */
public final class CITFinder {
	
	/**
	 * File path to CIT ini dir for Windows (standard location). 
	 */
    private static final String WIN_STANDARD_INI_FILE_DIR = "%WINDIR%\\cit";
    
    /**
	 * File path to CIT ini dir for Windows (user location). 
	 */
    private static final String WIN_USER_INI_FILE_DIR = "%HOMEDRIVE%%HOMEPATH%\\cit";
    
    /**
	 * File path to CIT ini dir for UNIX systems. 
	 */
    private static final String UNIX_INI_FILE_DIR = "/etc/cit";
	
    /**
	 * Fixed name of CIT ini file. 
	 */
    private static final String INI_FILE_NAME = "cit.ini";
    
    /**
     * Required CIT ini property name: version of CIT installed on client. 
     */
    private static final String CIT_VERSION_KEY = "CIT_Version";
    
    /**
     * Required CIT ini property name: path to CIT home directory. 
     */
    private static final String CIT_HOME_DIR_KEY = "CIT_HomeDirectory";
    
    /**
     * Required CIT ini property name: list of exploiters for this CIT installation. 
     */
    private static final String CIT_EXPLOITERS_KEY = "CIT_Exploiters";
	
	/**
     * Wheather CIT is installed at client's machine.
     */
    private boolean isCitInstalled;
    
    /**
     * Home directory of client's CIT installation.
     */
    private File citHomeDirectory;
    
	/**
	 * Version of client's CIT installation. 
	 */
    private String installedCitVersion;
    
    /**
     * Major version of client's CIT installation. 
     */
    private int citMajorVersion;
    
    /**
     * Minor version of client's CIT installation. 
     */
    private int citMinorVersion;
    
    /**
     * List of exploiters (as specified in ini file). 
     */
    private List exploiters = new ArrayList();
    
    /**
     * File instance for CIT ini file. 
     */
    private File citIni;
    
    /**
     * Other CIT properties which are not necessary from defined interface point of view, but can be useful
     * for some collectors.
     */
    private Map citIniOtherProperties;

    /**
     * The logger instance.
     */
    private Logger logger = Logger.getInstance();

    /**
     * Holds only ini entries other than version, home directory and exploiters. It is null when no
     * ini file was found or it could not be opened.
     */
    public Map getCitIniProperties() {
    	return citIniOtherProperties;
    }

    /**
     * Only constructor for class; performs the search for CIT installation.
     */    
    public CITFinder() {
    	// All discovery runs here, so an instance reflects the file system at construction time
    	// and getters never re-read the ini file.
    	logger.setAppendToStdout(true);
    	find();
    }

    /**
     * @return list of exploiters as specified in CIT ini file. 
     */    
    public List getExploiters() {
    	return exploiters;
    }
    
    /**
     * @return wheather CIT is installed on client machine.
     */
    public boolean isCitInstalled() {
    	return isCitInstalled;
    }
   
    /**
     * @return file instance representing home directory of CIT installation on client.
     */
    public File getCitHomeDirectory() {
    	return citHomeDirectory;
    }
    
    /**
     * @return file instance representing CIT bin directory.
     */
    public File getCitBinDirectory() {
    	// Without an installation citHomeDirectory is null, and this yields a relative "bin" file
    	// instead of null. Check isCitInstalled first.
    	return new File(citHomeDirectory, "bin");
    }
    
    /**
     * @return version of CIT installation as specified in ini file (in a readable form)
     */
    public String getCitVersion() {
   		return installedCitVersion;
    }
    
    /**
     * @return major version of CIT installation as specified in ini file
     */
	public int getCitMajorVersion() {
		return citMajorVersion;
	}
	
    /**
     * @return minor version of CIT installation as specified in ini file
     */
	public int getCitMinorVersion() {
		return citMinorVersion;
	}
	
    /**
     * Search for and creation of fully constructed <code>CITFinder</code> instance.
     * For usage of these performed operations in business logic it is provided sufficient
     * number of get methods.
     */
    private void find() {
   		logger.debug("Trying to locate CIT installation on client machine...");
   		    		
   		// Sets citIni only when the file exists, so null here means no installation.
   		findCitIniFile();
   		
   		if (citIni == null) {
   			logger.debug("CIT is not installed on client machine");
   			isCitInstalled = false;
   			return;
   		}
   			
    	File citBaseDirectory = null;
    	BufferedReader iniFileReader;
    	try {
    		iniFileReader = new BufferedReader(new FileReader(citIni));
    	} catch (FileNotFoundException e) {
    		logger.error("CIT file does not exist, although it was present at previous step!");
    		isCitInstalled = false;
    		return;
    	}
    	    	
    	citIniOtherProperties = new HashMap();
    	try {
    		String line;
    		while ((line = iniFileReader.readLine()) != null) {
    			// Lines without '=' carry no property and are skipped.
    			if (line.indexOf('=') == -1) { // line does not contain '=' character 
	    			// ignore such lines and proceed with parsing next line
	    			logger.debug("Ignoring line: " + line);
	    			continue;
    			}
    			// Only the first two '='-separated tokens are used, so "a=b=c" gives value "b".
    			// Empty tokens are dropped, so "key=" has no second token and nextToken throws
    			// NoSuchElementException out of the constructor.
    			StringTokenizer st = new StringTokenizer(line.trim(), "=");
    			String[] nameAndValuePair = {st.nextToken(), st.nextToken()};

    			if (CIT_HOME_DIR_KEY.equals(nameAndValuePair[0].trim())) {
    				citBaseDirectory = new File(nameAndValuePair[1].trim());
    			} else if (CIT_VERSION_KEY.equals(nameAndValuePair[0].trim())) {
    				installedCitVersion = nameAndValuePair[1].trim();
    				// The version needs at least two numeric dot-separated parts: "2.1.3" gives
    				// major 2 and minor 1. Anything shorter or non-numeric throws out of the
    				// constructor.
    				StringTokenizer versionParts = new StringTokenizer(installedCitVersion, ".");
    				citMajorVersion = Integer.parseInt(versionParts.nextToken());
    				citMinorVersion = Integer.parseInt(versionParts.nextToken());
    			} else if (CIT_EXPLOITERS_KEY.equals(nameAndValuePair[0].trim())) {
    			    // A later CIT_Exploiters line replaces the earlier list rather than extending
    			    // it. "a:b" gives [a, b].
    			    exploiters = new ArrayList();
    			    StringTokenizer exploiterTokenizer = new StringTokenizer(nameAndValuePair[1].trim(), ":");
    			    while (exploiterTokenizer.hasMoreTokens()) {
    					exploiters.add(exploiterTokenizer.nextToken());
    			    }
    			} else {
    				// it is not CIT required property so additional properties map is used
    				citIniOtherProperties.put(nameAndValuePair[0], nameAndValuePair[1]);
    			}
    		}
    	} catch (IOException e) {
			logger.error("Error occured while reading CIT ini file. Reason: " + e);
			isCitInstalled = false;
			return;
    	} finally {
    		try {
				iniFileReader.close();
			} catch (IOException e) {
				logger.warn("Error closing reader for CIT ini file!");
			}
    	}
    		
    	// The installed flag depends only on the ini naming an existing directory. Version and
    	// exploiters are not required for it.
    	if (citBaseDirectory == null || !citBaseDirectory.exists() || !citBaseDirectory.isDirectory()) {
    		isCitInstalled = false;
    		citHomeDirectory = null;
    		return;
    	} else {
    		isCitInstalled = true;
    		citHomeDirectory = citBaseDirectory;
    	}
   		 
   	}
    
    /**
     * Searches for CIT ini file on local system.
     * This effectively means that client machine is searched for CIT installation.
     */
    private void findCitIniFile() {
   		// find directory
   		File citIniDir = null;
   		String os = System.getProperty("os.name").toUpperCase();
   		// Case-insensitive prefix match, e.g. "Windows 10". Every other OS uses the UNIX location.
   		if (os.startsWith("WINDOWS")) {
   			citIniDir = findCitIniDirForWin();
   		} else {
    		citIniDir = findCitIniDirForUnix();
  		}
   		
   		// No directory leaves citIni null, which find() treats as not installed.
   		if (citIniDir == null) return;
   		
		// find file
   		logger.debug("Searching " + INI_FILE_NAME + " in folder: " + citIniDir.getAbsolutePath() + " ...");
   		File f = new File(citIniDir, INI_FILE_NAME);
   		
   		if ((!f.exists() || !f.isFile())) {
   			// file was not found
   			logger.debug("Ini file not found.");
   		} else {
   			logger.debug("Ini file found.");
   			citIni = f;
   		}
    			
    }
    /**
     * Searches for CIT ini file on Windows machine.
     */
    private File findCitIniDirForWin() {
   		logger.debug("Locating CIT dir for Windows operating system.");
    	
   		// find standard location first
   		logger.debug("Trying standard location: " + WIN_STANDARD_INI_FILE_DIR);
    		// The standard location is checked first and wins when both locations exist.
    		String standardLocationString = new WindowsPathEvaluator(WIN_STANDARD_INI_FILE_DIR).evaluatePath();
    		File standardLocation = new File(standardLocationString);
   		if (standardLocation.exists() && standardLocation.isDirectory()) {
   			logger.debug("CIT ini dir found in standard location.");
   			return standardLocation;
   		}
   		
   		logger.warn("CIT ini dir not found in standard location. Trying user location: " + WIN_USER_INI_FILE_DIR);
   		// check user specific location
    		String userLocationString = new WindowsPathEvaluator(WIN_USER_INI_FILE_DIR).evaluatePath();
    		File userLocation = new File(userLocationString);
    		
    		if (userLocation.exists() && userLocation.isDirectory()) {
    			logger.debug("CIT ini dir found in user location.");
    			return userLocation;
    		}
    		logger.warn("CIT ini dir not found!");
    		return null;
    }
    
    /**
     * Searches for CIT ini file on UNIX machine.
     */
    private File findCitIniDirForUnix() {
   		logger.debug("Locating CIT dir for UNIX systems. Trying default location: " + UNIX_INI_FILE_DIR);
	   		
    	// find standard location
    	File defaultLocation = new File(UNIX_INI_FILE_DIR);
   		if (defaultLocation.exists() && defaultLocation.isDirectory()) {
   			logger.debug("CIT ini dir found in standard location.");
   			return defaultLocation;
   		}
   		
   		logger.warn("CIT ini dir not found!");
   		return null;
    }
    
}
