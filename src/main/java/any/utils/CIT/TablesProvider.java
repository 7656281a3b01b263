package any.utils.CIT;

import com.ibm.jac.CollectorV2;

/**
 * Contract class for objects who provides and gives access to tables they define.
 *
 */
public interface TablesProvider {
    /**
     * Gets the array of tables this provider defines.
     *
     * @return array of table definitions.
     */
    CollectorV2.CollectorTable[] getTables();
}
