package com.mivotro.vbroker.compiler.backends.pascal;

import com.mivotro.vbroker.compiler.util.IndentableStringBuffer;

/**
  * Holds the output buffers of an AST node, indexed by writing pass and by buffer index within the pass.
  * Buffers are created on first request and can be reset to a base indentation or discarded per pass.
  */
public class PascalWriteBuffers
{
   /**
    * Compile-time constant false, so code guarded by trace is never run.
    */
   protected static final transient boolean trace = false;
   protected              int               nodeKind = 0;
   protected              int               iNumberOfBuffers = 0;
   protected              int               iNumberOfPasses = 0;
   protected              int               iBaseIndent = 0;
   protected              IndentableStringBuffer[][] buffers = null;

   public PascalWriteBuffers(int nodeKind, int iNumberOfPasses, int iNumberOfBuffers, int iBaseIndent)
   {
      this.nodeKind          = nodeKind;
      this.iNumberOfBuffers  = iNumberOfBuffers;
      this.iNumberOfPasses   = iNumberOfPasses;
      this.iBaseIndent       = iBaseIndent;

      // Pass and index counts are fixed for the object's lifetime. Every slot starts null until
      // getBuffer creates it.
      this.buffers = new IndentableStringBuffer[this.iNumberOfPasses][this.iNumberOfBuffers];
   }

   /**
    * forPass must lie in 0..iNumberOfPasses-1, otherwise the array access throws.
    */
   void discard(int forPass)
   /** Drops the references to all buffers of the given pass.
    */
   {
      for (int b = 0; b < iNumberOfBuffers; b++)
      {
         buffers[forPass][b]  = null;
      }
   }

   public IndentableStringBuffer getBuffer(int forPass, int toIndex)
   /** Returns the buffer at the specified index of the pass, creating it if it doesn't exist,
    *  or null if the index is out of bounds.
    */
   {
      IndentableStringBuffer wantedBuf = null;

      // Only the buffer index is range-checked. A pass outside 0..iNumberOfPasses-1 throws instead
      // of returning null.
      if ((toIndex >= 0) && (toIndex < iNumberOfBuffers))
      {
         // Repeated requests for one slot return the same buffer until discard clears it.
         if (buffers[forPass][toIndex] == null)
         {
            buffers[forPass][toIndex] = new IndentableStringBuffer();
         }

         wantedBuf = buffers[forPass][toIndex];
      }

      return wantedBuf;
   }

   void reset()
   /** Resets the buffers of every pass to the base indentation
    */
   {
      for (int p = 0; p < iNumberOfPasses; p++)
      {
         reset(p, iBaseIndent);
      }
   }
   void reset(int forPass)
   /** Resets the buffers of the given pass to the base indentation
    */
   {
      reset(forPass, iBaseIndent);
   }
   void reset(int forPass, int forIndent)
   /** Loops over the existing buffers of the pass, calling their reset method and indenting them
    */
   {
      for (int b = 0; b < iNumberOfBuffers; b++)
      {
         // Slots never requested, or already discarded, stay null and are not created here.
         if (buffers[forPass][b] != null)
         {
            buffers[forPass][b].reset();
            buffers[forPass][b].indent(forIndent);
         }
      }
   }
}
