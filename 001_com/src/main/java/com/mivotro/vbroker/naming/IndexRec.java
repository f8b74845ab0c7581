package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

/**
 *
 *This class defines various integer values and types
 *for an index context store
 */

public class IndexRec
{
    private String _type;
    private int _value;
	/**
     *
     * Constructs an instance of the class. Initializes a index record
     *object.
     * @param
     * <code>String type</code>,the string value for this context,
     * stored in the index record
     * @param
     * <code>int value</code>,the int value for this context,stored in
     * the index record
     */

    IndexRec(String type, int value)
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("IndexRec.IndexRec(): constructor");
        _type = type;
        _value = value;
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("IndexRec.IndexRec(): leaving method");
    }
	/**
     *Gets	the next available context index.
     *This method is synchronized
     *@param
     *<code>none</code>
     *@return
     *int - the next available context index
     */

    public synchronized int getIndex()
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("IndexRec.getIndex(): get the next available context index");
        // Pre-increment returns the new value: a record built with 2 returns 3 first. Past
        // Integer.MAX_VALUE the int wraps to a negative index.
        return ++_value;
    }
	/**
     *Gets the type of the context index
     *@param
     *<code>none</code>
     *@return
     *String - type of the context index
     */

    public String getType()
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("IndexRec.getType(): get the context type "+_type);
        return _type;
    }
	/**
     *Sets the type of the context index to desired index type
     *@param
     *<code>String type</code>,desired index type
     */

    public void setType(String type)
    {
        if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("IndexRec.getIndex(): set the context type to "+type);
        // The type string plays no part in index allocation.
        _type = type;
    }
}
