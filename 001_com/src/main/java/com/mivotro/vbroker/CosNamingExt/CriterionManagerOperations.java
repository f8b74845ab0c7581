package com.mivotro.vbroker.CosNamingExt;

/**
 * IDL: local interface CriterionManager { void add_criterion(in string name, in CriterionFactory cf);
 * CriterionFactory get_criterion(in string name); };
 */
public interface CriterionManagerOperations {
    void add_criterion(String criterion, CriterionFactory cf);

    CriterionFactory get_criterion(String criterion);
}
