/*
 * Builds the Java-side description of a value type when it is finished. While javaScope is still
 * null, finish sets the package and the Helper, Holder, Impl, default factory and value factory
 * names, and finishes every back-end method. Each stage 6 call then sets the value modifier,
 * collects the state members, turns each initializer into a JMethod, and copies the bases and
 * interfaces into arrays. finish returns the base node's _defined flag rather than a fixed true.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.ValueNode;

import java.util.Vector;

public final class JValueNode extends ValueNode implements JavaMapperDefs {

    /**
     * One shared empty array is used when there are no initializers, so javaInitMethods is never
     * null after a stage 6 finish.
     */
    public static final JMethod[] NO_METHODS   = new JMethod[] { };

    public transient String javaScope;
    public transient String javaHelperName;
    public transient String javaFullHelperName;
    public transient String javaHolderName;
    public transient String javaFullHolderName;
    public transient String javaFactoryName;
    public transient String javaFullValueFactoryName;
    public transient String javaValueFactoryName;
    public transient String javaImplName;
    public transient String javaModifier;
    public transient JValueMemberNode[] javaMembers;
    public transient JMethod[] javaInitMethods;
    public transient JValueNode javaConcreteBase;
    public transient JValueNode[] javaAbstractBases;
    public transient JInterfaceNode javaSupportedInterface;
    public transient JInterfaceNode[] javaAbstractInterfaces;
    public transient JInterfaceNode[] javaAllInterfaces;

    public transient boolean javaHasRecursePotential   = false;

    /**
     * Holds the mapped name of a parameterless initializer once stage 6 finds one;
     * javaHasCreateMethod records whether one was found.
     */
    public transient String javaCreateMethod    = null;
    public transient boolean javaHasCreateMethod  = false;

    /**
     * Casts the concrete base to JValueNode and copies the abstract bases, in their stored order,
     * into a new array; each base must be a JValueNode or the cast or copyInto fails.
     */
    private void computeBases() {

        javaConcreteBase    = (JValueNode)_concreteBase;
        javaAbstractBases   = new JValueNode[_abstractBases.size()];
        _abstractBases.copyInto(javaAbstractBases);
    }

    private void computeInterfaces() {

        javaSupportedInterface  = (JInterfaceNode)_supportedInterface;
        javaAbstractInterfaces  = new JInterfaceNode[_abstractInterfaces.size()];

        _abstractInterfaces.copyInto(javaAbstractInterfaces);

        // When present, the supported interface takes slot 0 and the abstract interfaces follow
        // it. With a supported interface and two abstract ones, javaAllInterfaces has length 3 and
        // the abstract ones sit at indices 1 and 2. Without a supported interface, it holds only
        // the abstract ones.
        int base  = javaSupportedInterface != null ? 1 : 0;

        javaAllInterfaces   = new JInterfaceNode[base + javaAbstractInterfaces.length];

        if (base > 0) {

            javaAllInterfaces[0] = javaSupportedInterface;
        }

        System.arraycopy(javaAbstractInterfaces,0,javaAllInterfaces,base,javaAbstractInterfaces.length);
    }

    public boolean finish(int stage) {

        super.finish(stage);

        JavaMapper rp   = (JavaMapper)_repository._mapper;

        // These are computed on every call because fullName becomes each initializer's result type
        // name at stage 6.
        String name = rp.mapIdentifier(this);
        String fullName = rp.fullName(this,name);

        if (javaScope == null) {

            javaScope           = rp.mapPackage(this);
            javaHelperName      = name + "Helper";
            javaFullHelperName  = rp.fullName(this,javaHelperName);
            javaHolderName      = name + "Holder";
            javaFullHolderName  = rp.fullName(this,javaHolderName);
            javaImplName        = name + "Impl";
            javaFactoryName     = name + "DefaultFactory";
            javaValueFactoryName = name + "ValueFactory";
            javaFullValueFactoryName = rp.fullName(this,javaValueFactoryName);

            // Methods are always finished at stage 6, whatever stage this call has.
            for (int i = 0; i < _beMethods.length; i++) {

                ((Node)_beMethods[i]).finish(6);
            }
        }

        // Members, initializers, bases and interfaces are rebuilt on every stage 6 call, and only
        // then.
        if (stage == 6) {

            // The checks run in this order, so an abstract value gets VM_ABSTRACT even if it is
            // also truncatable or custom, and truncatable wins over custom.
            if (_abstract) {

                javaModifier = "org.omg.CORBA.VM_ABSTRACT.value";

            } else if (_truncatable) {

                javaModifier = "org.omg.CORBA.VM_TRUNCATABLE.value";

            } else if (_custom) {

                javaModifier = "org.omg.CORBA.VM_CUSTOM.value";

            } else {

                javaModifier = "org.omg.CORBA.VM_NONE.value";
            }

            // Each node that find returns must be a JValueMemberNode for copyInto to succeed.
            Vector v    = find(null,0,Node.VALUEMEMBER,true);

            javaMembers = new JValueMemberNode[v.size()];
            v.copyInto(javaMembers);

            for (int i = 0; i < javaMembers.length; i++) {

                // Member types stop being checked once one can recurse, and this method never
                // clears the flag.
                if (!javaHasRecursePotential) {

                    javaHasRecursePotential = JavaMapper.canRecurse(javaMembers[i]._type);
                }
            }

            // Initializer i takes the i-th entries of _initNames, _initParamTypes and
            // _initParamNames, so the three vectors must stay aligned.
            if (_initNames.size() > 0) {

                javaInitMethods = new JMethod[_initNames.size()];

                for (int i = 0; i < javaInitMethods.length; i++) {

                    javaInitMethods[i] = new JMethod();
                    JMethod init    = javaInitMethods[i];

                    Vector paramTypes   = (Vector)_initParamTypes.elementAt(i);
                    Vector paramNames   = (Vector)_initParamNames.elementAt(i);
                    String corbaName    = (String)_initNames.elementAt(i);

                    int paramSize   = paramTypes.size();

                    init.javaParamTypes     = new Type[paramSize];
                    init.javaParamNames     = new String[paramSize];
                    init.javaParamTypeNames = new String[paramSize];
                    init.javaParamModes     = new int[paramSize];

                    paramTypes.copyInto(init.javaParamTypes);
                    paramNames.copyInto(init.javaParamNames);

                    // Parameter types are mapped in IN mode, and each copied parameter name is
                    // replaced in place by its mapped identifier.
                    for (int j = 0; j < init.javaParamTypeNames.length; j++) {

                        init.javaParamTypeNames[j]  = rp.map(init.javaParamTypes[j],JavaMapperDefs.IN,_repository);
                        init.javaParamNames[j]      = rp.mapIdentifier(init.javaParamNames[j]);
                    }

                    init.javaName       = rp.mapIdentifier(corbaName);
                    init.javaCorbaName  = corbaName;
                    // An initializer returns this value type: resultType is the node itself and
                    // javaResultType is its full Java name.
                    init.resultType     = this;
                    init.javaResultType = fullName;
                    init.node           = this;

                    // A parameterless initializer marks the value as having a create method named
                    // after it; if several have no parameters, the last one wins.
                    if (paramSize == 0) {

                        javaHasCreateMethod = true;
                        javaCreateMethod    = init.javaName;
                    }
                }

            } else {

                javaInitMethods = NO_METHODS;
            }

            computeBases();
            computeInterfaces();
        }

        return _defined;
    }
}


/////////////////////////////////////////////////// END-OF-FILE
