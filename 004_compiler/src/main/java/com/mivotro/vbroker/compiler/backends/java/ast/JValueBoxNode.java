/*
 * Sets the Java-side names for a boxed value type when it is finished: package, Helper and Holder
 * names, and the boxed type's Java name. needsMain returns true only for a primitive boxed type
 * whose kind falls outside a listed set.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.ValueBoxNode;

public final class JValueBoxNode extends ValueBoxNode {

    public transient String javaScope;
    public transient String javaHelperName;
    public transient String javaFullHelperName;
    public transient String javaHolderName;
    public transient String javaFullHolderName;
    public transient String javaTypeName;
    public transient String javaFullTypeName;

    public boolean finish(int stage) {

        super.finish(stage);

        javaScope           = ((JavaMapper)_repository._mapper).mapPackage(this);
        javaHelperName      = _beName + "Helper";
        javaFullHelperName  = _repository._mapper.fullName(this,javaHelperName);
        javaHolderName      = _beName + "Holder";
        javaFullHolderName  = _repository._mapper.fullName(this,javaHolderName);
        // The boxed type is mapped twice: relative to the enclosing container for javaTypeName and
        // relative to the repository for javaFullTypeName.
        javaTypeName        = _repository._mapper.map(_type,_container);
        javaFullTypeName    = _repository._mapper.map(_type,_repository);

        return true;
    }

    /**
     * Returns false for every non-primitive boxed type and for the primitive kinds OBJREF,
     * TYPECODE, PRINCIPAL, ANY, STRING and WSTRING; every other primitive kind gives true.
     */
    public boolean needsMain() {

        if (_type.kind() == Node.PRIMITIVE) {

            switch (((PrimitiveNode)_type)._pkind) {

                case PrimitiveNode.OBJREF:
                case PrimitiveNode.TYPECODE:
                case PrimitiveNode.PRINCIPAL:
                case PrimitiveNode.ANY:
                case PrimitiveNode.STRING:
                case PrimitiveNode.WSTRING:
                   return false;
                default:
                   return true;
            }
        }

        return false;
    }
}


/////////////////////////////////////////////////// END-OF-FILE
