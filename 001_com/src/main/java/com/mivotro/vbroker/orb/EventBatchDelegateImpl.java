/*
 * Buffers CORBA requests sent through this delegate and sends them in batches. invoke either
 * passes a request straight to the base delegate or stores its marshalled stream in a fixed array
 * of up to 64 events. A flush sends the array as one "push_events" call to a dispatcher object
 * resolved from the target, or else replays each event as its own request to the target. One
 * shared daemon BufferTimer holds soft references to every constructed delegate and flushes each
 * one on a fixed interval. The finalizer and the non_existent, is_a and is_equivalent overrides
 * also flush first, and _flushMutex guards _events, _count and _size.
 */
package com.mivotro.vbroker.orb;

import com.borland.vbroker.notify.LOG;
import com.mivotro.vbroker.GIOP.GIOPProtocolConnector;
import com.mivotro.vbroker.IOP.IOR;
import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.ProfileValue;
import com.mivotro.vbroker.ProtocolEngine.RequestMessage;
import com.mivotro.vbroker.properties.PropertyManager;
import com.mivotro.vbroker.util.LoggingNDC;
import com.mivotro.vbroker.util.UnGuardedHashtable;
import com.mivotro.vbroker.util.VBLogLevel;

import java.lang.ref.SoftReference;
import java.util.Enumeration;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

public final class EventBatchDelegateImpl
  extends DelegateImpl
{
  /**
   * Maximum number of buffered events and the length of _events; reaching it forces a flush before
   * the next append.
   */
  private static final int BUFFER_SIZE = 64;
  /**
   * Configured buffer byte limits are clamped into the range 8192 to 65536.
   */
  private static final int MIN_BUFFER_SIZE = 8192;
  private static final int MAX_BUFFER_SIZE = 65536;
  private static final int DEFAULT_BUFFER_SIZE = 32768;

  private BufferedEvent[] _events = new BufferedEvent[BUFFER_SIZE];
  /**
   * A short is wide enough because the count never goes past BUFFER_SIZE.
   */
  private short _count;         //number of events in _events
  /**
   * Resolved lazily through "_resolve_reference"; null means it has not been resolved yet or the
   * last resolve or push failed.
   */
  private org.omg.CORBA.Object _dispatcher;
  /**
   * Only requests with this operation name are batched, unless it is "*", which batches every
   * operation not starting with an underscore.
   */
  private String _operation;
  /**
   * When false, invoke flushes whatever is pending and sends every request directly.
   */
  private boolean _batch = true;
  private int _size;            //total size of all ouput streams in _events
  /**
   * Byte limit for the summed event bodies, so 2*size is compared against it to decide whether one
   * event may be buffered at all.
   */
  private int _max_size;        //max size _events can hold before we dispatch the buffer
  private Object _flushMutex = new Object();

  //helper class
  class BufferedEvent
  {
    protected String operation; //operation name
    protected OutputStream output;//cdr buffer
  }
  
  /**
   * The buffer size comes from "eventBufferSize" and the timer interval defaults to 2000 ms. For
   * example, a configured 4096 becomes 8192 and 100000 becomes 65536. Every construction
   * overwrites the interval of the single shared timer.
   */
  public EventBatchDelegateImpl(ORB orb, IOR target, String operation) {
    super(orb, target);
    PropertyManager props = orb.getPropertyManager();

    _operation = operation;

    //set max buffer size
    _max_size = props.getInt("vbroker.orb.supplier.eventBufferSize", DEFAULT_BUFFER_SIZE);
    if (_max_size < MIN_BUFFER_SIZE) _max_size = MIN_BUFFER_SIZE;
    else if(_max_size > MAX_BUFFER_SIZE) _max_size = MAX_BUFFER_SIZE;

    // initialize the loggers
    LOG.initialize ( orb, props );
    // One-byte placeholder reply returned by invoke for buffered requests that expect a response.
    dummyIS = orb.create_input_stream(new byte[]{0});

    BufferTimer bt = BufferTimer.instance();
    bt._interval = props.getInt("vbroker.orb.supplier.eventBatchTimerInterval", 2000); //2 seconds is default
    synchronized(bt._dlgs){
      // A soft reference lets this delegate be garbage collected while registered; the timer
      // removes cleared references as it finds them. The same reference is used as both key and
      // value.
      SoftReference ref = new SoftReference(this);
      bt._dlgs.put(ref, ref);
      // Checked and set under the _dlgs lock so concurrent constructors start the thread at most
      // once.
      if(!bt._started) { bt._started = true; bt.start(); }
    }

  }

  /**
   * Same setup as the IOR constructor, except that the size is read from "maxBatchLength" and the
   * timer interval defaults to 1000 ms.
   */
  public EventBatchDelegateImpl(ORB orb, IORValue target, String operation) {
    super(orb, target);
    PropertyManager props = orb.getPropertyManager();


    _operation = operation;

    //set max buffer size
    _max_size = props.getInt("vbroker.orb.supplier.maxBatchLength", DEFAULT_BUFFER_SIZE);
    if (_max_size < MIN_BUFFER_SIZE) _max_size = MIN_BUFFER_SIZE;
    else if(_max_size > MAX_BUFFER_SIZE) _max_size = MAX_BUFFER_SIZE;

    // initialize the loggers
    LOG.initialize ( orb, props );
    dummyIS = orb.create_input_stream(new byte[]{0});

    BufferTimer bt = BufferTimer.instance();
    bt._interval = props.getInt("vbroker.orb.supplier.eventBatchTimerInterval", 1000); //1 second is default
    synchronized(bt._dlgs){
      SoftReference ref = new SoftReference(this);
      bt._dlgs.put(ref, ref);
      if(!bt._started) { bt._started = true; bt.start(); }
    }
  }

  /**
   * Sends any still-buffered events when the delegate is finalized.
   */
  public void finalize () {
    flush_buffered_events();
  }
  
  /*
   * Fetch event dispatcher.
   */
  private void _resolve_dispatcher(org.omg.CORBA.Object target) throws RemarshalException {

    if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
      LOG._logger.debug("entered _resolve_dispatcher.");

    // The dispatcher is resolved once while batching is on, and the loop retries on
    // RemarshalException. Any other failure, or a dispatcher without the expected profile tag,
    // turns batching off and throws RemarshalException so the stub re-issues the request, which
    // then takes the direct path in invoke.
    if (_batch && _dispatcher == null) {
      for (;;) {
        try {
          // Asks the target for the reference named "VISEventDispatcher" and reads the returned
          // object reference.
          OutputStream out = (OutputStream)request(target, "_resolve_reference", true);
          out.write_string("VISEventDispatcher");
          InputStream in = (InputStream)super.invoke(target, out);
          _dispatcher = in.read_Object();
        } catch (RemarshalException ex) {
          continue;
        } catch (Exception ex) {
          if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug(null, ex);
          _batch = false;
          _dispatcher = null;
          throw new RemarshalException();
        }

        if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
          LOG._logger.debug("got dispatcher: " + _orb.object_to_string(_dispatcher));

        // look for EVENT_DISPATCHER tag in target
        IORValue vt = ((DelegateImpl)((org.omg.CORBA.portable.ObjectImpl)_dispatcher)._get_delegate()).ior_value(_dispatcher);
        ProfileValue[] profiles = vt.profiles;
        // Profiles are scanned from the last to the first; a match returns with _dispatcher kept.
        int i = profiles.length - 1;
        for (; i >= 0; --i)
          if (profiles[i].tag() == 1447645955) // EVENT_DISPATCHER tag
            return;  // found it
        if(LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
          LOG._logger.debug("resolved dispatcher does not contain EVENT_DISPATCHER tag!");
        _batch = false;
        _dispatcher = null;
        throw new RemarshalException();
      }
    }

    if(LOG._logger != null && LOG._logger.isLoggingAllowed
        (VBLogLevel.DEBUG)) {
      final String rval = !_batch ? "not batch" : " dispatcher ";
      LOG._logger.debug("_resolve_dispatcher returning: " + rval);
    }
  }


  //flushes the buffered events out of this delegate's buffer and
  //returns how many were flushed.  Uses sync so no events are lost
  protected int flush_buffered_events () {
    // Unlocked fast exit when nothing is buffered.
    if(_count == 0) return 0;
    
    // The timer and finalizer have no target argument, so the target is taken from the connector's
    // binding.
    org.omg.CORBA.Object target = ((GIOPProtocolConnector)_connector).getBid().target();
    try {
      //only sync while flushing
      synchronized(_flushMutex){
        // The count is captured first because a successful flush resets _count to zero.
        int count = _count;
        _flush_buffered_events(target);
        return count;
      }
    }
    catch (Exception e) {
      // On failure the method returns 0; events that the failing path did not drop stay buffered
      // for the next flush.
      if (LOG._logger != null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
        LOG._logger.debug("Got exception: ", e);
    }
    //flush failed
    return 0;
  }
  
  /**
   * Callers hold _flushMutex. Batching through the dispatcher is used only when a dispatcher is
   * known and more than one event is pending; otherwise every event is sent on its own.
   */
  private void _flush_buffered_events(org.omg.CORBA.Object target)  throws RemarshalException {

    if(_count == 0)
      return;                      // just return

    boolean flushed = false;
    if(_dispatcher != null) {
      if(_count != 1) {

        CDROutputStream out;
        String prevOp = "", currOp ="";
        org.omg.CORBA.portable.InputStream r = null;
        for(;;) {         // realRemarshalLoop
          try {
            r=null;
            prevOp = "";
            out = (CDROutputStream)
              ((org.omg.CORBA.portable.ObjectImpl)_dispatcher)._get_delegate().request(_dispatcher, "push_events", true);
            // Batch layout: the event count, then for each event the operation name, a byte-order
            // flag, alignment to 4, a long set to 0 or 4, the body length and the body bytes.
            out.write_long(_count); // number of events in this batch
	    for(int i=0; i < _count; i++) {                 //write out batch
              currOp = _events[i].operation;
              // An operation repeated from the previous event is sent as an empty string; for
              // example, a,a,b is written as "a","","b".
              if(currOp.equals(prevOp)){                   //has operation name changed
                out.write_string("");                   // two calls in a row with same op name
              }
              else {
                prevOp = currOp;
                out.write_string(currOp);
              }
              out.write_boolean(out.byteOrder()); // byte order per event
              out.align(4);
              // index is where the body would start after two longs. When its position mod 8
              // matches the source stream's data offset mod 8, a 0 is written. Otherwise a 4 is
              // written and 4 bytes are skipped, shifting the body by 4. For example, at offset 20
              // the first case puts the body at 28 and the second at 32.
              int index = out.offset() + 8;
              CDROutputStream os = (CDROutputStream)_events[i].output;
              if(index % 8 == (os.dataOffset() %8))
                out.write_long(0);                // write out repId index for this event value
              else {
                out.write_long(4);
                out.offset(out.offset()+4);
              }
              // Counts only the body bytes after the stream's data offset.
              int nbOctets = os.offset() - os.dataOffset();
              out.write_long(nbOctets);           // write size of event stream
              out.write_octet_array(os.toByteArray(), os.dataOffset(), nbOctets);
            }

            // On success the loop breaks; a RemarshalException repeats the whole marshalling from
            // the start.
            r = (org.omg.CORBA.portable.InputStream)
              ((org.omg.CORBA.portable.ObjectImpl)_dispatcher)._get_delegate().invoke(_dispatcher, (org.omg.CORBA.portable.OutputStream)out);
            break;
          }
          catch(RemarshalException e) {
          }
          catch(Exception e) {
            // Dropping the dispatcher makes the next invoke resolve it again; _count is left as
            // is, so the events stay buffered.
            _batch = true;
            _dispatcher = null;
            throw new RemarshalException();
          } finally {
            // Runs on every pass, including retried ones, to release the reply stream.
            releaseReply(_dispatcher, r);
          }
        }
        // release the buffered streams
        for(int i=0; i < _count; i++) {
          // The streams are destroyed only after the batch was delivered; the BufferedEvent slots
          // are kept for reuse by invoke.
          _events[i].operation = null;
          ((com.mivotro.vbroker.CORBA.portable.OutputStream)_events[i].output).destroy();
          _events[i].output = null;
        }
        flushed = true;
              
      }
    }
    if(!flushed) {                // dispatcher not available or only had one to flush
      CDROutputStream out = null;
      // i advances only after a successful send, so a RemarshalException resends the same event.
      for(int i = 0; i < _count;) { // forRemarshalLoop
        try {
          out = (CDROutputStream) _events[i].output;
          org.omg.CORBA.portable.OutputStream os =
            (org.omg.CORBA.portable.OutputStream) request(target, _events[i].operation, false);
          // Copies the buffered body bytes into a fresh request for the same operation.
          os.write_octet_array(out.bytes(), out.dataOffset(), out.offset() - out.dataOffset());
          super.invoke(target, os);   //does not care about response
          ++i;
        }
        catch(RemarshalException e) {

        }
        catch(ApplicationException ex) {
          // A user exception counts event i as delivered, so events 0..i are dropped and UNKNOWN
          // is raised with the exception's repository id.
          org.omg.CORBA.portable.InputStream in = (org.omg.CORBA.portable.InputStream)ex.getInputStream();
          String id = ex.getId();
          //unknown ex
          String msg = "Unexpected User Exception: " + id;
          _drop_sent_events(i + 1);
          throw new UNKNOWN(msg);
        }
        catch(RuntimeException ex) {
          // A runtime exception keeps event i and the ones after it, drops the earlier ones and
          // rethrows.
          _drop_sent_events(i);
          throw ex;
        }
      }
    }

    // Reached only after every event was sent by one of the two paths.
    _count = 0;                 //reset count
    _size = 0;

  }

  /**
   * Removes the first n events. It subtracts their body sizes from _size, shifts the rest down and
   * nulls the freed tail slots. For example, with _count 5 and n 2, events 2..4 move to 0..2,
   * slots 3 and 4 become null, and _count becomes 3.
   */
  private void _drop_sent_events(int n) {
    for(int j = 0; j < n; j++) {
      CDROutputStream os = (CDROutputStream)_events[j].output;
      _size -= os.offset() - os.dataOffset();
    }
    for(int j = n; j < _count; j++)
      _events[j - n] = _events[j];
    for(int j = _count - n; j < _count; j++)
      _events[j] = null;
    _count -= n;
  }


  /**
   * Pending events are flushed before the base check so they reach the target first; flush errors
   * are only logged. is_a and is_equivalent follow the same pattern.
   */
  public boolean non_existent(org.omg.CORBA.Object target) {
    try{
      synchronized(_flushMutex){
        _flush_buffered_events(target);
      }
    }
    catch(Exception e){
      if(LOG._logger != null && LOG._logger.isLoggingAllowed
         (VBLogLevel.DEBUG))
        LOG._logger.debug("non_existent: flush buffered events failed.");
    }
    return super.non_existent(target);
  }
  
  public boolean is_a(org.omg.CORBA.Object target, String logical_type_id){
    try{
      synchronized(_flushMutex){
        _flush_buffered_events(target);
      }
    }
    catch(Exception e){
      if(LOG._logger != null && LOG._logger.isLoggingAllowed
         (VBLogLevel.DEBUG))
        LOG._logger.debug("is_a: flush buffered events failed.");
    }
    return super.is_a(target, logical_type_id);
  }

  public boolean is_equivalent(org.omg.CORBA.Object target, org.omg.CORBA.Object other_object){
    try{
      synchronized(_flushMutex){
        _flush_buffered_events(target);
      }
    }
    catch(Exception e){
      if(LOG._logger != null && LOG._logger.isLoggingAllowed
         (VBLogLevel.DEBUG))
        LOG._logger.debug("is_equivalent: flush buffered events failed.");
    }
    return super.is_equivalent(target, other_object);
  }
  
  public InputStream invoke(org.omg.CORBA.Object target, OutputStream out) throws ApplicationException, RemarshalException {

    // With batching off, pending events are flushed first and every request goes straight through.
    if(!_batch) {
      synchronized(_flushMutex){
        _flush_buffered_events(target);
      }
      return super.invoke(target, out);
    }

    // Cast to the GIOP stream to read the operation name and the response flag from the request
    // message.
    com.mivotro.vbroker.GIOP.OutputStream os = (com.mivotro.vbroker.GIOP.OutputStream)out;
    RequestMessage msg = (RequestMessage)os.message();
    String op = msg.operation();
    
    if(LOG._logger != null && LOG._logger.isLoggingAllowed (VBLogLevel.DEBUG))
         LOG._logger.debug("op = " + op);
    int size = os.offset() - os.dataOffset();
    // Sent directly after a flush are internal operations, operations not selected by _operation,
    // and events larger than half of _max_size. For example, with a limit of 32768, a 20000-byte
    // event gives 40000, which exceeds the limit, so it is not buffered.
    if((op.startsWith("_")) ||   // don't buffer internal ops
         (!_operation.equals("*") && !op.equals(_operation)) || // op not one that we want to batch
         (2*size > _max_size)) {// event to big to be appended to buffer
      synchronized(_flushMutex){
        _flush_buffered_events(target);          // flush buffered events first
      }
      
      return (InputStream)super.invoke(target, out);
    }
    // Done before buffering; it may throw RemarshalException after switching batching off.
    _resolve_dispatcher(target);

    BufferedEvent be;
    synchronized(_flushMutex){
      // Flushes first when the array is full or the new event would overflow the byte limit. For
      // example, with _size 30000, a 5000-byte event and a limit of 32768, the buffer is flushed
      // and _size becomes 5000.
      if(_count>=BUFFER_SIZE || _size + size > _max_size)
        _flush_buffered_events(target);
      _size += size;
    
      if(LOG._logger != null && LOG._logger.isLoggingAllowed (VBLogLevel.DEBUG))
        LOG._logger.debug("Adding into batch buffer...");
      // Slots are reused; they are null only at first use or after _drop_sent_events.
      if(_events[_count] == null)
        _events[_count] = new BufferedEvent();
      be = _events[_count];
      be.operation = op;
      // The caller's stream is held here until the next flush copies or sends it.
      be.output = out;
      ++_count;
    }
    //buffered request: hand back a placeholder reply if one is expected
    if(msg.responseExpected())
      return dummyIS;
    else
      return null;
  }
  
    
  private InputStream dummyIS;

    /**
     * Single daemon thread at minimum priority. It sleeps for _interval, then flushes every
     * registered delegate that is still reachable and removes cleared references. It stops after a
     * wake that finds the table empty.
     */
    static class BufferTimer extends Thread {
    protected int _interval;
    protected UnGuardedHashtable _dlgs = new UnGuardedHashtable();
    private static volatile BufferTimer _instance;
    protected boolean _stopped = false;
    protected boolean _started = false;
    /**
     * Double-checked creation that locks on the Class object found by name, which is cached in
     * bufferTimerClass.
     */
    protected static BufferTimer instance(){
      if(_instance == null){
        Class c;
        if(bufferTimerClass == null){
          c = classForName
            ("com.mivotro.vbroker.orb.EventBatchDelegateImpl$BufferTimer");
          bufferTimerClass = c;
        }
        else
          c = bufferTimerClass;
        
        synchronized(c){
          if(_instance == null){
            _instance = new BufferTimer();
            _instance.setDaemon(true);
            _instance.setPriority(Thread.MIN_PRIORITY);
          }
        }
      }
      return _instance;
    }
    /**
     * Performs one flush pass over all delegates, with an unlocked emptiness check that is
     * repeated under the lock.
     */
    protected void flush(){
      if(_dlgs.isEmpty()) return;
      else{
        synchronized(_dlgs){
          if(_dlgs.isEmpty()) return;
          EventBatchDelegateImpl dlg = null;
          for(Enumeration e = _dlgs.elements(); e.hasMoreElements();){
            SoftReference ref = (SoftReference)e.nextElement();
            // A null referent means the delegate was collected, so its entry is removed.
            dlg = (EventBatchDelegateImpl)ref.get();
            if(dlg != null) {
              if(LOG._logger != null &&
                 LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
                LOG._logger.debug("forced flushing ...");
              dlg.flush_buffered_events();
            }
            else _dlgs.remove(ref);
          }
        }
      }
    }
    public void run() {
        LoggingNDC.push("orb.EventBatchDelegateImpl");

      if(LOG._logger != null && LOG._logger.isLoggingAllowed
         (VBLogLevel.DEBUG))
        LOG._logger.debug("started timer thread.");
      _started = true;
      while(!_stopped){
        try{
          // An interruption is only logged and the loop goes on to flush.
          sleep(_interval);
        }
        catch(InterruptedException e){
          if(LOG._logger != null &&
             LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug(null, e);
        }
        // With no delegates registered the loop ends and the thread finishes.
        if(_dlgs.isEmpty()){
          if(LOG._logger != null &&
             LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))
            LOG._logger.debug("no more EventBatchDelegate in hashtable");
          _stopped = true;
        }
        else{
          synchronized(_dlgs){
            //check if EventBatchDelegates are still in us and if so flush them
            EventBatchDelegateImpl dlg = null;
            for(Enumeration e = _dlgs.elements(); e.hasMoreElements();){
              SoftReference ref = (SoftReference)e.nextElement();
              dlg = (EventBatchDelegateImpl)ref.get();
              if(dlg != null){
                dlg.flush_buffered_events();
              }
              else _dlgs.remove(ref);
            }
          }
        }
      }
        LoggingNDC.remove();
    }
  }

    static Class bufferTimerClass = null;

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError that carries it as its cause.
     */
    static Class classForName (String name)
    {
        try {
            return Class.forName (name);
        }
        catch (ClassNotFoundException cnf) {
            // since class has to be found, we need to throw a
            // runtime error
            NoClassDefFoundError error =
                new NoClassDefFoundError();
            error.initCause (cnf);
            throw error;
        }
    }
}
