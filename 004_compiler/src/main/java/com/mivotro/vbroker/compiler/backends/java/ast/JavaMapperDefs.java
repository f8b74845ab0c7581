package com.mivotro.vbroker.compiler.backends.java.ast;

/**
 * This interface defines the contexts used when mapping IDL types to the
 * Java language.
 */
public interface JavaMapperDefs
{
    /**
     * These values are passed as the context argument of JavaMapper.map; OUT and INOUT select
     * Holder types.
     */
    short DEFAULT = 0;

    short IN = 1;

    short OUT = 2;

    short INOUT = 3;

    short RESULT = 4;

    short MUTATOR = 5;

    short ACCESSOR = 6;

    short PACKAGE = 7;

    short STATE = 8;
}
