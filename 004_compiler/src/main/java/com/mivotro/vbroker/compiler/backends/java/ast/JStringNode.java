/*
 * Turns a string constant into Java literal text by casting the value to String and passing it to
 * PrimitiveNode.asString with true.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.StringNode;

public final class JStringNode extends StringNode {

    public String toLiteral(Object value) {

        return PrimitiveNode.asString((String)value,true);
    }

}
