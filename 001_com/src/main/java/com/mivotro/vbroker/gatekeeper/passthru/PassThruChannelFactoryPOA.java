/*
 * Server-side skeleton built on the dynamic skeleton interface. invoke maps the operation name to
 * an index, decodes the arguments into an NVList, calls the subclass's create and sends back the
 * returned ListenPoint as the result. Subclasses supply only the create operation.
 */
package com.mivotro.vbroker.gatekeeper.passthru;

import com.mivotro.vbroker.IIOP.ListenPoint;
import com.mivotro.vbroker.IIOP.ListenPointHelper;

import java.util.Dictionary;
import java.util.Hashtable;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.TCKind;
import org.omg.PortableServer.DynamicImplementation;
import org.omg.PortableServer.POA;

public abstract class PassThruChannelFactoryPOA
        extends DynamicImplementation
        implements PassThruChannelFactoryOperations {
    private static String __ids[] = {
        "IDL:mivotro.com/gatekeeper/passthru/PassThruChannelFactory:1.0"
    };
    /**
     * Maps operation names to the switch indices used by invoke; "create" is the only entry.
     */
    private static Dictionary _methods;

    static  {
        _methods = new Hashtable();
        _methods.put("create", new Integer(0));
    }
    public PassThruChannelFactory _this() {
        return PassThruChannelFactoryHelper.narrow(super._this_object());
    }
    public PassThruChannelFactory _this(ORB orb) {
        return PassThruChannelFactoryHelper.narrow(super._this_object(orb));
    }
    public String[] _all_interfaces(POA poa, byte objectId[]) {
        return __ids;
    }
    public void invoke(ServerRequest request) {
        PassThruChannelFactoryOperations operation = this;
        Object obj = _methods.get(request.op_name());
        // An unknown operation name raises BAD_OPERATION carrying that name.
        if(obj == null)
            throw new BAD_OPERATION(request.op_name());
        switch(((Integer)obj).intValue()) {
        case 0:
            NVList nvlist = _orb().create_list(0);
            Any any;
            any = _orb().create_any();
            any.type(ListenPointHelper.type());
            // Flag 1 marks an in argument; each Any gets its type before params so the ORB can
            // decode into it.
            nvlist.add_value("destination", any, 1);
            Any any1 = _orb().create_any();
            any1.type(_orb().get_primitive_tc(TCKind.tk_long));
            nvlist.add_value("id", any1, 1);
            // params fills both Anys from the request body, so extracting the values must come
            // after this call.
            request.params(nvlist);
            ListenPoint listenpoint = operation.create(ListenPointHelper.extract(any), any1.extract_long());
            any = _orb().create_any();
            ListenPointHelper.insert(any, listenpoint);
            request.result(any);
            return;
        }
        // Reached only if the table holds an index that has no case.
        throw new BAD_OPERATION(2, CompletionStatus.COMPLETED_NO);
    }
}
