/*
 * On finish, records a value type state member's Java type name, mapped in STATE mode, and its
 * visibility: public when the member is flagged public, protected otherwise.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.ValueMemberNode;

public final class JValueMemberNode extends ValueMemberNode implements JavaMapperDefs {

    public transient String javaTypeName;
    public transient String javaVisibility;

    public boolean finish(int stage) {

        super.finish(stage);

        javaTypeName            = _repository._mapper.map(_type,JavaMapperDefs.STATE,_repository);
        javaVisibility          = (_public) ? "public" : "protected";

        return true;
    }
}


/////////////////////////////////////////////////// END-OF-FILE
