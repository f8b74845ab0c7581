/*
 * Defines the five-buffer group that an exception node owns under group id 3. The sections are
 * property methods 0, properties 1, methods 2, fields 3 and factory 4. Each package-level getter
 * passes the caller's active buffer ID and one of these indexes to the inherited getBuffer.
 */
package com.mivotro.vbroker.compiler.backends.pascal;

import com.mivotro.vbroker.compiler.util.IndentableStringBuffer;

/**
 * PascalExceptionBuffers creates buffers specific to an exception.
 */
public class PascalExceptionBuffers extends PascalWriteBuffers
{
  public static final int GROUP_ID = 3;

  private static final int INITIAL_INDENT = 0;    // no need to indent at this level
  /**
   * Must stay one more than the highest index constant, PASCAL_FACTORY = 4, so that every getter
   * addresses a buffer that exists.
   */
  private static final int NUMBER_OF_BUFFERS = 5;

  public static final short PASCAL_PROPERTY_METHODS = 0;
  public static final short PASCAL_PROPERTIES =       1;
  public static final short PASCAL_METHODS =          2;
  public static final short PASCAL_FIELDS =           3;
  public static final short PASCAL_FACTORY =          4;

  public PascalExceptionBuffers(int nBufferAccessId)
  {
    super(PascalExceptionBuffers.GROUP_ID, nBufferAccessId, NUMBER_OF_BUFFERS, INITIAL_INDENT);
  }

  IndentableStringBuffer getFactoryBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_FACTORY);
  }

  IndentableStringBuffer getMethodsSubsectionBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_METHODS);
  }

  IndentableStringBuffer getPascalExceptionFieldsBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_FIELDS);
  }

  IndentableStringBuffer getPropertiesSubsectionBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_PROPERTIES);
  }

  IndentableStringBuffer getPropertyMethodsBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_PROPERTY_METHODS);
  }
}
