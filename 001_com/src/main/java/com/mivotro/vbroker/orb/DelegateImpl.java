package com.mivotro.vbroker.orb;

import com.sun.corba.ee.spi.ior.IORFactories;
import com.sun.corba.ee.spi.transport.ContactInfoList;

/**
 * The delegate of this ORB's own references (com.mivotro.vbroker.CORBA.Object), whose IOR can
 * be changed in place: ior_value gives the reference's IOR as a value, and dirty tells it the
 * value changed, so that the reference is marshalled, and its requests are sent, with the new IOR.
 */
public abstract class DelegateImpl extends com.sun.corba.ee.impl.protocol.ClientDelegateImpl {
    protected final ORB _orb;
    private com.mivotro.vbroker.IOP.IORValue _iorValue;

    protected DelegateImpl(ORB orb, ContactInfoList contactInfoList) {
        super(orb, contactInfoList);
        _orb = orb;
    }

    public synchronized com.mivotro.vbroker.IOP.IORValue ior_value(org.omg.CORBA.Object self) {
        if (_iorValue == null)
            _iorValue = _orb.objectToIor(self);
        return _iorValue;
    }

    public synchronized void dirty() {
        if (_iorValue == null)
            return;
        org.omg.CORBA.portable.OutputStream out = _orb.create_output_stream();
        out.write_Object(_orb.iorToObject(_iorValue));
        getContactInfoList().setTargetIOR(IORFactories.makeIOR(_orb, (org.omg.CORBA_2_3.portable.InputStream) out.create_input_stream()));
    }
}
