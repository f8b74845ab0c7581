package com.mivotro.vbroker.orb;

import com.sun.corba.ee.impl.ior.ObjectAdapterIdArray;
import com.sun.corba.ee.impl.ior.POAObjectKeyTemplate;
import com.sun.corba.ee.spi.ior.IORFactories;
import com.sun.corba.ee.spi.misc.ORBConstants;

/**
 * The object key of an object of a POA: the POA's name (its path below the root POA, the names
 * joined by '/') and the object id.
 */
public class ServiceId extends ObjectKey {
    private final String[] _adapterName;
    private final byte[] _id;

    ServiceId(byte[] bytes, String[] adapterName, byte[] id) {
        super(bytes);
        _adapterName = adapterName;
        _id = id;
    }

    /** The key of object id in the persistent POA poaName of this ORB. */
    public ServiceId(ORB orb, String poaName, byte[] id) {
        this(key(orb, adapterName(poaName), id), adapterName(poaName), id);
    }

    private static String[] adapterName(String poaName) {
        return ("RootPOA/" + poaName).split("/");
    }

    private static byte[] key(ORB orb, String[] adapterName, byte[] id) {
        POAObjectKeyTemplate template = new POAObjectKeyTemplate(orb, ORBConstants.PERSISTENT_SCID,
                orb.getORBData().getPersistentServerId(), orb.getORBData().getORBId(), new ObjectAdapterIdArray(adapterName));
        return IORFactories.makeObjectKey(template, IORFactories.makeObjectId(id)).getBytes(orb);
    }

    public String poa_name() {
        StringBuffer name = new StringBuffer();
        for (int i = 1; i < _adapterName.length; i++)
            name.append(i > 1 ? "/" : "").append(_adapterName[i]);
        return name.toString();
    }

    public byte[] id() {
        return _id.clone();
    }

    /** The object id as text. */
    public String objectName() {
        return new String(_id);
    }

    public String toString() {
        return poa_name() + "/" + objectName();
    }
}
