package com.mivotro.vbroker.migration.subst;

/**
 * Element kinds. Each is the element's slot in MigrationElementFactory._matrix and the _kind that
 * Substitution.generateOutTable switches on.
 */
public interface MigrationElementConstants {

    int EMPTY  = 0;
    int NAME   = 1;
    int METHOD = 2;
    int CLASS  = 3;
}
