/*
 * Records the outcome of a check over a type tree. It keeps a running element count and flags for
 * enums, non-root unions, unbounded sequences and unsupported nodes, which callers set as they
 * walk the tree. isValid is true only when no flag is set and the count is at most 64000.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

public class PAnyCheck
{

    private long elementCount;
    private static final long MAX_ELEMENTS = 64000L;
    private boolean containsEnum;
    private boolean containsNonRootUnion;
    private boolean containsUnboundedSequence;
    private boolean containsUnsupportedNode;

    public PAnyCheck()
    {
        elementCount = 0L;
        containsNonRootUnion = false;
        containsUnboundedSequence = false;
        containsUnsupportedNode = false;
    }

    public long getElementCount()
    {
        return elementCount;
    }

    public long getElementLimit()
    {
        return 64000L;
    }

    /**
     * Adds l to the running total, so counts accumulate across calls; a negative l lowers the
     * total.
     */
    public void incrementElementCount(long l)
    {
        elementCount += l;
    }

    public boolean isContainsEnum()
    {
        return containsEnum;
    }

    public boolean isContainsNonRootUnion()
    {
        return containsNonRootUnion;
    }

    /**
     * The comparison is strict: a count of exactly 64000 still passes, while 64001 fails.
     */
    public boolean isContainsTooManyElements()
    {
        return elementCount > 64000L;
    }

    public boolean isContainsUnboundedSequence()
    {
        return containsUnboundedSequence;
    }

    public boolean isContainsUnsupportedNode()
    {
        return containsUnsupportedNode;
    }

    /**
     * Any single set flag, or too many elements, makes the result false; for example, a count of
     * 100 with containsEnum set gives false.
     */
    public boolean isValid()
    {
        return !isContainsNonRootUnion() && !isContainsUnboundedSequence() && !isContainsTooManyElements() && !isContainsEnum() && !isContainsUnsupportedNode();
    }

    public void setContainsEnum(boolean flag)
    {
        containsEnum = flag;
    }

    public void setContainsNonRootUnion(boolean flag)
    {
        containsNonRootUnion = flag;
    }

    public void setContainsUnboundedSequence(boolean flag)
    {
        containsUnboundedSequence = flag;
    }

    public void setContainsUnsupportedNode(boolean flag)
    {
        containsUnsupportedNode = flag;
    }
}
