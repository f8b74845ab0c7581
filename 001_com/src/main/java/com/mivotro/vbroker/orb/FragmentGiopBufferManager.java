/*
 * Pools CDRBufferChunk objects. getChunk reuses the most recently returned cached chunk after
 * resetting it, or else allocates a new chunk of the default stream chunk size that is tied to
 * this manager. collect adds a returned chunk to the cache, destroys it once the cache holds more
 * than the limit, and wakes threads waiting on the cache. Both methods synchronize on the manager.
 */
package com.mivotro.vbroker.orb;

public class FragmentGiopBufferManager extends GiopBufferManager
{
    /**
     * Counts cached chunks, not bytes.
     */
    private long MAX_BUFFER_SIZE = 20000; //max number of cached buffers

    public FragmentGiopBufferManager (ORB _orb)
    {
        super (_orb);
    }

    public synchronized CDRBufferChunk getChunk ()
    {
        CDRBufferChunk chunk;
        if (_cachedBuffers.size() > 0) {

            synchronized(this) {
                //Re-check buffer once we have the lock
                if(_cachedBuffers.size() >0) {
                    int last = _cachedBuffers.size()-1;
                    // Taken from the end, so the most recently collected chunk is reused first.
                    Entry entry = (Entry)_cachedBuffers.remove(last);
                    entry._buffer.reset();
                    return (CDRBufferChunk)entry._buffer;
                }
            }
        }
        if (_cachedBuffers.size() <= MAX_BUFFER_SIZE) {
            chunk = new CDRBufferChunk (defaultBufferSize());
            chunk._bufferManager = this;
            return chunk;
        }
        //We exceeded our Buffer Pool... time to wait
        synchronized(_cachedBuffers){
            try{
                _cachedBuffers.wait();
            }catch(InterruptedException e){}
            int last = _cachedBuffers.size()-1; 
            Entry entry = (Entry)_cachedBuffers.remove(last);
            entry._buffer.reset();
            return (CDRBufferChunk)entry._buffer;
        }
    }
   
    public synchronized void collect (CDRBufferChunk buffer)
    {
        if (_cachedBuffers.size() > MAX_BUFFER_SIZE){
            buffer.destroy();
            return;
        }

        // Each entry is stamped with the inherited _lastCollectionTime.
        _cachedBuffers.add (new Entry (buffer, _lastCollectionTime));

        //Free a waiting thread
        synchronized(_cachedBuffers){
            _cachedBuffers.notifyAll();
        }
    }

}
