/*
 * Defines the two-buffer group, group id 3, that an abstract data type node owns. Property methods
 * sit at index 0 and properties at index 1. Each getter passes the caller's active buffer ID and
 * one of these indexes to the inherited getBuffer.
 */
package com.mivotro.vbroker.compiler.backends.pascal;

import com.mivotro.vbroker.compiler.util.IndentableStringBuffer;

/**
 * PascalAdtBuffers creates buffers specific to an adt(abstract data type).
 */
public class PascalAdtBuffers extends PascalWriteBuffers
{
  public static final int GROUP_ID = 3;

  private static final int INITIAL_INDENT = 0;    // no need to indent at this level
  /**
   * Must stay one more than the highest index constant below, 1, so that both getters address a
   * buffer that exists.
   */
  private static final int NUMBER_OF_BUFFERS = 2;

  public static final short PASCAL_PROPERTY_METHODS = 0;
  public static final short PASCAL_PROPERTIES =       1;

  public PascalAdtBuffers(int nBufferAccessId)
  {
    super(PascalAdtBuffers.GROUP_ID, nBufferAccessId, NUMBER_OF_BUFFERS, INITIAL_INDENT);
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
