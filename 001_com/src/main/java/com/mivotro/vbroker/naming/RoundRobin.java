/*
 * Hands out one member reference of a cluster per call, rotating through the cluster's bindings.
 * The binding list is cached in _list. It is reloaded on the first select after construction or
 * after cluster_changed; when ClusterCache is not in use and BaseFactory.enabledSlave is set, it
 * is reloaded on every select. select holds the lock while it reloads and walks the list;
 * cluster_changed only sets the volatile flag, without locking.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.Cluster;
import com.mivotro.vbroker.CosNamingExt.Criterion;
import com.mivotro.vbroker.CosNamingExt.Empty;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Random;

import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;

public class RoundRobin
        implements Criterion {
    protected int _size;
    /**
     * Index into _list.value of the next binding to try. It stays in 0.._size-1 and drops back to
     * 0 on each reload.
     */
    protected int _current_value;
    protected Cluster _ct;
    /**
     * This is volatile because cluster_changed writes it without the lock that select holds while
     * reading it.
     */
    protected volatile boolean _firstTime;

    protected BindingListHolder _list = new BindingListHolder();
    protected BindingIteratorHolder _iter = new BindingIteratorHolder();

    protected static final Random random = new Random();

    public RoundRobin(Cluster ct) {
	this._ct = ct;
	_size = 0;
	_current_value = 0;
	_firstTime =  true;
    }

    /**
     * Passes doCheck as false to the staleness check in isStaleRef.
     */
    public org.omg.CORBA.Object select() throws Empty {
	return select(false);
    }

    protected synchronized org.omg.CORBA.Object select(boolean doCheck) throws Empty {
	if ((LOG._logger != null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {LOG._logger.debug("SmartRoundRobin.select: Entering ");}

	if (ClusterCache.instance().inUse()) {
	    if (_firstTime) {
		_initialised();
	    }
	} else if (BaseFactory.enabledSlave) {
	    // reload the member list on every selection
	    _initialised();
	} else {
	    if (_firstTime) {
		_initialised();
            }
        }
        
        if ((LOG._logger != null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) { 
	    LOG._logger.debug("SmartRoundRobin.select: size = " + _size);
            LOG._logger.debug("SmartRoundRobin.select: current_value = " + _current_value);
        }
        
        if (_size == 0) {
            throw new Empty();
        }
        
        // Example with _size 3: a random value of 4 gives (4+1)%3 = 2, so the walk starts at the
        // third binding.
        if (BaseFactory.enabledSlave) {// start from a random member
            _current_value = ((Math.abs(random.nextInt())) + 1) % _size;
        }
        org.omg.CORBA.Object ref = null;
        int i;
        
        // Tries each binding at most once. _current_value moves on even when a try fails, so the
        // next call resumes after the last binding tried.
        for (i = 0; i < _size; i++) {
            Binding bind = _list.value[_current_value];
            _current_value = (_current_value + 1) % _size;
            
            ClusterImpl clImpl = null;
            
            try{
                clImpl = (ClusterImpl)(BaseFactory._cluster_POA.reference_to_servant(_ct));
            }catch(Exception e){
                if ((LOG._logger != null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) { LOG._logger.debug("",e); }
            }
            // When the servant lookup fails and clImpl is null, the staleness check is skipped and
            // resolve is tried anyway.
            if (clImpl == null || !clImpl.isStaleRef(bind.binding_name[0], doCheck)) {
                try {
                    ref = _ct.resolve(bind.binding_name[0]);
                    break;
                } catch (Exception e) {
                    if ((LOG._logger != null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {
			LOG._logger.debug("SmartRoundRobin.select: cluster failed to resolve " + bind.binding_name[0].id +
                            e.toString());
                    }
                }
            }
        }
        
        // i reaches _size only when no try hit the break, meaning every binding was stale or
        // failed to resolve.
        if (i >= _size) {
            throw new Empty("All objects are invalid!");
        }
        
        if ((LOG._logger != null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {LOG._logger.debug("SmartRoundRobin.select: Leaving ");}
        return ref;
    }

    public void cluster_changed() {
        if ((LOG._logger != null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {LOG._logger.debug("RoundRobin.cluster_changed: Entering ");}

        _firstTime = true;
        
        if ((LOG._logger != null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {LOG._logger.debug("RoundRobin.cluster_changed: Leaving");}
    }

    protected void _initialised() {
        if ((LOG._logger != null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {LOG._logger.debug("RoundRobin._initialised: Entering ");}

	_size = 0;
	_current_value = 0;

        // At most 1000000 bindings come back in _list; any remainder would go to _iter, which is
        // not read here.
        _ct.list(1000000, _list, _iter);
        
        _size = _list.value.length;
        _firstTime = false;

        if ((LOG._logger != null) && (LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))) {LOG._logger.debug("RoundRobin._initialised: Leaving ");}
    }
}
