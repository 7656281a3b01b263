package any.utils.CIT;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

/**
 * Interface that must be implemented by all classes who want to be used as CollectorExecutors.
 * It has been introduced as one unified way executing different collectors, both from CIT or other
 * collectors.
 *
 */
public interface CollectorExecutor {
   
    /**
     * Executes the reference collector artifact. 
     *
     * @param collector - collector's instance on which the executor is applied.
     * @return array of result messages.
     */
    Message[] execute(CollectorV2 collector); 
}
