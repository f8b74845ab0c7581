/*
 * Server-side skeleton for the Storage CORBA interface. The ORB hands each incoming request to
 * _invoke by operation name, which looks up a two-number code in a static table and passes the
 * second number to the static _invoke. That method reads any arguments from the request stream and
 * calls the matching StorageOperations method on the servant. It then writes either the return
 * value into a normal reply or a declared user exception into an exception reply. Subclasses
 * supply the six operations, and _this and _all_interfaces let the POA activate and type the
 * servant.
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalidHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Property;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertyHelper;
import com.mivotro.vbroker.ServerManager.ContainerPackage.PropertySequenceHelper;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class StoragePOA extends Servant
	implements InvokeHandler, StorageOperations
{
	private static String[] __ids = {
		"IDL:mivotro.com/ServerManager/Storage:1.0" };

	/**
	 * Maps each operation name to {interface index, operation index}; only interface 0 exists, and
	 * operation indexes 0 to 5 must match the cases of the static _invoke.
	 */
	private static Dictionary _methods = new Hashtable();

	static
	{
		_methods.put ("open", new int[] {0, 0});
		_methods.put ("close", new int[] {0, 1});
		_methods.put ("read_properties", new int[] {0, 2});
		_methods.put ("read_property", new int[] {0, 3});
		_methods.put ("write_properties", new int[] {0, 4});
		_methods.put ("write_property", new int[] {0, 5});
	}

	public Storage _this ()
	{
		// Narrows the object reference the POA produces for this servant to the typed Storage
		// interface.
		return StorageHelper.narrow (super._this_object());
	}

	public Storage _this (ORB orb)
	{
		return StorageHelper.narrow (super._this_object(orb));
	}

	public String[] _all_interfaces (POA poa, byte [] obj_id)
	{
		// The same single repository id is returned whatever POA or object id is passed.
		return __ids;
	}

	public OutputStream _invoke (String method, InputStream _input, ResponseHandler handler)
	{
		int[] map = (int[])_methods.get( method );
		// An operation name missing from the table is rejected with BAD_OPERATION before anything
		// is read from the input.
		if ( map == null )
			throw new BAD_OPERATION();
		switch ( map[0] )
		{
		case 0:
			return _invoke(this, map[1], _input, handler);

		default:
			throw new BAD_OPERATION( 2, CompletionStatus.COMPLETED_NO );
		}
	}

	/**
	 * The target is a parameter, so this works with any StorageOperations implementation, not only
	 * this servant.
	 */
	public static OutputStream _invoke( StorageOperations _object, int method, InputStream _input, ResponseHandler handler )
	{
		OutputStream _output = null;

		switch ( method )
		{
		case 0:
		{
			try 
			{
				_object.open();
				// The reply is created only after the call returns, so a StorageException thrown
				// by the call can still turn the response into an exception reply.
				_output = handler.createReply();

			} 
			catch( StorageException _except_ ) 
			{
				_output = handler.createExceptionReply();
				StorageExceptionHelper.write( _output, _except_ );
			}
			break;
		}

		case 1:
		{
			try 
			{
				_object.close();
				_output = handler.createReply();

			} 
			catch( StorageException _except_ ) 
			{
				_output = handler.createExceptionReply();
				StorageExceptionHelper.write( _output, _except_ );
			}
			break;
		}

		case 2:
		{
			try 
			{
				Property[] _return_;

				_return_ = _object.read_properties();
				_output = handler.createReply();
				PropertySequenceHelper.write (_output, _return_);

			} 
			catch( StorageException _except_ ) 
			{
				_output = handler.createExceptionReply();
				StorageExceptionHelper.write( _output, _except_ );
			}
			break;
		}

		case 3:
		{
			try 
			{
				String name;
				Property _return_;

				name = _input.read_string();
				_return_ = _object.read_property( name );
				_output = handler.createReply();
				// A null Property is refused with BAD_PARAM; that type is not caught here, so it
				// leaves this method instead of becoming an exception reply.
				if ( _return_ == null )
				{
					throw new BAD_PARAM("Invalid array length");
				}
				PropertyHelper.write (_output, _return_);

			} 
			catch( StorageException _except_ ) 
			{
				_output = handler.createExceptionReply();
				StorageExceptionHelper.write( _output, _except_ );
			} 
			catch( NameInvalid _except_ ) 
			{
				// Only read_property declares NameInvalid, so only this case writes it back.
				_output = handler.createExceptionReply();
				NameInvalidHelper.write( _output, _except_ );
			}
			break;
		}

		case 4:
		{
			try 
			{
				Property[] list;

				// The servant receives the list only after the whole sequence has been read from
				// the stream.
				list = PropertySequenceHelper.read (_input);
				_object.write_properties( list );
				_output = handler.createReply();

			} 
			catch( StorageException _except_ ) 
			{
				_output = handler.createExceptionReply();
				StorageExceptionHelper.write( _output, _except_ );
			}
			break;
		}

		case 5:
		{
			try 
			{
				Property prop;

				prop = PropertyHelper.read (_input);
				_object.write_property( prop );
				_output = handler.createReply();

			} 
			catch( StorageException _except_ ) 
			{
				_output = handler.createExceptionReply();
				StorageExceptionHelper.write( _output, _except_ );
			}
			break;
		}

		default:
		{
			// Reached only if the table and these cases disagree; minor code 2 with COMPLETED_NO
			// reports that no operation ran.
			throw new BAD_OPERATION( 2, CompletionStatus.COMPLETED_NO );
		}
		}
		return _output;
	}

}
