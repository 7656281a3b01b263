/*
 * Describes a registry inventory collector to its inherited base class. It returns the executor
 * and tables provider class names as strings, the operating systems it supports, a description, a
 * release number, and a parameter list that depends on the host system.
 */
package any.any;

import any.utils.CIT.GenericCollectorExecutorV1;

import java.util.Arrays;
import java.util.Vector;

public class RegistryInventoryV1 extends GenericCollectorExecutorV1 {
	
	private static final String DESCRIPTION = "RegistryInventoryV1 collector is a wrapper for CIT 'Registry Scanner' known also as 'VPD Scanner'.";

	private static final String[] COMPATIBLE_OS = { "AIX", "HP-UX", "LINUX", 
	                                                "SUNOS", "Windows" };
	
	private static final String[] PARAMETERS = { 
		"WUA_CAB_FILE"
	};
	
	private static final int RELEASE = 4 ;	
	
	protected String getCollectorExecutorClassName() {
        return "any.executors.CitRgCollectorExecutor";
    }

	protected String getCollectorTablesProviderClassName() {
        return "any.any.RegistryInventoryV1TablesProvider";
    }

    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns an empty Vector unless the os.name property, upper-cased, starts with WINDOWS; on
     * Windows the Vector holds the single name WUA_CAB_FILE.
     */
    public Vector getParameters() {
    	Vector v = new Vector();
        // The cabinet file parameter only applies on Windows
        if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
            v.addAll( Arrays.asList( PARAMETERS) );
        }
        return v ;
    }

    public int getReleaseNumber() {
        return RELEASE;
    }

}
