/*
 * Defines the three-buffer group, id 2, that an interface node owns: property methods 0,
 * properties 1 and methods 2. Each getter pairs the active buffer ID with one of these indexes and
 * calls the inherited getBuffer.
 */
package com.mivotro.vbroker.compiler.backends.pascal;

import com.mivotro.vbroker.compiler.util.IndentableStringBuffer;

/**
 * PascalInterfaceBuffers creates buffers specific to an interface.
 */
public class PascalInterfaceBuffers extends PascalWriteBuffers
{
  public static final int GROUP_ID = 2;

  private static final int INITIAL_INDENT = 0;    // no need to indent at this level
  private static final int NUMBER_OF_BUFFERS = 3;

  /**
   * These first two indexes equal their PascalAdtBuffers counterparts, which PascalBase relies on
   * when one properties lookup may land on either an interface owner or an adt owner.
   */
  public static final short PASCAL_PROPERTY_METHODS = 0;
  public static final short PASCAL_PROPERTIES =       1;
  public static final short PASCAL_METHODS =          2;

  public PascalInterfaceBuffers(int nBufferAccessId)
  {
    super(PascalInterfaceBuffers.GROUP_ID, nBufferAccessId, NUMBER_OF_BUFFERS, INITIAL_INDENT);
  }

  IndentableStringBuffer getMethodsSubsectionBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_METHODS);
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
