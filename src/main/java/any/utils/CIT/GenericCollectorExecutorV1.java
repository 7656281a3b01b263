package any.utils.CIT;

import any.common.CollectorException;
import any.common.Logger;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

/**
 * Abstract class for collectors operating on version 1 interface of proxy.
 *
 */
public abstract class GenericCollectorExecutorV1
    extends CollectorV2 {
	
    /**
     * The logger instance.
     */
    protected Logger logger = new Logger(this);
    
    /**
     * Fully qualified name of a CollectorExecutor with a public no-argument constructor. It is
     * loaded and instantiated anew on every executeV2 call.
     */
    abstract protected String getCollectorExecutorClassName();

    /**
     * Implementation of <code>executeV2</code> operation defined in <code>CollectorV2</code>.
     * This is standard way of calling collector to generate results (tables).
     *
     * @return array of result messages.
     */
    public final Message[] executeV2() {
		logger.setAppendToStdout(true);
		logger.logCollectorEntryInformation();
		
		String collectorExecutorClassName = getCollectorExecutorClassName();
		CollectorExecutor executor;
		try {
			// Any lookup, construction or cast failure becomes error messages, so executeV2
			// returns a result instead of throwing.
			executor = (CollectorExecutor)Class.forName(collectorExecutorClassName).getConstructor().newInstance(); 
		} catch (Exception e) {
			logger.error("Error occured while trying to obtain executor for collector. Reason: " + e);
			stackTrace(e, this.getClass().getName(), "executeV2");
			return CollectorException.createErrorMessagesFromException(this, e);
		}

	    // Exceptions thrown by execute are not caught here and leave executeV2.
	    Message[] results = executor.execute(this);
	    
	    logger.logResultMessages(results);
	    
		return results;
    }
    
    /**
     * Fully qualified name of a TablesProvider with a public no-argument constructor.
     */
    abstract protected String getCollectorTablesProviderClassName();
    
    /**
     * Implementation of <code>getTables</code> operation defined in <code>CollectorV2</code>.
     * This code is standard for all collectors because it handles appropriate collection 
     * of tables from mapping class.
     *
     * @return array of result tables.
     */
    public final CollectorV2.CollectorTable[] getTables() {
        
        String collectorTablesProviderClassName = getCollectorTablesProviderClassName();
    	TablesProvider mapping = null;
        
    	try {
			// Unlike executeV2, every failure here is rethrown as IllegalStateException naming the
			// class, so getTables never returns without tables from a provider.
			mapping = (TablesProvider)Class.forName(collectorTablesProviderClassName).getConstructor().newInstance(); 
		} catch (ClassNotFoundException e) {
			logger.error("Error occured while trying to obtain collector tables. Reason: " + e);
			throw new IllegalStateException("TablesProvider class " + collectorTablesProviderClassName + " is not accessible. " +
											e.getMessage());
		} catch (SecurityException e) { 
			logger.error("Error occured while trying to obtain collector tables. Reason: " + e);
			throw new IllegalStateException("Cannot instantiate TablesProvider class " + collectorTablesProviderClassName + ". " +
					e.getMessage());
		} catch (NoSuchMethodException e) { 
			logger.error("Error occured while trying to obtain collector tables. Reason: " + e);
			throw new IllegalStateException("Cannot instantiate TablesProvider class " + collectorTablesProviderClassName + ". " +
					e.getMessage());
		} catch (IllegalArgumentException e) {
			logger.error("Error occured while trying to obtain collector tables. Reason: " + e); 
			throw new IllegalStateException("Cannot instantiate TablesProvider class " + collectorTablesProviderClassName + ". " +
					e.getMessage());
		} catch (InstantiationException e) {
			logger.error("Error occured while trying to obtain collector tables. Reason: " + e);
			throw new IllegalStateException("Cannot instantiate TablesProvider class " + collectorTablesProviderClassName + ". " +
					e.getMessage());
		} catch (IllegalAccessException e) {
			logger.error("Error occured while trying to obtain collector tables. Reason: " + e);
			throw new IllegalStateException("Cannot instantiate TablesProvider class " + collectorTablesProviderClassName + ". " +
					e.getMessage());
		} catch (InvocationTargetException e) {
			logger.error("Error occured while trying to obtain collector tables. Reason: " + e);
			throw new IllegalStateException("Cannot instantiate TablesProvider class " + collectorTablesProviderClassName + ". " +
					e.getMessage());
		} catch (ClassCastException e) {
			logger.error("Error occured while trying to obtain collector tables. Reason: " + e);
			throw new IllegalStateException("TablesProvider class " + collectorTablesProviderClassName + " have to implement " + 
					TablesProvider.class.getName() + ". " + 
					e.getMessage());
		}
        
        return mapping.getTables();  
    }

    
    /**
     * Gets the compatible operating systems for this collector.
     *
     * @return array of compatible operating systems.
     */
    abstract public String[] getCompatibleOS();

    
    /**
     * Gets the description of this collector.
     *
     * @return collector description.
     */
    abstract public String getDescription();

    /**
     * Gets the parameters of this collector.
     *
     * @return parameters for collector.
     */
    abstract public Vector getParameters();
    
}
