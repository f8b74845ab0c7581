package com.mivotro.vbroker.CORBA;

/**
 * Options of a bind; the callers in the build pass them through unchanged.
 */
public class BindOptions {
}
