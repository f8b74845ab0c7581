package com.mivotro.vbroker.orb;

import com.mivotro.vbroker.util.NumberUtil;

import org.omg.CORBA.INITIALIZE;

/**
 * Chunk size defaults to 4096 bytes; vbroker.orb.streamChunkSize can override it.
 */
public class GiopBufferManager extends BufferManager {


  // Default size of buffer pool objects.
  private int _streamChunkSize = 4096;
  
  GiopBufferManager ( ORB orb ) {
    super ( orb );
    try {
	orb.getPropertyManager().registerOwner ( this,
            "vbroker.orb.streamChunkSize",  (short) 1 );
    } 
    catch(Exception ex) {
	// A registration failure is only printed, and the default size stays in effect.
	ex.printStackTrace();    
    }
  }

  
  /* This throws INITIALIZE if the size is not a power of 2.
   */
  public final void setStreamChunkSize ( int n ) {
    // make sure it is a power of 2
    if ( !NumberUtil.isPowerOfTwo ( n ) )
        throw new INITIALIZE ( "Property vbroker." +
                "orb.streamChunkSize must be a power of 2" );

    _streamChunkSize = n;
  }

  public final int defaultBufferSize () {
      return _streamChunkSize; 
  }

  public final int getStreamChunkSize () {
      return _streamChunkSize; 
  }
}
