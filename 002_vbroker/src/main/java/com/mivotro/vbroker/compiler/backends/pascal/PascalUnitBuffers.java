/*
 * Defines the thirteen-buffer group, id 1, that a unit-level node owns, with one buffer for each
 * index constant below, 0 through 12. Each getter pairs the caller's active buffer ID with one of
 * these indexes and calls the inherited getBuffer. PascalBase refers to the same constants when it
 * fetches unit buffers through PascalBufferMgr on the nearest owner of group 1.
 */
package com.mivotro.vbroker.compiler.backends.pascal;

import com.mivotro.vbroker.compiler.util.IndentableStringBuffer;

/**
 * PascalUnitBuffers creates buffers specific to a pascal unit.
 */
public class PascalUnitBuffers extends PascalWriteBuffers
{
  public static final int GROUP_ID = 1;

  private static final int INITIAL_INDENT = 0;    // no need to indent at this level
  /**
   * Must stay one more than the highest index, PASCAL_FINAL_SECTION = 12, so that adding a section
   * means adding a constant and raising this count.
   */
  private static final int NUMBER_OF_BUFFERS = 13;

  /**
   * The values are distinct and run from 0 to 12 with no gaps. If two constants shared a value,
   * their getters, and the matching PascalBase lookups, would return the same buffer.
   */
  public static final int PASCAL_PREAMBLE_SECTION = 0;
  public static final int PASCAL_UNITSUSED_SUBSECTION = 1;
  public static final int PASCAL_UNITSUSED2_SUBSECTION = 2;
  public static final int PASCAL_TYPEDEF_SUBSECTION = 3;
  public static final int PASCAL_CONST_SUBSECTION = 4;
  public static final int PASCAL_ENUM_SUBSECTION = 5;
  public static final int PASCAL_INTERFACE_DEF_SUBSECTION = 6;
  public static final int PASCAL_INTERFACE_FWD_DEF_SUBSECTION = 7;
  public static final int PASCAL_IMPL_VAR_SECTION = 8;
  public static final int PASCAL_IMPL_SECTION = 9;
  public static final int PASCAL_INIT_MANAGER_SECTION = 10;
  public static final int PASCAL_INIT_EXCEPTION_SECTION = 11;
  public static final int PASCAL_FINAL_SECTION = 12;

  public PascalUnitBuffers(int nBufferAccessId)
  {
    super(PascalUnitBuffers.GROUP_ID, nBufferAccessId, NUMBER_OF_BUFFERS, INITIAL_INDENT);
  }

  /**
   * Index 4; PascalBase's getPascalConstBuffer and getPascalUnitConstantsBuffer reach the same
   * buffer through getWriteBuffer with this constant.
   */
  IndentableStringBuffer getConstSubsectionBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_CONST_SUBSECTION);
  }

  IndentableStringBuffer getEnumSubsectionBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_ENUM_SUBSECTION);
  }

  IndentableStringBuffer getImplementationSectionBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_IMPL_SECTION);
  }

  IndentableStringBuffer getImplementationVarSectionBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_IMPL_VAR_SECTION);
  }

  IndentableStringBuffer getInitialisationExceptionSectionBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_INIT_EXCEPTION_SECTION);
  }

  IndentableStringBuffer getInitialisationManagerSectionBuffer(
      int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_INIT_MANAGER_SECTION);
  }

  IndentableStringBuffer getInterfaceDefSubsectionBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_INTERFACE_DEF_SUBSECTION);
  }

  IndentableStringBuffer getInterfaceFwdDefSubsectionBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_INTERFACE_FWD_DEF_SUBSECTION);
  }

  /**
   * This getter and the three after it are public, unlike the package-level getters above, so code
   * outside this package can reach the preamble, typedef and both units-used buffers.
   */
  public IndentableStringBuffer getPreambleSectionBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_PREAMBLE_SECTION);
  }

  public IndentableStringBuffer getTypedefSubsectionBuffer(int
      nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_TYPEDEF_SUBSECTION);
  }

  public IndentableStringBuffer getUnitUsed2SubsectionBuffer(int
      nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_UNITSUSED2_SUBSECTION);
  }

  public IndentableStringBuffer getUnitUsedSubsectionBuffer(int nActiveBufferID)
  {
    return getBuffer(nActiveBufferID, PASCAL_UNITSUSED_SUBSECTION);
  }
}
