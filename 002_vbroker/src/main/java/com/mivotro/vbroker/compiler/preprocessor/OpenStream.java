package com.mivotro.vbroker.compiler.preprocessor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

final class OpenStream
{


	static final int	MAXIMUM_BUFFER_SIZE	= 1024 * 1024;

	OpenStream		PreviousStream;
		// 'null' for base file.
		// not 'null' for transient expansion buffer encountered
		// in tokenstream.

	InputStream		Stream;
		//	'null' for macro expansion buffer.

	byte[]			Buffer;
		//	an array of bytes.  byte 'i' is
		//
		//	Buffer[i].

	int			Length;
	int			Index;
	long			LineNumber;

	String			FileName;
	String			Directory;

	Macro			Macro				= null;
		// 'null' for base file.
		// not null for macro expansion, in which
		// *Macro* is the associated macro.


	boolean			EndedWithLineSep		= false;

	private	Stack		ConditionalStack		= null;


//	##################################################################	//
//	##################################################################	//
//	#									#	//
//	#						 d e f i n i t i o n s	#	//
//	#									#	//
//	##################################################################	//
//	##################################################################	//

	OpenStream(InputStream stream, String file, String dir, int size)
	    throws IOException {

		PreviousStream = null;

		Stream = stream;

		FileName = file;
		Directory = dir;

		LineNumber = 1;

		Length = 0;

		if (size < 0 || size >= MAXIMUM_BUFFER_SIZE) {
		    Buffer = new byte[MAXIMUM_BUFFER_SIZE];
		}
		else {
		    Buffer = new byte[size];
		}

		reload();	// fill the freshly created Buffer
	}

	OpenStream(byte[] bytes, OpenStream previousStream, Macro macro)
	    throws IOException {

		PreviousStream = previousStream;

		FileName = previousStream.FileName;
		Directory = previousStream.Directory;

		LineNumber = previousStream.LineNumber;

		Macro = macro;

		if (MAXIMUM_BUFFER_SIZE >= bytes.length) {
		    Stream = null;
		    Buffer = bytes;
		    Length = Buffer.length;
		}
		else {
		    Stream = new ByteArrayInputStream(bytes);
		    Buffer = new byte[MAXIMUM_BUFFER_SIZE];
		    Length = 0;
		    reload();	// fill the freshly created Buffer
		}
	}

	//	##################################################	//
	//	#							#	//
	//	#		     a d v a n c e			#	//
	//	#							#	//
	//	##################################################	//

	boolean advance() throws IOException {
		if (Index == Length) {
		    return reload();
		}
		else {
		    Index += 1;
		    return Index < Length || reload();
		}
	}

	//	##################################################	//
	//	#							#	//
	//	#		 c o n d i t i o n a l S t a c k E m p t y	#	//
	//	#							#	//
	//	##################################################	//

	boolean conditionalStackEmpty() {
		if (ConditionalStack == null)	return true;
		else				return false;
	}

	//	##################################################	//
	//	#							#	//
	//	#		 c o n d i t i o n a l S t a c k P e e k 	#	//
	//	#							#	//
	//	##################################################	//

	byte conditionalStackPeek() {
		return ((ConditionalInfo) ConditionalStack.peek()).Status;
	}

	//	##################################################	//
	//	#							#	//
	//	#		 c o n d i t i o n a l S t a c k		#	//
	//	#							#	//
	//	#			P e e k E n t r y		#	//
	//	#							#	//
	//	##################################################	//

	ConditionalInfo conditionalStackPeekEntry() {
		return (ConditionalInfo) ConditionalStack.peek();
	}

	//	##################################################	//
	//	#							#	//
	//	#		 c o n d i t i o n a l S t a c k P o p 	#	//
	//	#							#	//
	//	##################################################	//

	ConditionalInfo conditionalStackPop() {
		ConditionalInfo	pop = (ConditionalInfo) ConditionalStack.pop();

		if (ConditionalStack.empty())	ConditionalStack = null;

		return pop;
	}

	//	##################################################	//
	//	#							#	//
	//	#		      f i n i s h e d			#	//
	//	#							#	//
	//	##################################################	//

	void finished() throws IOException {
		if (Stream != null) {
		    Stream.close();
		}
	}

	//	##################################################	//
	//	#							#	//
	//	#		   i s T r a n s i e n t		#	//
	//	#							#	//
	//	##################################################	//

	boolean isTransient() {
		if (PreviousStream != null)	return true;
		else				return false;
	}

	//	##################################################	//
	//	#							#	//
	//	#			o p e n C o n d i t i o n a l s	#	//
	//	#							#	//
	//	##################################################	//

	ConditionalInfo[] openConditionals() {
		if (conditionalStackEmpty()) {
		    return null;
		}
		else {
		    ConditionalInfo[]	openConditionals = new ConditionalInfo[ConditionalStack.size()];

		    for (int i = 0; i < openConditionals.length; i++) {
		    	openConditionals[i] = (ConditionalInfo) ConditionalStack.pop();
        	    }

        	    return openConditionals;
		}
	}

	//	##################################################	//
	//	#							#	//
	//	#			 r e l o a d			#	//
	//	#							#	//
	//	##################################################	//

	boolean reload() throws IOException {
		if (Stream == null) return false;

		Length = Stream.read(Buffer);

		if (Length <= 0) {
		    Index = Length;
		    return false;
		}
		else {
		    Index = 0;
		    return true;
		}
	}

	//	##################################################	//
	//	#							#	//
	//	#	   u p d a t e C o n d i t i o n a l S t a c k	#	//
	//	#							#	//
	//	##################################################	//

	boolean updateConditionalStack(ConditionalInfo newConditionalInfo,
				       byte status) throws IOException {

		// must appear in an active code block (status 2) if this #if/#elif is truly active.
		if (status == 2 && conditionalStackEmpty() == false && conditionalStackPeek() != 2) 	status = 1;

		if (ConditionalStack == null) {
		    ConditionalStack = new Stack();
		}

		// push a clone.
		ConditionalStack.push(new ConditionalInfo(newConditionalInfo.Type,
							  newConditionalInfo.LineNumber,
							  status));

		if (status == 2)	return true;
		else			return false;
	}

	//	##################################################	//
	//	#							#	//
	//	#	   u p d a t e C o n d i t i o n a l S t a c k	#	//
	//	#							#	//
	//	##################################################	//

	boolean updateConditionalStack(String type, byte status) throws IOException {

		// must appear in an active code block (status 2) if this #if/#elif is truly active.
		if (status == 2 && conditionalStackEmpty() == false && conditionalStackPeek() != 2) 	status = 1;

		if (ConditionalStack == null) {
		    ConditionalStack = new Stack();
		}

		ConditionalStack.push(new ConditionalInfo(type, LineNumber, status));

		if (status == 2)	return true;
		else			return false;
	}

}	// end of 'OpenStream'
