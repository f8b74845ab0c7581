/*
 * Keeps the bindings of one CORBA naming context in tables owned by a shared factory, so many
 * context objects read and write the same maps. Each binding is a GraphRecord in the factory's
 * graph table, keyed by this context's oid and the escaped name id and kind. The context's own
 * record sits in the factory's context table under its oid. Bind, rebind, resolve and unbind each
 * act on a single name component, while list, flush and destroy scan every graph key for the
 * prefix oid plus comma. ctxRecord can replace the oid, which moves every key this object uses
 * from then on.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CosNamingExt.ClusterNotFound;
import com.mivotro.vbroker.util.VBLogLevel;

import java.util.Enumeration;
import java.util.Vector;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;

/**
 * Holds no bindings itself; every operation goes through the factory's tables, so two instances
 * with the same oid see and change the same entries.
 */
class InMemoryDBNamingContext extends NamingContextDelegate {
    /**
     * Decimal string of the context index; bind and the rebind methods pass it to
     * Integer.parseInt, so a non-numeric oid makes them throw NumberFormatException.
     */
    private java.lang.String _oid;
    private int _is_root;
    private int _is_namespace_root;
    private int _is_cluster_ctx;
    /**
     * Owner of the graph table (bindings of all contexts) and the context table (context records
     * keyed by oid string).
     */
    private InMemoryDBFactory _factory;

    InMemoryDBNamingContext(String oid, com.mivotro.vbroker.naming.InMemoryDBFactory factory) {
        _oid = oid;
        _factory = factory;
    }

    public synchronized void bind(NameComponent n, org.omg.CORBA.Object obj)
            throws NotFound, CannotProceed, InvalidName, AlreadyBound {
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.bind: Entering ");
		};
		// Keys take the form "oid,id,kind", with any comma or backslash inside id and kind preceded
		// by a backslash, so context 5 binding id "a" with kind "b" is stored as
		// "5,a,b". Every context shares the factory's one graph table, and the oid prefix keeps
		// their entries apart.
		String key =   this._oid + "," + keyPart(n.id) + "," + keyPart(n.kind);
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.bind: key = " + key);
		};
		// Any existing record under the key, whether object or context, counts as a clash.
		Object oo = (Object)_factory._graph_table.get(key);

		if(oo != null)
			throw new AlreadyBound();

		// put object
		GraphRecord gr = new GraphRecord(Integer.parseInt(this._oid),n.id,n.kind,obj,
			GraphRecord.OBJECT_TYPE);
		_factory._graph_table.put(key,gr);
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.bind: Leaving ");
		};	

    }
    public synchronized void rebind(NameComponent n, org.omg.CORBA.Object obj)
            throws NotFound, CannotProceed, InvalidName {
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.rebind: Entering ");
		};
			String key =   this._oid + "," + keyPart(n.id) + "," + keyPart(n.kind);
			Object oo = (Object)_factory._graph_table.get(key);
			// A record whose type is not 0 is a context binding, so rebind refuses to replace a
			// context with a plain object and reports not_object.
			if(oo != null && ((GraphRecord)oo).type()!=0)
				throw new NotFound(NotFoundReason.not_object, new NameComponent[] {n});
			GraphRecord gr = new GraphRecord(Integer.parseInt(this._oid),n.id,n.kind,obj,
				GraphRecord.OBJECT_TYPE);
			// The remove before put only replaces the old record; a missing key makes this a plain
			// bind.
			_factory._graph_table.remove(key);
			_factory._graph_table.put(key,gr);
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.rebind: Leaving ");
		};	
    }

    public synchronized void bind_context(NameComponent n, NamingContext nc, int type)
            throws NotFound, CannotProceed, InvalidName, AlreadyBound {
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.bind_context: Entering");
		};	

		String key =  this._oid + "," + keyPart(n.id) + "," + keyPart(n.kind);
		Object oo = (Object)_factory._graph_table.get(key);

		if(oo != null)
			throw new AlreadyBound();

		// For a type above 2, the context record stored under that type's decimal string is looked
		// up, and if present its root flag is cleared before the binding is added; types 0 to 2
		// skip this.
		if(type > 2) {
			CtxRecord cr = (CtxRecord)_factory._ctx_table.get(Integer.toString(type));
			if(cr != null)
				cr.isRoot(0);
		}

		// The given type is stored as is, so later lookups and list read it back from the record.
		GraphRecord gr = new GraphRecord(Integer.parseInt(this._oid),n.id,n.kind,nc,
			type);
		_factory._graph_table.put(key,gr);
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.bind_context: Leaving");
		};	

    }

    public synchronized void rebind_context(NameComponent n, NamingContext nc,int type)
            throws NotFound, CannotProceed, InvalidName {
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.rebind_context: Entering ");
		};
			String key =  this._oid + "," + keyPart(n.id) + "," + keyPart(n.kind);
			Object oo = (Object)_factory._graph_table.get(key);
			// This mirrors rebind: an existing record of type 0 is a plain object binding and
			// cannot be replaced by a context, so the call fails with not_context.
			if(oo != null && ((GraphRecord)oo).type()==0)
                                throw new NotFound(NotFoundReason.not_context, new NameComponent[] {n});

			_factory._graph_table.remove(key);

			GraphRecord gr = new GraphRecord(Integer.parseInt(this._oid),n.id,n.kind,nc,
				type);
			_factory._graph_table.put(key,gr);
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
	LOG._logger.debug("InMemoryDBNamingContext.rebind_context: Leaving ");	};	}

    /**
     * Lookup is direct by key, with no walking of a multi-part name. The caller must pass an
     * isNamespaceRoot array of at least one element, because a hit writes the record's type into
     * its first slot.
     */
    public org.omg.CORBA.Object resolve(NameComponent n,
                                        int [] isNamespaceRoot, int[] type)
            throws NotFound, CannotProceed, InvalidName {

		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.resolve: Entering ");
		};	

		String key =  this._oid + "," + keyPart(n.id) + "," + keyPart(n.kind);
        	org.omg.CORBA.Object retObj = null;
		Object oo = (Object)_factory._graph_table.get(key);
		// A hit returns the stored reference, and a miss throws missing_node naming just this
		// component.
		if(oo != null) {
			GraphRecord gr = (GraphRecord)oo;
			isNamespaceRoot[0] = gr.type();
			if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				LOG._logger.debug("InMemoryDBNamingContext.resolve: resolved object = " 
					+ gr.object());	
				LOG._logger.debug("InMemoryDBNamingContext.resolve: Leaving ");	
			};	
			return (org.omg.CORBA.Object)gr.object();
		}
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.resolve:  not found! ");	
		};	
                throw new NotFound(NotFoundReason.missing_node, new NameComponent[] {n});
    }

    /**
     * Works like resolve, except the key prefix comes from index rather than this context's oid. A
     * caller can therefore read another context's bindings through this object; for example, index
     * 7 with id "x" and kind "" looks up key "7,x,".
     */
    public org.omg.CORBA.Object resolveWithIndex(int index, NameComponent n,
                                        int [] isNamespaceRoot, int[] type)
            throws NotFound, CannotProceed, InvalidName {
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.resolveWithIndex: Entering ");
		};
		String key =  index + "," + keyPart(n.id) + "," + keyPart(n.kind);
        	org.omg.CORBA.Object retObj = null;
		Object oo = (Object)_factory._graph_table.get(key);
		if(oo != null) {
			GraphRecord gr = (GraphRecord)oo;
			isNamespaceRoot[0] = gr.type();
			if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
				LOG._logger.debug("InMemoryDBNamingContext.resolveWithIndex: resolved object = " 
					+ gr.object());	
				LOG._logger.debug("InMemoryDBNamingContext.resolveWithIndex: Leaving ");	
			};
			return (org.omg.CORBA.Object)gr.object();
		}
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.resolveWithIndex:  not found!");	
		};
                throw new NotFound(NotFoundReason.missing_node, new NameComponent[] {n});
    }

    /**
     * Returns null for every argument and never throws ClusterNotFound.
     */
    public synchronized org.omg.CORBA.Object resolveCluster(NameComponent ref)
            throws ClusterNotFound, CannotProceed, InvalidName {
	return null;
    }

    public synchronized void unbind(NameComponent n)
            throws NotFound, CannotProceed, InvalidName {
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.unbind: Entering ");
		};

		String key =  _oid + "," + keyPart(n.id) + "," + keyPart(n.kind);
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.unbind: key = " + key);
		};
		// Only an existing key is removed; an absent one throws missing_node, so unbinding twice
		// fails the second time.
		if(_factory._graph_table.get(key) != null) {
			_factory._graph_table.remove(key);
		}
		else
	       		throw new NotFound(NotFoundReason.missing_node, new NameComponent[] {n});

		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG)) {
			LOG._logger.debug("InMemoryDBNamingContext.unbind: Leaving ");
		};

    }

    public synchronized void destroy() throws NotEmpty {
	if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))LOG._logger.debug("InMemoryDBNamingContext.destroy: Entering");
		boolean isEmpty = true;
		// The trailing comma in the prefix keeps contexts apart: context 5 tests "5," and so does
		// not count context 55's key "55,a,b" as its own.
		for(Enumeration e = _factory._graph_table.keys(); e.hasMoreElements(); ) {
			java.lang.String key = (java.lang.String)e.nextElement();
			if(key.startsWith(_oid + ",")) {
				Object oo = (Object)_factory._graph_table.get(key);
				isEmpty =false;
			}
		}
	
		// Only the context table entry is removed. A binding in a parent context that points at
		// this context stays in the graph table.
		if(!isEmpty)
			throw new NotEmpty();
		else 
			_factory._ctx_table.remove(_oid);

		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))LOG._logger.debug("InMemoryDBNamingContext.destroy: Leaving");
    }

    public synchronized void list(int how_many, BindingListHolder bindings, BindingListHolder rem_bindings) {
	if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))LOG._logger.debug("InMemoryDBNamingContext.list: Entering");
	// A negative how_many or a missing holder is rejected before the table is read; how_many 0 is
	// allowed and puts every binding into rem_bindings.
	if(bindings == null || rem_bindings == null || how_many < 0) throw new BAD_PARAM();

		int numberToReturn = 0;
		int remainingCount = 0;

		Enumeration e = _factory._graph_table.keys();
        	Vector entries = new Vector();

        	// Entries are gathered in the table's key enumeration order. That order decides which
        	// bindings land in the first batch and which in the remainder.
        	while(e.hasMoreElements()){
            		String key = (String)e.nextElement();
            		if(!key.startsWith(_oid + ","))
                		continue;
                
            		Object oo = (Object)_factory._graph_table.get(key);

           	 	entries.addElement(oo);
        	}

        	int size = entries.size();
        	// numberToReturn is the smaller of the match count and how_many. For example, 5
        	// bindings with how_many 2 gives 2 here and 3 in the remainder, while how_many 9 gives
        	// 5 here and none left.
        	numberToReturn = ( size < how_many ) ? size : how_many;
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))LOG._logger.debug("InMemoryDBNamingContext.list: numberToReturn = " +numberToReturn);

        	bindings.value =
            		new Binding[ numberToReturn ];

        	// The same enumeration is used for both arrays, so the remainder loop continues from
        	// the first record the batch loop did not consume.
        	Enumeration records = entries.elements();
			for(size =0; size < numberToReturn ; size++) {
				GraphRecord gr = (GraphRecord) records.nextElement();
				java.lang.String nameId = new java.lang.String(gr.nameId());
				NameComponent nc[] = new org.omg.CosNaming.NameComponent[1];
				nc[0] = new NameComponent(gr.nameId(),gr.nameKind());
				org.omg.CosNaming.BindingType bt = ( gr.type() == GraphRecord.OBJECT_TYPE) 
					? BindingType.nobject : BindingType.ncontext;
				bindings.value[size]= new org.omg.CosNaming.Binding(nc,bt);
			}
		remainingCount = entries.size() - numberToReturn;
		if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))LOG._logger.debug("InMemoryDBNamingContext.list: remaingingCount = " +remainingCount);
		// When everything fit in the first batch, rem_bindings gets null rather than an empty
		// array.
		if( remainingCount  == 0 ) {
			// nothing more to return
           		 rem_bindings.value = null;
           		 return;
        	} else {
			org.omg.CosNaming.Binding[] rBindings = new org.omg.CosNaming.Binding[remainingCount];
            		for (int i = 0; i < remainingCount; i++){
				GraphRecord gr =(GraphRecord) records.nextElement();
                		NameComponent[] rnc = new NameComponent[1];
                		rnc[0] = new NameComponent(gr.nameId(),gr.nameKind());
                		// Type 0 is reported as an object binding, and any other type as a
                		// context.
                		BindingType bt = (gr.type() == 0)
                        		? BindingType.nobject
                        		: BindingType.ncontext;
                		rBindings[i] = new Binding(rnc, bt);
            		}
			rem_bindings.value = rBindings;
		}
	if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))LOG._logger.debug("InMemoryDBNamingContext.list: Leaving");
	}

    public synchronized void flush() {	
	if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))LOG._logger.debug("InMemoryDBNamingContext.flush: Entering");
	String key= null;

	// Removes every binding of this context but keeps the context record, so the context stays
	// usable and can then pass destroy's emptiness check.
	for(Enumeration e = _factory._graph_table.keys(); e.hasMoreElements(); )	 {
		key = (String)e.nextElement();
		if(key.startsWith(_oid + ",")) {
			_factory._graph_table.remove(key);
		}
	}

	if(LOG._logger!=null && LOG._logger.isLoggingAllowed(VBLogLevel.DEBUG))LOG._logger.debug("InMemoryDBNamingContext.flush: Leaving");

    }

    public java.lang.String getOID() {
        return _oid;
    }

    /**
     * Puts a backslash before each comma and backslash, so the separators in a key cannot be
     * mistaken for name text. For example, id "a,b" with kind "" becomes "5,a\,b,", which differs
     * from id "a" with kind "b" at "5,a,b". String.valueOf turns a null part into the text "null".
     */
    static String keyPart(String s) {
        String t = String.valueOf(s);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c == ',' || c == '\\')
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }



    /**
     * Copies the root, namespace-root and cluster flags from the record and replaces the oid with
     * its index. Bindings made before this call keep their old key prefix, and later calls no
     * longer find them.
     */
    public synchronized void ctxRecord(CtxRecord cr) {
	_is_root = cr.isRoot();
	_is_namespace_root = cr.isNamespaceRoot();
	_is_cluster_ctx = cr.isClusterCtx();
	_oid = Integer.toString(cr.ctxIndex());
    }



}
