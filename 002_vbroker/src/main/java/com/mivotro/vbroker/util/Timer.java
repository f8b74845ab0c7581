package com.mivotro.vbroker.util;

/**
 *	A timer whose elapsed time can be formatted and printed.
 */

public final class Timer {

	private String Mesg;
	private long ElapsedTimeMillis;
	/**
	 * Meaningful only while the timer is not suspended.
	 */
	private long StartTimeMillis;
	private boolean Suspended;

	/** Timer constructor */
	public Timer() 
	{
	    this("elapsed time: ");
	}
	/** Timer constructor */
	public Timer(String mesg) 
	{
	    this(mesg, true);
	}
	/** Timer constructor */
	public Timer(String mesg, boolean autoStart) 
	{
	    Mesg = mesg;
	    ElapsedTimeMillis = 0L;
	    // An unstarted timer reports 0 until resume is called.
	    if (autoStart)
		resume();
	    else
		Suspended = true;
	}
	/**
	 * Returns the elapsed time since construction or last resumption
	 *   (excluding time spent suspended).
	 */
	public long elapsedTimeMillis() 
	{
	    // Stored time from finished spans plus the live span while running; both come from the
	    // wall clock.
	    return ElapsedTimeMillis
		+ (!Suspended ? (System.currentTimeMillis() - StartTimeMillis)
		:0L);
	}
	/**
	 * Returns the elapsed time in a string.
	 * Leading all zero values are omitted.
	 * @return "0ms" = 0 ms
	 * @return "2.354s" = 2 s, .354 ms
	 * @return "5m 12.002s" = 5m, 12 s, 2 ms
	 * @return "2:3 4.005" = 2hr, 3m, 4s, 5ms
	 */
	public String format() 
	{
	    long ms = elapsedTimeMillis();
	    long s = ms / 1000L;
	    long m = s / 60L;
	    long h = m / 60L;
	    long minutes = m - (h * 60L);
	    // Seconds are taken from the total minutes, not the remaining ones.
	    long seconds = s - (m * 60L);
	    // Pad and keep the last three digits: 5 ms gives "005".
	    String digits = "00" + (ms - (s * 1000L));
	    digits = digits.substring(digits.length()-3, digits.length());
	    // E.g. 3723004 ms gives "1:2 3.004".
	    return h > 0 ? 
		h + ":"	+ minutes + " " + seconds + "." + digits
		: m > 0 ? 
		minutes + "m " + seconds + "." + digits + "s"
		: s > 0 ? 
		seconds + "." + digits + "s"
		: ms + "ms";
	}
	/** Return the message this timer was created with.
	*/
	public String getMessage() 
	{
	    return Mesg;
	}
	/**
	 * Prints the elapsed time on the standard output stream,
	 * along with the timer's message.  The timer is NOT resumed or suspended.
	 * @see Timer#stopAndPrint
	 */
	public void print() 
	{
	    System.out.println(Mesg + format());
	}
	/**
	 * Starts counting from now.
	 * Should always be matched by a suspend call.
	 */
	public void resume() 
	{
	    // Resuming while running restarts the current span and drops the time since the previous
	    // resume.
	    StartTimeMillis = System.currentTimeMillis();
	    Suspended = false;
	}
	/**
	 * Set the message for this object.
	 * Message gets printed when eliapsed time is printed.
	 */
	public void setMessage(String m) 
	{
	    Mesg = m;
	}
	/**
	 * Stops the timer and prints the result
	 * to the standard output stream with the given message.
	 *  @see Timer#suspend
	 */
	public void stopAndPrint() 
	{
	    suspend();
	    print();
	}
	/**
	 * Suspend counting time if counting is currently enabled.
	 *   Does nothing otherwise.
	 * Should always be matched by a resume call.
	 */
	public void suspend() 
	{
	    // The live span must be folded in before Suspended is set, or it is lost; a second suspend
	    // keeps the stored value.
	    ElapsedTimeMillis = elapsedTimeMillis(); // Save ET
	    Suspended = true;
	}
}
