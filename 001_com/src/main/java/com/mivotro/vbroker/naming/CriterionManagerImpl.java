/*
 * Keeps criterion factories by name in a hashtable: add_criterion stores or replaces a factory and
 * get_criterion looks one up. Both map a null name to "RoundRobin", and get_criterion also maps
 * the empty string.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.CriterionFactory;
import com.mivotro.vbroker.CosNamingExt.CriterionManager;
import com.mivotro.vbroker.orb.PseudoObject;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Hashtable;

public class CriterionManagerImpl extends PseudoObject implements CriterionManager {

    /**
     * Keys are criterion names and values are CriterionFactory objects; Hashtable rejects null
     * values, so adding a null factory throws NullPointerException.
     */
    Hashtable _critTable;

    public CriterionManagerImpl() {
        _critTable = new Hashtable();
    }

    public void add_criterion(String criterion, CriterionFactory cf) {

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("CriterionManagerImpl.add_criterion: Entering ");
            LOG._logger.debug("CriterionManagerImpl.add_criterion: criterion = " + criterion);
        }

        if (criterion == null) {
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug("null criterion selected. By default use RoundRobin");
            }
            criterion = new String("RoundRobin");
        }

        // An existing entry is removed and replaced, so the last factory added under a name wins.
        if (_critTable.get(criterion) != null) {
            if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
                LOG._logger.debug(" CriterionManagerImpl.add_criterion(...): criterion to be overwritten = " + criterion);
            }
            _critTable.remove(criterion);
        }

        _critTable.put(criterion, cf);

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("CriterionManagerImpl.add_criterion: Leaving ");
        }
    }

    public CriterionFactory get_criterion(String criterion) {

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("CriterionManagerImpl.get_criterion: Entering ");
            LOG._logger.debug("CriterionManagerImpl.get_criterion: criterion = " + criterion);
        }

        CriterionFactory cf = null;
        if (criterion == null || criterion.equals(""))
            criterion = "RoundRobin";

        // An unregistered name returns null, which callers such as create_cluster must handle.
        cf = (CriterionFactory) _critTable.get(criterion);

        if ((LOG._logger != null) && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
            LOG._logger.debug("CriterionManagerImpl.get_criterion: Leaving");
        }
        return cf;
    }

}
