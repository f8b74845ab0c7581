package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.CORBA.ORB;
import com.mivotro.vbroker.Logging.LoggerObserverImpl;
import com.mivotro.vbroker.ProtocolEngine.Connection;
import com.mivotro.vbroker.orb.BufferManagerInterface;
import com.mivotro.vbroker.orb.CDRBufferChunk;
import com.mivotro.vbroker.orb.CDROutputStream;
import com.mivotro.vbroker.util.HexDumpEncoder;
import com.mivotro.vbroker.util.VBLogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DATA_CONVERSION;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TIMEOUT;

/**
 * Extends BaseOutputStream to handle fragmented messages.
 */
public class FragmentCDROutputStream extends BaseOutputStream {

  private boolean primitiveAcrossFragment = false;
  private boolean handleSpecialChunk      = false;
  private boolean _isFirstFragmentSent    = false;

  public Connection _conn;
  private int _fragmentSize               = 4096;
  private boolean _chunkMode              = false;
  private boolean _encapsulationMode      = false;
  private List _fragmentQueue             = null;
  private HashMap _encapsulation2FragmentMap = null;

  protected int offsetInChunk;
  protected CDRBufferChunk current;
  public int _request_id;
  protected LoggerObserverImpl _observer;
  
 public FragmentCDROutputStream(ORB orb, short version, int fragmentSize,
                                Connection conn) {
    super(orb, version);
    _conn = conn;
    _fragmentSize = fragmentSize;
    _observer = ((com.mivotro.vbroker.orb.ORB)orb).
     getRegistry().getCdrLoggerObserverInstance();
  }

  public FragmentCDROutputStream(ORB orb, short version,
                                 byte buffer[], int fragmentSize,
                                 Connection conn) {
    super(orb, version, buffer);
    _fragmentSize = fragmentSize;
    _conn = conn;
    _observer = ((com.mivotro.vbroker.orb.ORB)orb).
     getRegistry().getCdrLoggerObserverInstance();
  }

  protected BufferManagerInterface
    getBufferManager(ORB orb) {
    return ((com.mivotro.vbroker.orb.ORB)_orb).giopBufferManager();
  }

  void writeFragmented(Connection conn, int length, long wto) {
    sendLastFragment();
  }

  private int computeOffsetByAlignment(int align) {
    int nOffset = _offsetInChunk;

    if (align > _currentAlign) {
      if (_noBackCompatPadding) {
        int pad = _offsetInChunk & (align - 1);
        if (pad > 0)
          nOffset += (align - pad);
      }
      else {
        int pad = (_alignOffset + nOffset) % align;
        if (pad > 0)
          nOffset += (align - pad);
      }

    }
    return nOffset;

  }

  public boolean readyToSend(int align) {
    int offsetInChunk   = computeOffsetByAlignment(align);

    if ((_lengthToCurrent + offsetInChunk + align) > _fragmentSize) {
      return true;
    }
    else
      return false;
  }

  private void write(int length, long duration) {
    write(length, duration, false);
  }

  private void write(int length, long duration, boolean sendFirstFragment) {
    try {
      while(length > 0) {
        if(offsetInChunk == current.dataEndOffset) {
          current = current.next;
          offsetInChunk = 0;
        }

        int amount;

        // running past the last chunk leaves current null
        try{
           amount = current.dataEndOffset - offsetInChunk;
        }
        catch(NullPointerException ne){
           throw new MARSHAL("underflow during write to stream");
        }


        if(amount > length) {
          amount = length;
        }
        
        if (!sendFirstFragment && 
            _observer._logger != null && 
             _observer._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
          try {
            String strHeader = "";
            int dataLength = amount;
            // compute header size
            if (!bufferIncludesHeader && (header != null)) {
              dataLength += 16;
              String headerString = printRawBytes(header);
              String strHeaderLines = headerString.toString();
              strHeader = strHeaderLines.trim() + "\r\n";
            }
            else
                strHeader = "";
            String chunkString = printToLength(current, offsetInChunk, amount);
            String strData = strHeader + chunkString;
            _observer._logger.debug("\n\n****** Sending fragmented " +
                                          "message of length " +
                                          dataLength +
                                          " bytes *****\n" +
                                          strData);
          }catch(Exception e){
              ; //ignore the exception, the dump is only for logging
          }
        }
        _conn.write(true, true, current.data, offsetInChunk, 
                        amount, duration);
        length -= amount;
        offsetInChunk += amount;
      }
    } catch (TIMEOUT e) {
      throw e;
    }
  }

  private void sendFirstFragment(int length, boolean lastFragment) {
    try {
      offsetInChunk = 0;
      current = _list.head;
      if (lastFragment)
        current.data[6] &= ~(0x2);
      else
        current.data[6] |= (0x2);

      write_long(current.data, 8, length - 12);
      synchronized(_conn) {
        write (length, 0L, lastFragment);
        _conn.flush();
      }
      _isFirstFragmentSent = true;
      offset(16);
      _length = 16;
      _absoluteOffset += _fragmentSize;
    } catch (TIMEOUT e) {
      throw e;
    }
  }

  private void sendFragment(int    length,
                            boolean lastFragment)
  {
    try {
      offsetInChunk = 0;
      current = _list.head;
      if (_isFirstFragmentSent) {
        // mark the message type as Fragment
         current.data[7] = 7;
      }
      if (lastFragment)
        current.data[6] &= ~(0x2);
      else
        current.data[6] |= (0x2);

      if(_message.version() == 257) {
        write_long(current.data, 12, _request_id);
      }
      write_long(current.data, 8, length - 12);
      synchronized(_conn) {
        write (length, 0L, lastFragment);
        _conn.flush();
      }
      if (!_isFirstFragmentSent){
        _isFirstFragmentSent = true;
        _absoluteOffset += _fragmentSize;
      }
      else
         _absoluteOffset += (_fragmentSize - 16);
      offset(16);
      _length = 16;
    } catch (TIMEOUT e) {
      throw e;
    }
  }

  boolean bufferIncludesHeader = false;
  void write_encapsulation() {
    try {
      int available = offset();
      offsetInChunk = 0;
      current = _list.head;
      // on the first pass the buffer already starts with the message header
      bufferIncludesHeader = true;
      int headerSize = 16;
      int fragmentSize = 0;
      while (available > 0) {
        int currentLength =  (bufferIncludesHeader) ?
                           available : available + headerSize;
        fragmentSize = (currentLength >= _fragmentSize) ?
                                   _fragmentSize : currentLength;

        if (!_isFirstFragmentSent) {
          current.data[6] |= (0x2);
          write_long(current.data, 8, fragmentSize - 12);
          synchronized(_conn) {
            write(fragmentSize, 0L);
            _conn.flush();
          }
          _isFirstFragmentSent = true;
          _absoluteOffset += fragmentSize;
        }
        else {
          int ctrLength = fragmentSize - 12 - 4;
          header = new byte[16];
          System.arraycopy(_list.head.data, 0, header, 0, header.length);
          header[7] = 7;
          write_long(header, 8, ctrLength+4);
          if (bufferIncludesHeader)
             System.arraycopy(header,0, _list.head.data, 0, header.length);
          synchronized(_conn) {
            if (!bufferIncludesHeader) {
              _conn.write(true, true, header, 0, header.length, 0L);
              write(ctrLength, 0L);
              _conn.flush();
              _absoluteOffset += ctrLength;
            }
            else {
               write(fragmentSize, 0L);
              _conn.flush();
              _absoluteOffset += (fragmentSize - 16);
            }
          }
        }
        available -= (bufferIncludesHeader) ?
                         fragmentSize : fragmentSize - headerSize;
        bufferIncludesHeader = false;
      } // end of while
      if (header != null) {
        System.arraycopy(header, 0, _list.head.data, 0, 16);
      }
      offset(16);
      _length = 16;
      header = null;
    } catch (TIMEOUT e) {
      throw e;
    }
  }

  public void sendLastFragment()  {
    sendFragment(_lengthToCurrent + _offsetInChunk, true);
  }

  public boolean prepareToWrite(int len){
    return prepareToWrite(len,false);
  }

  private byte[] header = null;
  public boolean prepareToWrite(int len, boolean skipChunkMode) {
     if(_encapsulationMode)
        return false;
     if(!readyToSend(len)) {
         if(handleSpecialChunk && !skipChunkMode) {
          write_chunk_size();
          handleSpecialChunk = false;
        }
        return false;
     }
     if(_chunkMode && !skipChunkMode) {
        handleSpecialChunkBegin(len, len);
        handleSpecialChunk = true;
     }

     if(!_isFirstFragmentSent) {
        sendFirstFragment(_fragmentSize, false);
     }
     else {
        sendFragment(_fragmentSize,false);
     }
    return true;
  }

  private void handleException(SystemException e) {
    // only a request whose first fragment is already out gets cancelled
    if (_message.messageType() != 0 || !_isFirstFragmentSent) 
      return;

    _connector.cancel_request((com.mivotro.vbroker.ProtocolEngine.RequestMessage)_message, 0L);
  }


  public void write_double(double d) {
   try {
     prepareToWrite(8);
     super.write_double(d);
    }
    catch (SystemException e) {
      handleException(e);
      throw e;
    }
  }

  public void write_float(float f) {
    prepareToWrite(4);
    super.write_float(f);
  }

  public void write_ulonglong(long l) {
    prepareToWrite(8);
    super.write_ulonglong(l);
  }

  public void write_longlong(long l) {
    prepareToWrite(8);
    super.write_longlong(l);
  }

  public void write_ulong(int i) {
    prepareToWrite(4);
    super.write_ulong(i);
  }

  public void write_long(int i) {
    prepareToWrite(4);
    super.write_long(i);
  }

  public void write_ushort(short s) {
    prepareToWrite(2);
    super.write_ushort(s);
  }

  public void write_short(short s) {
    prepareToWrite(2);
    super.write_short(s);
  }

  public void write_octet(byte b) {
     prepareToWrite(1);
     super.write_octet(b);
  }

  public void write_wstring(String value) {
    prepareToWrite(2);
    super.write_wstring(value);
  }

  public void write_wchar(char c) {
    int wcharSize = (_version == 258 && streamConfig().getCapabilities().isEnabled(2)) ? 4 : 2;
    prepareToWrite(wcharSize);
    super.write_wchar(c);
  }

  public void write_char (char b) {
      prepareToWrite(1);
      super.write_char(b);
  }

  public void write_boolean (boolean b) {
     prepareToWrite(1);
     super.write_boolean(b);
  }

  public int noOfArrayElementsInFragment(int dataSize) {
    int lengthFromCurrent = _lengthToCurrent + computeOffsetByAlignment(dataSize);
    // check if we can add the amount of data...
    int amountPossible    = _fragmentSize - lengthFromCurrent;
    int leftOver          = amountPossible % dataSize;
    return (amountPossible - leftOver) / dataSize;
  }

  private void
  write_fragmented_array(int type, int dataSize, int offset, int length, boolean[] booleans, char[] chars,
                         short[] shorts, int[] longs, float[] floats, long[] longLongs, double[] doubles, byte[] bytes) {

    if(_encapsulationMode) {
      super.write_array(type, offset, length, booleans, chars, shorts,
                longs, floats, longLongs, doubles);
      return;
    }

    prepareToWrite(dataSize);
    int len                             = length;
    boolean handledSpecialChunk         = false;

    while( len > 0)
    {
      int arrayElementsInFragment = noOfArrayElementsInFragment(dataSize);
      int arrayOutput = (arrayElementsInFragment <= len) ? arrayElementsInFragment : len;

      switch (type) {
        case 1:
          super.write_boolean_array(booleans, offset, arrayOutput);
          break;
        case 2:
          super.write_char_array(chars, offset, arrayOutput);
          break;
        case 3:
          super.write_short_array(shorts, offset, arrayOutput);
          break;
        case 4:
          super.write_long_array(longs, offset, arrayOutput);
          break;
        case 5:
          super.write_float_array(floats, offset, arrayOutput);
          break;
        case 6:
          super.write_longlong_array(longLongs, offset, arrayOutput);
          break;
        case 7:
          super.write_double_array(doubles, offset, arrayOutput);
          break;
        case 8:
          super.write_octet_array(bytes, offset, arrayOutput);
          break;
        case 9:
          super.write_wchar_array(chars, offset, arrayOutput);
          break;
        default:
          throw new IllegalStateException("Invalid mode: " + type);
      }

      if (arrayElementsInFragment <=len) {
        if(!handledSpecialChunk) {
          handledSpecialChunk = true;
          handleSpecialChunkBegin(dataSize, dataSize * length);
        }

        offset += arrayOutput;
        len -= arrayOutput;

        sendFragment(_fragmentSize,false);
      }
      else {
        len = 0;
      }
    }
  }

  public void write_double_array(double[] doubles, int offset, int length) {
    write_fragmented_array(7, 8, offset, length, null,null, null, null, null, null, doubles, null);
  }

  public void write_float_array(float[] floats, int offset, int length) {
    write_fragmented_array(5, 4, offset, length, null, null, null, null, floats, null, null,null);
  }

  public void write_longlong_array(long[] longLongs, int offset, int length) {
    write_fragmented_array(6, 8, offset, length, null, null, null, null, null, longLongs, null,null);
  }

  public void write_ulonglong_array( long[] values, int offset, int length ) {
    write_longlong_array(values, offset, length);
  }

  public void write_long_array(int[] longs, int offset, int length) {
    write_fragmented_array(4, 4, offset, length, null,null, null, longs, null, null, null,null);
  }

  public void write_ulong_array(int[] values, int offset, int length) {
    write_long_array(values, offset, length);
  }

  public void write_short_array(short[] shorts, int offset, int length) {
     write_fragmented_array(3, 2, offset, length, null, null, shorts, null, null, null, null, null);
  }

  public void write_ushort_array(short[] shorts, int offset, int length) {
    write_short_array(shorts, offset, length);
  }

  public void write_octet_array(byte[] bytes, int offset, int length) {
    write_fragmented_array(8, 1, offset, length, null, null, null, null, null, null, null, bytes);
  }

  public void write_wchar_array(char[] chars, int offset, int length) {
    int wcharLen = (_version == 258 && streamConfig().getCapabilities().isEnabled(2)) ? 4 : 2;
    write_fragmented_array(9, wcharLen, offset, length, null,chars, null, null, null, null, null,null);
  }

  public void write_char_array(char[] chars, int offset, int length) {
    write_fragmented_array(2, 1, offset, length, null,chars, null, null, null, null, null,null);
  }

  public void write_boolean_array (boolean[] booleans, int offset, int length) {
     write_fragmented_array(1, 1, offset, length, booleans,null, null, null, null, null, null,null);
  }

  public void write_string(String value) {

    if(_encapsulationMode) {
      super.write_string(value);
      return;
    }

    if( value == null ) {
      if(streamConfig().enableNullString()) {
        write_long( 0 );
        return;
      }
      else throw new BAD_PARAM();
    }
    int amount                      = 0;
    int totalLength                 = 0;
    byte[] utf8Bytes                = null;
    int tcsc                        = streamConfig().getTCSC();

    // 0x05010001: UTF-8 transmission code set
    if (tcsc == 83951617) {
      try {
       utf8Bytes = value.getBytes("UTF8");
      }
      catch(Exception e) {
        e.printStackTrace();
      }
      amount = utf8Bytes.length;
    }
    else
      amount = value.length();

    totalLength = (amount * 1);

    if(handleSpecialChunk) {
      write_chunk_size();
      handleSpecialChunk = false;
    }
    // the chunk size also covers the length field and the terminating null
    if(readyToSend(4)) {
      handleSpecialChunkBegin(4, totalLength + 4 + 1);
    }
    else {
      align(4);
      int noOfArrayElements = noOfArrayElementsInFragment(1);
      if(noOfArrayElements < (amount + 4 + 1)) {
        handleSpecialChunkBegin(4, totalLength + 4 + 1);
      }
    }

    prepareToWrite(4,true);
    super.write_long(amount + 1);
    alignBeforeArrayAccess(1);
    int offset = 0;
    while(totalLength > 0) {
      int alignLength =
        alignAndComputeBytesToCopy(1, totalLength);

      prepareToWrite(1, true);

      if (tcsc == 83951617) {
        write_octet_array(utf8Bytes, 0, amount);
        break;
      }

      int startIndex = offset;
      int noOfArrayElements = noOfArrayElementsInFragment(1);

      int lenToCopy     = alignLength;

      while (lenToCopy > 0) {
          int actualArrElements = (noOfArrayElements <= lenToCopy)
                                  ? noOfArrayElements: lenToCopy;
          int index = startIndex;
          for (int remaining = actualArrElements; remaining > 0; remaining--) {
              if(index >= value.length())
                System.out.println("StringOutofBound hit");
              char ch = (char)(value.charAt(index));
              if (ch == '\u0000') {
                throw new BAD_PARAM("Null values are not allowed in String !");
              }
              if(ch > 0xFF)
                throw new DATA_CONVERSION("char of value " + ((int)ch) +
                                          " is not an 8-bit entity",
                                           1330446337,
                                           CompletionStatus.COMPLETED_NO);

              _current.data[_offsetInChunk++] = (byte)ch;
              index++;
          }
          if (noOfArrayElements <= lenToCopy){
            sendFragment(_fragmentSize,false);
            noOfArrayElements = _fragmentSize - 16;
          }
          else
            noOfArrayElements -= actualArrElements;

          lenToCopy -= actualArrElements;
          startIndex += actualArrElements;
        }
      totalLength -= alignLength;
      offset += (alignLength/1);
    }
    super.write_octet((byte)0);
  }

  protected void write_chunk_size() {
    end_chunk_block();
    handleSpecialChunk             = false;
    prepareToWrite(4);
    _currentChunkState             = getState(null);
    int length                     = noOfArrayElementsInFragment(1) - 4;
    super.write_long(length);
    set_align(offset());
    start_chunk_block();
  }

  protected void start_chunk_block() {
    _chunkMode = true;
  }

  protected void end_chunk_block() {
    _chunkMode = false;
  }

  protected void handleSpecialChunkBegin(int align, int byteSizeToCome) {
    if(!_chunkMode)
      return;

    int length                = computeOffsetByAlignment(align);
    length                   += _lengthToCurrent;
    int streamAlign            = align();
    length                    -= streamAlign;

    CDROutputStream.State chunksize         = _currentChunkState;
    CDROutputStream.State currentLocation         = getState(null);

    // rewrite the pending chunk size, then return to the current position
    setState(chunksize);

    super.write_long(length + byteSizeToCome);
    setState(currentLocation);
    handleSpecialChunk = true;
  }

  protected int absoluteOffset() {
     if(!_isFirstFragmentSent)
       return offset();

    return (_absoluteOffset + offset() - 16);
  }

  protected void write_indirection(int offset) {
    if(noOfArrayElementsInFragment(4) == 0)
       prepareToWrite(8,false);

    super.write_indirection(offset);
  }

  protected void start_encapsulation() {
    _encapsulationMode = true;
  }

  protected void end_capsulation() {
    if(_encapsulations.size() == 0) {
      _encapsulationMode =  false;
      write_encapsulation();
    }
  }

  public String printRawBytes(byte []b)
  {
    try{
      StringWriter stringWriter = new StringWriter();
      PrintWriter out = new PrintWriter(stringWriter);
      HexDumpEncoder hex = new HexDumpEncoder();
      out.println(hex.encodeBuffer(b, 0, b.length));
      String output = stringWriter.toString();
      return output;
    }
    catch(Throwable exception) {
      return "<error>";
    }
  }

 public String printToLength(CDRBufferChunk cdr, int offset, int length) {
   try{
      StringWriter stringWriter = new StringWriter();
      PrintWriter out = new PrintWriter(stringWriter);
      int currOffset = offset;
      CDRBufferChunk currentChunk = cdr;
      while(currentChunk != null && length > 0) {
        if (length < currentChunk.dataEndOffset)
          currentChunk.dump(out, currOffset, length);
        else
          currentChunk.dump(out, currOffset, currentChunk.dataEndOffset);
        length -= currentChunk.dataEndOffset;
        currOffset = 0;
        currentChunk = currentChunk.next;
      }
      String output = stringWriter.toString();
      return output;
    }
    catch(Throwable exception) {
      return "<error>";
    }
  }
}
