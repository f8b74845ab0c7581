package com.mivotro.vbroker.interceptor.migration;

import com.mivotro.vbroker.interceptor.BindInterceptor;
import com.mivotro.vbroker.interceptor.GenericManager;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.PseudoObject;

/**
* <code>BindInterceptorManager</code> implementation that wraps each
* <code>BindInterceptorDelegate</code> in a <code>BindInterceptorImpl</code>
* and registers it with the ORB's bind interceptor manager.
*
*/
public class BindInterceptorManagerImpl extends PseudoObject
    implements BindInterceptorManager {
    /**
     * m is stored without a check, so add and remove fail on a null manager.
     */
    public BindInterceptorManagerImpl(org.omg.CORBA.ORB o,
                                      com.mivotro.vbroker.interceptor.BindInterceptorManager m) {
        try {
            _orb = (ORB)o;
        } catch (ClassCastException x) {
            throw new org.omg.CORBA.BAD_PARAM();
        }
        _manager = m;
    }

    /**
     *  Add a <code>BindInterceptorDelegate</code> to the client ORB's
     *  bind interception manager.
     */
    public void add(BindInterceptorDelegate o) {
        // Every call creates a new wrapper, so adding the same delegate twice registers two
        // interceptors.
        _manager.add(
                     new BindInterceptorImpl(_orb,o));
    }

    /**
     *  Removes a <code>BindInterceptorDelegate</code> from the client ORB's
     *  bind interception manager.
     *
     */
    public void remove(BindInterceptorDelegate m) {
        GenericManager g;
        try {
            // remove needs GenericManager's length, copy and remove; any other manager type gives
            // INTERNAL.
            g  = (GenericManager) _manager;
        } catch (ClassCastException x) {
            throw new org.omg.CORBA.INTERNAL();
        }
        // Iterating over a snapshot keeps removals inside the loop from shifting the entries still
        // to be visited.
        Object[] objects = new Object[g.length()];
        g.copy(objects);
        for(int i=0;i<objects.length;i++) {
            BindInterceptor o = (BindInterceptor)objects[i];
            // Matches by identity, so every wrapper holding m is removed and interceptors not
            // added through this class are left in place.
            if((o instanceof BindInterceptorImpl) &&
               ((BindInterceptorImpl)o).get_delegate() == m) {
                g.remove(o);
            }
        }
    }

    com.mivotro.vbroker.interceptor.BindInterceptorManager _manager;
    ORB _orb;

}
