package com.borland.vbroker.CosTime;

import com.mivotro.vbroker.orb.ORB;

import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocator;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

/**
 * Servant manager of the UTO or the TIO POA. UTO and TIO references carry their values in their
 * object ids, so a servant is made for each call and dropped after it: the POAs keep no state.
 */
public class TimeServantLocator extends org.omg.CORBA.LocalObject implements ServantLocator
{
    private ORB     _orb;
    private POA     _utoPOA;
    private POA     _tioPOA;
    private boolean _uto;

    public TimeServantLocator(ORB orb, POA utoPOA, POA tioPOA, boolean uto)
    {
        _orb    = orb;
        _utoPOA = utoPOA;
        _tioPOA = tioPOA;
        _uto    = uto;
    }

    public Servant preinvoke(byte[] oid, POA adapter, String operation, CookieHolder cookie)
    {
        if (_uto)
            return new UTOImpl(_orb, CosTimeUtil.toUtcT(oid), _utoPOA, _tioPOA);
        return new TIOImpl(CosTimeUtil.toIntervalT(oid), _utoPOA, _tioPOA);
    }

    public void postinvoke(byte[] oid, POA adapter, String operation, java.lang.Object cookie, Servant servant)
    {
    }
}
