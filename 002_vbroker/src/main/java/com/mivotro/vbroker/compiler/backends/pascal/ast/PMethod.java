/*
 * Holds the Pascal-side description of a single generated method: its name, return type,
 * parameters, helper names, contexts and exceptions. Array fields start as shared empty arrays, so
 * an unfilled method has zero parameters rather than null arrays.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.ContainedNode;

/**
 * Stores state information about a method declared in an IDL interface.
 */
final public class PMethod
{
    protected static final transient boolean trace		= false;

    /**
     * One empty array is shared by every instance that leaves the field unset, so loops over it do
     * nothing.
     */
    static final private PType[] NO_TYPES = new PType[0];
    
    
    static final private String[] NO_STRINGS = new String[0];
    
    static final private int[] NO_INTS = new int[0];
    
    static final private PExceptionNode[] NO_EXCEPTIONS 
	= new PExceptionNode[0];
    /**
     * Maps a parameter mode to the Pascal keyword written before it. "out  " and "var  " are
     * padded to five characters like "const". Any other value returns null.
     */
    public static final String setParamDirection(int direction){
	String paramDirection = null;
        switch (direction) {
        case 0: // is IN
            paramDirection = "const";
            break;

        case 1: // is OUT
            paramDirection = "out  ";
            break;

        case 2: // is INOUT
            paramDirection = "var  ";
        }
	return paramDirection;
    }
    
    
//
// CORBA DATA
//
    /**
     * Corresponding node in AST.
     */
    
    public ContainedNode node;
    
    /** Oneway qualifier. */
    public boolean	oneway;

    /**  ...has return value */
    public boolean	hasReturnValue;


//
// PASCAL DATA
//    
    
    
    
    public PType		pascalResultType;

    

    
    
    public boolean	pascalReturnIsAnonymousAlias;
    
    public String	pascalResultTypeName;
    
    public String	pascalName;
    
    
    public String	pascalFullName;
    
    public String	pascalCorbaName;
    
    public String	pascalWireName;
    
    public String	pascalSkeletonName;
    
    
    public String 	pascalSkeletonMarshalName;
    
    public String	pascalImplName;
    
    public String	pascalFieldName;
    public String	pascalExceptionName;
    

    /**
     * Left at 0 unless a caller sets it.
     */
    public int style = 0;
    
    
    public PType[] pascalParamTypes = NO_TYPES;
    
    
    /**
     * Unlike the other parameter arrays this defaults to null, so readers must check for null
     * before indexing.
     */
    public boolean[] pascalParamsAreAnonymousAliases = null;
    
    
    public String[] pascalParamTypeNames = NO_STRINGS;
    
    public String[] pascalParamTypeIdlNames = NO_STRINGS;
    
    public String[] pascalParamNames = NO_STRINGS;
    
    /**
     * Parallel to the other parameter arrays, with values passed through setParamDirection to fill
     * pascalParamDirections.
     */
    public int[] pascalParamModes = NO_INTS;


    public String[] pascalParamDirections = NO_STRINGS;

    public String[] pascalParamReadWritePrefixes = NO_STRINGS;

    public String[] pascalParamHelperNames = NO_STRINGS;
    
    public String[] pascalParamHelperFullNames = NO_STRINGS;

    
public String pascalReturnReadWritePrefix = null;


public String pascalReturnHelperName = null;


public String pascalReturnHelperFullName = null;    
    


public String pascalResultTypeIdlName = null;    

public String[] pascalContexts = NO_STRINGS;
    
    
/**
 * Each entry is an exception node, whose names come from its own finish.
 */
public PExceptionNode[] pascalExceptions = NO_EXCEPTIONS;
    
    
public String pascalDefinedInName;

public boolean containerAbstract; 
    
}
