/*
 * Turns a wide-string constant into Java literal text by casting the value to String and passing
 * it to PrimitiveNode.asWideString with true.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.WStringNode;

public final class JWStringNode extends WStringNode {

    public String toLiteral(Object value) {

        return PrimitiveNode.asWideString((String)value,true);
    }
}


/////////////////////////////////////////////////// END-OF-FILE
