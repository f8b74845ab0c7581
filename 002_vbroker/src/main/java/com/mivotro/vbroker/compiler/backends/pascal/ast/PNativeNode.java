/*
 * Sets a native node's back-end name and full name, in finish, to the Pascal mapper's full
 * mapping.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.NativeNode;

public final class PNativeNode extends NativeNode implements PascalMapperDefs {

    public boolean finish(int phase) {
        _beName = _beFullName = ((PascalMapper)_repository._mapper).mapFull(this);
        return true;
    }
}
