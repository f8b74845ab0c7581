package com.mivotro.vbroker.compiler.util;

/**
 * Unchecked, so it can be thrown without being declared. It carries no message or cause.
 */
public class ToolException extends RuntimeException
{
}
