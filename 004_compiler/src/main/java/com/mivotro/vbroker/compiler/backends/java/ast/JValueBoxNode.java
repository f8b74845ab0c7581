package com.mivotro.vbroker.compiler.backends.java.ast;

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

    /**
     * The two type names differ only in the scope passed to map: the enclosing container or the
     * whole repository.
     */
    public boolean finish(int l) {

        super.finish(l);

        javaScope           = ((JavaMapper)_repository._mapper).mapPackage(this);
        javaHelperName      = _beName + "Helper";
        javaFullHelperName  = _repository._mapper.fullName(this,javaHelperName);
        javaHolderName      = _beName + "Holder";
        javaFullHolderName  = _repository._mapper.fullName(this,javaHolderName);
        javaTypeName        = _repository._mapper.map(_type,_container);
        javaFullTypeName    = _repository._mapper.map(_type,_repository);

        return true;
    }

    /**
     * Returns true only for a primitive boxed type whose _pkind is not in the list below. Any
     * non-primitive type gives false.
     */
    public boolean needsMain() {

        if (_type.kind() == 13) {

            switch (((PrimitiveNode)_type)._pkind) {

                case 15:
                case 12:
                case 13:
                case 11:
                case 14:
                case 20:
                   return false;
                default:
                   return true;
            }
        }

        return false;
    }
}


/////////////////////////////////////////////////// END-OF-FILE
