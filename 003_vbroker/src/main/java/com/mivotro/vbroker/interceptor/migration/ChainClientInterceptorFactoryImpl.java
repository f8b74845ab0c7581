/*
 * Keeps client interceptor factories in a Vector in insertion order. add appends even an entry
 * already present, remove drops only the first entry equal to its argument and ignores absent
 * ones, and factories() hands same-package code an enumeration over the live list. The constructor
 * rejects a non-vendor ORB with BAD_PARAM.
 */
package com.mivotro.vbroker.interceptor.migration;

import com.mivotro.vbroker.orb.ORB;

import java.util.Enumeration;
import java.util.Vector;

public class ChainClientInterceptorFactoryImpl
    extends com.mivotro.vbroker.orb.PseudoObject
    implements ChainClientInterceptorFactory {
    public ChainClientInterceptorFactoryImpl(org.omg.CORBA.ORB o) {
        try {
            _orb = (ORB)o;
        } catch (ClassCastException x) {
            throw new org.omg.CORBA.BAD_PARAM();
        }
        _factories = new Vector();
    }

    public void add(ClientInterceptorFactory o) {
        if(_factories == null) throw new org.omg.CORBA.INTERNAL();
        _factories.addElement(o);
    }

    Enumeration factories() {
        return _factories.elements();
    }

    public void remove(ClientInterceptorFactory o) {
        if(_factories == null) throw new org.omg.CORBA.INTERNAL();
        _factories.removeElement(o);
    }

    ORB _orb;
    Vector _factories;
}
