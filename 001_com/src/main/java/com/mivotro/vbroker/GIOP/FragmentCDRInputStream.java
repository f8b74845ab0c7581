/*
 * Reads CDR data for a GIOP message whose body arrives as buffer chunks on the shared _queue,
 * which a producer fills and signals through the queue's monitor. Each primitive read first aligns
 * within the current chunk. When alignment runs past the last linked chunk, readMessage waits for
 * the next chunk from the queue. The finished chunk then goes back to the buffer manager, or,
 * while a mark is active, into _markQueue so that reset can put it back in front of the queue.
 * Array reads are cut into runs that fit the available chunk data, and each run is passed to the
 * base class.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.CORBA.ORB;
import com.mivotro.vbroker.orb.BufferManagerInterface;
import com.mivotro.vbroker.orb.CDRBufferChunk;
import com.mivotro.vbroker.orb.GiopBufferList;
import com.mivotro.vbroker.orb.StreamConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FragmentCDRInputStream extends BaseInputStream {
    /*
      List which stores the incoming fragments
     */
    public java.util.List _queue;
    /*
      The queue which stores the fragments between a mark &
      the current position.
     */
    private List _markQueue = null;
    /*
      The absolute offset at the mark, stored along with mark_offset
     */
    private int _mark_absolute_offset;

    public FragmentCDRInputStream(ORB orb) {
        super(orb);
    }

    public FragmentCDRInputStream(ORB orb, byte[] bytes) {
        super(orb, bytes);
    }

    protected FragmentCDRInputStream(ORB orb, GiopBufferList bufferList, int length,
                    boolean moniker, short version, StreamConfig streamConfig) {
        super (orb, bufferList, length, moniker, version, streamConfig);
    }

    /**
     * The cast requires the ORB held by the stream to be the com.mivotro.vbroker.orb.ORB subclass,
     * whose GIOP buffer manager receives the chunks once they are read.
     */
    protected BufferManagerInterface getBufferManager(ORB orb) {
        return ((com.mivotro.vbroker.orb.ORB)_orb).giopBufferManager();
    }

    /**
     * Creates a queue and sets mark bit to indicate that
     * a marking is active
     */
    public void mark(int readlimit) {
        if (_markQueue == null)
            _markQueue = new ArrayList();

        markSet = true;
        // Both the offset inside the chunk and the absolute offset are saved so reset can restore
        // each one, and clearing drops any chunks kept for an earlier mark.
        mark_offset = _offsetInChunk;
        _mark_absolute_offset = _absoluteOffset;
        _markQueue.clear();
    }

    /**
     * Returns to the mark, putting the chunks read since the mark
     * back in front of the incoming queue.
     */
    public void reset() throws IOException {
        if (markSet) {
            CDRBufferChunk head = null; //Head of the queue
            if (! _markQueue.isEmpty()) {
                //Take the first marked chunk as the current one and put
                //the rest of the marked chunks, followed by _current,
                //back in front of the queue.
                synchronized (_queue) {
                    // Example: chunks A and B were consumed after the mark and C is current, with
                    // X waiting in the queue. A becomes current again, add puts C in front (C, X),
                    // and addAll inserts B before it (B, C, X), so the chunks come back in their
                    // original order.
                    head = (CDRBufferChunk)_markQueue.remove(0);
                    _queue.add(0, _current);
                    _queue.addAll(0, _markQueue);
                }
                _markQueue.clear();

                _current = head;
                _list.head = _list.tail = _current;
            }

            _offsetInChunk = mark_offset;
            _absoluteOffset = _mark_absolute_offset;

            // Alignment state is reset to 1 so the next aligned read works out its padding afresh
            // from the restored offset.
            _currentAlign = 1;
            markSet = false;
        } else
            throw new IOException("no mark set!");
    }
    
    
    private void readMessage() {
        CDRBufferChunk head = null;
        boolean interrupted = false;
        synchronized (_queue) {
            // The wait runs in a loop, so a wakeup that finds the queue still empty waits again.
            // An interrupt is remembered and re-asserted after the chunk is taken instead of
            // ending the wait.
            while (_queue.isEmpty())
                try {
                    _queue.wait();
                } catch (InterruptedException e) {
                    interrupted = true;
                }

            head = (CDRBufferChunk)_queue.remove(0);
        }
        if (interrupted)
            Thread.currentThread().interrupt();

        //store the amount of data read from current chunk for indexing
        //into the descriptor correctly
        _absoluteOffset += (_current.dataEndOffset - _current.dataStartOffset);


        //Adjust the preceding chunk's end offset by the length of the
        //data in the current chunk
        if (_currentChunk != null)
            _currentChunk._endOffset -= (_current.dataEndOffset - _current.dataStartOffset);

        // While a mark is active, consumed chunks must be kept for reset, so they are returned to
        // the buffer manager only when no mark is set.
        if (markSet)
            _markQueue.add(_current);
        else
            _bufferManager.collect(_current);

        _current = head;
        _list.head = _list.tail = _current;
        // Reading restarts at the data start of the new chunk. For example, data from 12 to 1024
        // gives _length 1012.
        _offsetInChunk = _current.dataStartOffset;
        _length = _current.dataEndOffset - _current.dataStartOffset;
    } 

    /**
     * Pads the in-chunk offset up to alignAmount and reports false when the padded offset lands at
     * or beyond the data end and no further chunk is linked. With _noBackCompatPadding, offset 13
     * and alignment 4 give remainder 1, so the offset becomes 16. Otherwise _alignOffset is added
     * first: _alignOffset 4, offset 13 and alignment 8 give 17 % 8 = 1, so the offset becomes 20.
     */
    private boolean computeOffsetByAlignment(int alignAmount) {
        int offset = _offsetInChunk;

        // Align the offset
        if (alignAmount > _currentAlign) {
            if (_noBackCompatPadding) {

                int rem = offset & (alignAmount-1);
                if (rem > 0) {
                    offset += (alignAmount - rem);
                }
            } else {

                int rem = (_alignOffset+offset) % alignAmount;
                if (rem > 0) {
                    offset += (alignAmount - rem);
                }
            }
        }
        if (offset >= _current.dataEndOffset) {
            //This means, aligning the offset pushes it to
            //beyond the current chunk.
            if (_current.next != null) {
                // Carries the overflow into the next linked chunk. With data from 12 to 100 and a
                // padded offset of 102, the read continues at 102 - 100 + 12 = 14 in the next
                // chunk.
                int realOffset = offset - _current.dataEndOffset +
                                        _current.dataStartOffset;
                _lengthToCurrent += (_current.dataEndOffset -
                                                _current.dataStartOffset);
                _current = _current.next;
                _offsetInChunk = realOffset;
            } else {
                //No further chunk is linked to the current one.
                return (false);
            }
        }
        return (true);
    }

    private void prepareToRead(int alignAmount) {
        // A false result, or no current chunk, means the read cannot continue in linked data, so
        // the next chunk is taken from the queue.
        boolean computed = computeOffsetByAlignment(alignAmount);
        if ( (_current == null) || (! computed)) {
            //Aligning the current position reached the end of
            //the current chunk, so fetch the next one in line
            //from the queue.
            readMessage();
        }
    }

    public int noOfArrayElementsToRead(int typeSize) {
        int bytesInThisChunk = _current.dataEndOffset - _offsetInChunk;
        
        CDRBufferChunk chunk = _current;

        while (chunk.next != null) {
            chunk = chunk.next;
            bytesInThisChunk += (chunk.dataEndOffset - chunk.dataStartOffset);
        }

        // Only whole elements are counted. For example, 10 bytes left with a type size of 4 gives
        // (10 - 2) / 4 = 2 elements.
        return ((bytesInThisChunk - (bytesInThisChunk % typeSize)) / typeSize);
    }


    /**
     * Each primitive read aligns to its natural size first, which may pull in the next chunk
     * before the base class decodes the value.
     */
    public int read_long() {
        prepareToRead(4);
        return super.read_long();
    }


    public int read_long_chunk() {
        prepareToRead(4);
        return super.read_long(false);
    }


    public double read_double() {
        prepareToRead(8);
        return super.read_double();
    }

    public float read_float() {
        prepareToRead(4);
        return super.read_float();
    }


    public long read_ulonglong() {
        prepareToRead(8);
        return super.read_ulonglong();
    }


    public long read_longlong() {
        prepareToRead(8);
        return super.read_longlong();
    }

    public int read_ulong() {
        prepareToRead(4);
        return super.read_ulong();
    }

    public short read_ushort() {
        prepareToRead(2);
        return super.read_ushort();
    }

    public short read_short() {
        prepareToRead(2);
        return super.read_short();
    }

    public byte read_octet() {
        prepareToRead(1);
        return super.read_octet();
    }

    public String read_wstring() {
        prepareToRead(2);
        return super.read_wstring();
    }

    public char read_wchar() {
       return super.read_wchar();
    }
    
    public char read_char() {
       return super.read_char();
    }

    public boolean read_boolean() {
       return super.read_boolean();
    }

    /**
     * Mode selects which of the array arguments is used, and only that one needs to be non-null.
     * Each pass aligns, counts the whole elements available in the linked chunks, and reads the
     * smaller of that count and what remains. Example: 10 longs requested with room for 6 reads 6,
     * moves index by 6 and leaves 4. The next pass's prepareToRead then fetches a further chunk
     * when the current data is exhausted.
     */
    private void read_fragmented_array(int mode, int sizeOfType,  int offset,
                                         int length, boolean[] boolean_array, char[] char_array,
                                         short[] short_array, int[] int_array, float[] float_array,
                                         long[] long_array, double[] double_array,
                                         byte[] octet_array) {
        int remLength = length; 
        int index = offset;
        while (remLength > 0) {
            prepareToRead(sizeOfType);

            int align = noOfArrayElementsToRead(sizeOfType);
            int elementsToRead = (align >= remLength) ? remLength : align;

            switch (mode) {
            case 1: { 
                super.read_boolean_array(boolean_array, index, elementsToRead);
                break;
            }
   
            case 2: {
                super.read_char_array(char_array, index, elementsToRead);
                break;
            }
   
            case 3: {
                super.read_short_array(short_array, index, elementsToRead);
                break;
            }
   
            case 4: {
                super.read_long_array(int_array, index, elementsToRead);
                break;
            }
   
            case 5: {
                super.read_float_array(float_array, index, elementsToRead);
                break;
           }
   
            case 6: {
                super.read_longlong_array(long_array, index, elementsToRead);
                break;
            }
   
            case 7: {
                super.read_double_array(double_array, index, elementsToRead);
                break;
           }
   
            case 8: {
                super.read_octet_array(octet_array, index, elementsToRead);
                break;
            }
   
            case 9: {
                super.read_wchar_array(char_array, index, elementsToRead);
                break;
            }
   
            default: {
                 //invalid mode 
                 throw new IllegalStateException("FragmentCDRInputStream: Invalid mode: " + mode);
            }
            }

            if (align >= remLength) {
                index += elementsToRead;
                remLength = 0;
            } else {
                index += align;
                remLength -= align;
            }
        }
    }


    public void read_double_array(double[] double_array, int offset, int length) {
        read_fragmented_array(7, 8, offset, length, null, null, null, null,
                                     null, null, double_array, null);
    }
    
    public void read_float_array(float[] float_array, int offset, int length) {
        read_fragmented_array(5, 4, offset, length, null, null, null, null,
                                     float_array, null, null, null);
    }
    
    public void read_longlong_array(long[] long_array, int offset, int length) {
        read_fragmented_array(6, 8, offset, length, null, null, null, null,
                                     null, long_array, null, null);
    }
    
    /**
     * Unsigned values have the same bit layout as signed ones, so they are decoded by the signed
     * reader and stored in the same Java type.
     */
    public void read_ulonglong_array(long[] long_array, int offset, int length) {
        read_longlong_array(long_array, offset, length);
    }
    
    public void read_long_array(int[] int_array, int offset, int length) {
        read_fragmented_array(4, 4, offset, length, null, null, null,  int_array,
                                     null, null, null, null);
    }
    
    public void read_ulong_array(int[] int_array, int offset, int length) {
        read_long_array(int_array, offset, length);
    }
    
    public void read_short_array(short[] short_array, int offset, int length) {
        read_fragmented_array(3, 2, offset, length, null, null, short_array, null,
                              null, null, null, null);
    }

    public void read_ushort_array(short[] short_array, int offset, int length) {
        read_short_array(short_array, offset, length);
    }
    
    public void read_octet_array(byte[] octet_array, int offset, int length) {
        read_fragmented_array(8, 1, offset, length, null, null, null, null,
                              null, null, null, octet_array);
    }
    
    public void read_wchar_array(char[] char_array, int offset, int length ) {
        int sizeval = 2;

        // GIOP 1.2 (258) with capability 2 enabled uses four byte wide chars
        if(version() == 258 &&
                streamConfig().getCapabilities().isEnabled(2)) {
            sizeval = 4;
        } 

        // The element size given here decides how many whole wide chars fit in each chunk run, so
        // it must match the width the base class reads.
        read_fragmented_array(9, sizeval, offset, length, null, char_array, null, null,
                              null, null, null, null);
    }
    
    /**
     * Narrow chars and booleans use one-byte elements, so they need no padding, and a run ends
     * only at the end of the chunk data.
     */
    public void read_char_array(char[] char_array, int offset, int length) {
        read_fragmented_array(2, 1, offset, length, null, char_array, null, null,
                              null, null, null, null);
    }
    
    public void read_boolean_array(boolean[] boolean_array, int offset, int length) {
        read_fragmented_array(1, 1, offset, length, boolean_array, null, null, null,
                              null, null, null, null);
    }

}
