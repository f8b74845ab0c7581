package com.mivotro.vbroker.compiler.util;

import com.mivotro.vbroker.util.SimpleStringBuffer;

public class IndentableStringBuffer {
	
	protected static final String LINE_SEP = System.getProperty("line.separator");
	protected static final char LINE_SEP_CHAR = LINE_SEP.charAt(0);
	protected static final String COMMA_LINE_SEP = "," + LINE_SEP;
	// the preferred right margin where we would like to fill out to
	protected int preferredLineWidth = 78;
	protected int horizPos;	// the current horizontal position of text in our output buffer
	private int savedHorizPos;	// the horizontal position that the next separator token plus a word would skip back to
	private int savedVirtualCharCount;	// the virtual char count when line breaking began
	protected int virtualCharCount;	// like size(), but counts each char as 1, regardless of how many bytes it takes to encode in UTF-8
	protected SimpleStringBuffer outputBuffer = new SimpleStringBuffer();	// our final output buffer
	protected SimpleStringBuffer buffer = outputBuffer;	// the current output buffer all additions are made to
	private SimpleStringBuffer formerBuffer;	// the buffer that is active once manual line breaking is done
	private SimpleStringBuffer lineBreakBuffer = new SimpleStringBuffer();	// temp buffer used as the current buffer when in manual line break mode
	private SimpleStringBuffer tmpBuffer = new SimpleStringBuffer();	// temp storage used when a manual line break is being done
	protected static final int NUM_SPACES_PER_INDENT = 2;	// number of spaces printed for each indentation tab
	protected int indent = 0;	// the current indentation level (each level is NUM_SPACES_PER_INDENT spaces)
	public String tabString = null;	// the string for the tab character if the subclass is not using spaces

	/**
	 Add one char to the buffer without indenting first.
	 **/
    public final void        add(char c)
    {
		buffer.append(c);
		horizPos++;
		virtualCharCount++;
    }
    
	public final void        add(int val)
	{
	    add(Integer.toString(val));
	}

	/**
	 Add one string to the buffer without indenting first.
	 **/
    public final void        add(String s)
    {
		buffer.append(s);
		int sl = s.length();
		horizPos += sl;
		virtualCharCount += sl;
    }

	public final void        addln(int val)
	{
		addln(Integer.toString(val));
	}

	public final void        addln(long val)
	{
		addln(Long.toString(val));
	}

	/**
	 Add one string to the buffer followed by a line break without indenting first.
	 **/
    public final void        addln(String s)
    {
		buffer.append(s);
		buffer.append(LINE_SEP);
		horizPos = 0;
		// The line separator counts as one character even where it is two.
		virtualCharCount += s.length() + 1;
    }

	public final void beginLineBreaking()
	{
		// Calls must not be nested, because a second call would make lineBreakBuffer its own
		// former buffer.
		savedHorizPos = horizPos;
		savedVirtualCharCount = virtualCharCount;
		lineBreakBuffer.reset();
		formerBuffer = buffer;
		buffer = lineBreakBuffer;
	}

	/**
	 Write the text collected since beginLineBreaking() to the former buffer,
	 wrapping after commas to stay within preferredLineWidth.
	 **/
	public final void endLineBreaking()
	{
		buffer = formerBuffer;
		// Wrapping is measured from the column where line breaking began.
		horizPos = savedHorizPos;
		virtualCharCount = savedVirtualCharCount;
		boolean firstWord = true;
		String text = lineBreakBuffer.toString();
		int textLen = text.length();
		for (int i = 0; i<textLen; i++)
		{
			char c = text.charAt(i);
			if (c == ',')
			{
				// A comma ends a word. One space right after it is dropped, since lineBreakWord()
				// inserts its own separator.
				if (i+1 < textLen && text.charAt(i+1) == ' ')
					i++;
				tmpBuffer.append(',');
				firstWord = lineBreakWord(firstWord);
			}
			else
				tmpBuffer.append(c);
		}
		// Flushes the text after the last comma.
		lineBreakWord(firstWord);
	}

    public final void    ensureIndent()
    { 
    	// Indents only at line start, so repeated calls never add a second indent.
    	if (horizPos == 0)
    		indent(); 
    }

    public final void    ensureNewLine()
    { 
    	if (horizPos != 0)
    		newLine(); 
    }

    public final String getCurrentIndent()
    {
    	if (tabString == null)
    	{
	    	String spaces = "";
	    	// Example: indent 3 gives 6 spaces. A non-null tabString is used instead, whatever the
	    	// level.
	    	for (int i = 0; i<indent*NUM_SPACES_PER_INDENT; i++)
				spaces = spaces + ' ';
			return spaces;
		}
		else
			return tabString;
    }
    
    /**
     Return the current horizontal position within the current line.
     **/
    public final int         horizPos()
    { 
    	return horizPos; 
	}

	public final void        horizPos(int pos)
	{
		horizPos = pos;
	}

    public final void        indent()
    {
		if (tabString == null)
		{
			int numberOfSpaces = indent * NUM_SPACES_PER_INDENT;
	    	buffer.append(' ', numberOfSpaces);
    		horizPos += numberOfSpaces;
    		virtualCharCount += numberOfSpaces;
    	}
    	else
    	{
	    	buffer.append(tabString);
    		horizPos += tabString.length();
    		virtualCharCount += tabString.length();
    	}
    }

    public final void        indent(int numTabs)
    { 
    	indent += numTabs; 
    }

    public final void        indentTo(int numSpaces)
    {
    	buffer.append(' ', numSpaces);
    	horizPos += numSpaces;
    	virtualCharCount += numSpaces;
    }

	/**
	 Get the current length of the buffer.
	 @return The char length.
	 **/		
    public int           length()
    { 
    	// Measures the current buffer, which is the collecting buffer during line breaking.
    	return buffer.toString().length(); 
	}

    private final boolean lineBreakWord(boolean firstWord)
    {
		if (tmpBuffer.length() > 0)
		{
			String text = tmpBuffer.toString();
			tmpBuffer.reset();
			// The first word never gets a leading space or a wrap.
			if (firstWord)
				add(text);
			else if (horizPos + 1 + text.length() > preferredLineWidth && horizPos > savedHorizPos)
			{
				// A word wraps only if it would pass preferredLineWidth and text already sits past
				// the starting column. Example: start 10, position 70, a 10-char word gives
				// 70+1+10=81>78, so the word moves to a new line at column 10 and ends at 20.
				newLine();
				indentTo(savedHorizPos);
				add(text);
			}
			else
			{
				add(' ');
				add(text);
			}
			firstWord = false;
		}
		return firstWord;
    }

    public final void        newLine()
    { 
    	buffer.append(LINE_SEP);
		horizPos = 0;
		virtualCharCount++;
    }
	
    public final void        print(String s)
    {
		indent();
		buffer.append(s);
		int sl = s.length();
		horizPos += sl;
		virtualCharCount += sl;
    }

    public final void    printUnindented(String s)
    {
		buffer.append(s);
		int sl= s.length();
		horizPos += sl;
		virtualCharCount += sl;
    }

    public final void    println(String s)
    {
		indent();
		buffer.append(s);
		buffer.append(LINE_SEP);
		horizPos = 0;
		virtualCharCount += s.length() + 1;
    }

    public final void    reset()
    {
		horizPos = 0;
		savedHorizPos = 0;
		virtualCharCount = 0;
		indent = 0;
		tabString = null;
		if (outputBuffer != null)
			outputBuffer.reset();
		if (formerBuffer != null)
			formerBuffer.reset();
		if (lineBreakBuffer != null)
			lineBreakBuffer.reset();
		if (tmpBuffer != null)
			tmpBuffer.reset();
		// This also ends any pending line breaking.
		buffer = outputBuffer;
    }

	/**
	 Set the indentation for all future prints.
	 @param indent The indentation number.
	 **/
	public final void        setIndent(int indent)
	{
		this.indent = indent;
	}

    public String toString()
    {
		return buffer.toString();
    }
	
}
