/*
 * Acts as the root of the definition tree. It holds the top-level contained nodes, a map from
 * repository id to node, and interned anonymous types: bounded strings and wstrings keyed by
 * bound, fixed types keyed by digits and scale, and arrays and sequences matched by element-type
 * identity plus length or bound. init creates one shared node per primitive kind, so callers
 * compare primitive types by reference. merge splices another repository's tree into this one,
 * then recomputeCachedInfo rebuilds the id map and rebinds every type reference to this
 * repository's instances. Object keys are handed out only after assignObjectKeys has run, and
 * clear resets everything and re-keys the repository and its primitives.
 */
package com.mivotro.vbroker.compiler.ast;

import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.backends.depsolver.DepSolverDefs;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.QName;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RepositoryNode extends Node implements ContainerNode, DepSolverDefs {
    /**
     * Maps each ObjectKey to its node. Entries come from addNode once key assignment is on, and
     * from recomputeCachedInfo for every node in the id table.
     */
    public Hashtable _objectTable = new Hashtable();

    /**
     * Maps repository id to ContainedNode. updateId writes it, and recomputeCachedInfo replaces it
     * with a freshly built table; nodes whose id is null never enter it.
     */
    public Hashtable _repIdTable = new Hashtable();
    /**
     * Holds the top-level contained nodes in order; define, find, both lookups and dump all work
     * over this list.
     */
    public Vector _contents = new Vector();

    /**
     * Interned arrays and sequences, searched linearly by getArray and getSequence; element types
     * match only when they are the same object, not merely equal ones.
     */
    public Vector _arrays = new Vector();
    public Vector _sequences = new Vector();
    /**
     * Interned bounded strings keyed by Integer bound; bound 0 is never stored because it maps to
     * STRING_TYPE, and _wstrings follows the same rule for WSTRING_TYPE.
     */
    public Hashtable _strings = new Hashtable();
    public Hashtable _wstrings = new Hashtable();
    /**
     * Interned fixed types keyed by (digits << 16) + decimals, as computed in getFixed.
     */
    public Hashtable _fixeds = new Hashtable();

    public NodeFactory _factory;
    public ErrorReporter _ER;
    public TypeMapper _mapper;
    public CommonOptions _options;
    /**
     * Stays false until assignObjectKeys runs; while it is false, addNode ignores every node.
     */
    public boolean _assignObjectKeys = false;

    /**
     * Shared primitive singletons, one per kind, created and finished in init; getPrimitive and
     * the rebinding in recomputeCachedInfo return these same objects.
     */
    public PrimitiveNode ANY_TYPE;
    public PrimitiveNode BOOL_TYPE;
    public PrimitiveNode CHAR_TYPE;
    public PrimitiveNode DOUBLE_TYPE;
    public PrimitiveNode FLOAT_TYPE;
    public PrimitiveNode LONGDOUBLE_TYPE;
    public PrimitiveNode LONGLONG_TYPE;
    public PrimitiveNode LONG_TYPE;
    public PrimitiveNode OBJREF_TYPE;
    public PrimitiveNode OCTET_TYPE;
    public PrimitiveNode PRINCIPAL_TYPE;
    public PrimitiveNode SHORT_TYPE;
    public PrimitiveNode STRING_TYPE;
    public PrimitiveNode TYPECODE_TYPE;
    public PrimitiveNode ULONGLONG_TYPE;
    public PrimitiveNode ULONG_TYPE;
    public PrimitiveNode USHORT_TYPE;
    public PrimitiveNode VOID_TYPE;
    public PrimitiveNode WCHAR_TYPE;
    public PrimitiveNode WSTRING_TYPE;
    public PrimitiveNode VALUEBASE_TYPE;

    public RepositoryNode(NodeFactory factory, ErrorReporter ER, TypeMapper mapper, CommonOptions options) {
        super(REPOSITORY);
        init(factory, ER, mapper, options);
    }

    /**
     * Gives the node a fresh ObjectKey and registers it in _objectTable; a null node, or any node
     * passed before key assignment is switched on, is left untouched.
     */
    void addNode(Node node) {
        if (_assignObjectKeys) {
            if (null != node) {
                node._objectKey = new ObjectKey();
                if (_ER._verbose) {
                    System.err.println("Adding node " + node._objectKey);
                }
                _objectTable.put(node._objectKey, node);
            }
        }
    }

    /**
     * Switches key assignment on, then keys the repository itself and all 21 primitive singletons.
     * The flag must be set first, otherwise addNode would skip every one of them.
     */
    public void assignObjectKeys() {
        _assignObjectKeys = true;

        addNode(this);
        addNode(ANY_TYPE);
        addNode(BOOL_TYPE);
        addNode(CHAR_TYPE);
        addNode(DOUBLE_TYPE);
        addNode(FLOAT_TYPE);
        addNode(LONGDOUBLE_TYPE);
        addNode(LONGLONG_TYPE);
        addNode(LONG_TYPE);
        addNode(OBJREF_TYPE);
        addNode(OCTET_TYPE);
        addNode(PRINCIPAL_TYPE);
        addNode(SHORT_TYPE);
        addNode(STRING_TYPE);
        addNode(TYPECODE_TYPE);
        addNode(ULONGLONG_TYPE);
        addNode(ULONG_TYPE);
        addNode(USHORT_TYPE);
        addNode(VOID_TYPE);
        addNode(WCHAR_TYPE);
        addNode(WSTRING_TYPE);
        addNode(VALUEBASE_TYPE);
    }

    /**
     * Empties the contents and every cache but keeps the primitive singletons. Because
     * assignObjectKeys runs after the object table is cleared, key assignment is left on even if
     * it was off before.
     */
    public void clear() {
        _contents.removeAllElements();
        _repIdTable.clear();
        _strings.clear();
        _wstrings.clear();
        _arrays.removeAllElements();
        _sequences.removeAllElements();
        _fixeds.clear();

        _objectTable.clear();
        assignObjectKeys();
    }

    public Vector contents() {
        return _contents;
    }

    /**
     * Delegates to Node.define with this repository as container and _contents as the list to add
     * to; the overload below also passes the override flag.
     */
    public Node define(int kind, String name, String fn, String in, String is) {
        return Node.define(kind, name, this, fn, in, is, _contents);
    }

    public Node define(int kind, String name, String fn, String in, String is, boolean override) {
        return Node.define(kind, name, this, fn, in, is, _contents, override);
    }

    /**
     * Prints the tree of names, indenting each nesting level by two more spaces.
     */
    public void dump() {
        System.out.println("<REPOSITORY>");
        for (int i = 0; i < _contents.size(); ++i)
            dump("  ", (ContainedNode) _contents.elementAt(i));
    }

    private static void dump(String ind, ContainedNode node) {
        System.out.println(ind + node._name);
        if (node.isContainer()) {
            ContainedContainerNode container = (ContainedContainerNode) node;
            for (int i = 0; i < container._contents.size(); ++i)
                dump(ind + "  ", (ContainedNode) container._contents.elementAt(i));
        }
    }

    public Vector find(String name, int type, int mode, boolean qualified) {
        return Node.find(_contents, name, type, mode, qualified);
    }

    /**
     * Finishes every interned array, sequence, string, wstring and fixed type with the same
     * argument, 6, that init uses for the primitives. Arrays and sequences built with save false
     * are not reached here.
     */
    public void finishParameterizedTypes() {
        int size = _arrays.size();
        for (int i = 0; i < size; i++)
            ((ArrayNode) _arrays.elementAt(i)).finish(6);

        size = _sequences.size();
        for (int i = 0; i < size; i++)
            ((SequenceNode) _sequences.elementAt(i)).finish(6);

        for (Enumeration e = _strings.elements(); e.hasMoreElements();)
            ((StringNode) e.nextElement()).finish(6);

        for (Enumeration e = _wstrings.elements(); e.hasMoreElements();)
            ((WStringNode) e.nextElement()).finish(6);

        for (Enumeration e = _fixeds.elements(); e.hasMoreElements();)
            ((FixedNode) e.nextElement()).finish(6);
    }

    /**
     * Reuses an array whose element type is the same object and whose length is equal, restamping
     * it with the current file and line. Two declarations of a length-3 array of LONG_TYPE
     * therefore share one node, which carries the later position; an unmatched request goes to
     * makeArray, which saves the new node.
     */
    public ArrayNode getArray(Type type, int len) {
        int size = _arrays.size();
        for (int i = 0; i < size; i++) {
            ArrayNode array = (ArrayNode) _arrays.elementAt(i);
            if ((array._type == type) && (array._length == len)) {
                array._fileNumber = _ER._currentFileNumber;
                array._lineNumber = _ER._currentLineNumber;
                return array;
            }
        }
        return makeArray(type, len, true);
    }

    /**
     * Digits must lie in 1..31 and decimals in 0..digits, each range being checked with its own
     * error message. The first message receives 32 as its argument.
     */
    public FixedNode getFixed(short digits, short decimals) {
        if ((digits <= 0) || (digits >= 32))
            error("Comp.AST.fixedOutOfRange", new Object[]{new Integer(32)});

        if ((decimals < 0) || (decimals > digits))
            error("Comp.AST.fixedScaleOutOfRange", new Object[]{new Integer(digits), new Integer(decimals)});

        // Packs both values into one int, so digits 10 with decimals 2 gives 10 << 16 = 655360,
        // plus 2 = 655362. Because decimals never exceed digits and digits stay below 32, valid
        // pairs never collide.
        Integer key = new Integer((digits << 16) + decimals);
        FixedNode fixed = (FixedNode) _fixeds.get(key);
        if (fixed == null) {
            fixed = (FixedNode) _factory.create(19);
            fixed._digits = digits;
            fixed._scale = decimals;
            fixed._repository = this;

            _fixeds.put(key, fixed);
        }

        // The position is refreshed on every request, whether the node was just created or taken
        // from the cache.
        fixed._fileNumber = _ER._currentFileNumber;
        fixed._lineNumber = _ER._currentLineNumber;
        return fixed;
    }

    /**
     * Maps a primitive kind to its shared singleton. An unknown kind is reported as invalidType,
     * with the kind's name and number, and null is returned.
     */
    public PrimitiveNode getPrimitive(int kind) {
        switch (kind) {
        case PrimitiveNode.VOID:
            return VOID_TYPE;
        case PrimitiveNode.SHORT:
            return SHORT_TYPE;
        case PrimitiveNode.LONG:
            return LONG_TYPE;
        case PrimitiveNode.USHORT:
            return USHORT_TYPE;
        case PrimitiveNode.ULONG:
            return ULONG_TYPE;
        case PrimitiveNode.FLOAT:
            return FLOAT_TYPE;
        case PrimitiveNode.DOUBLE:
            return DOUBLE_TYPE;
        case PrimitiveNode.BOOLEAN:
            return BOOL_TYPE;
        case PrimitiveNode.CHAR:
            return CHAR_TYPE;
        case PrimitiveNode.OCTET:
            return OCTET_TYPE;
        case PrimitiveNode.ANY:
            return ANY_TYPE;
        case PrimitiveNode.TYPECODE:
            return TYPECODE_TYPE;
        case PrimitiveNode.PRINCIPAL:
            return PRINCIPAL_TYPE;
        case PrimitiveNode.STRING:
            return STRING_TYPE;
        case PrimitiveNode.OBJREF:
            return OBJREF_TYPE;
        case PrimitiveNode.LONGLONG:
            return LONGLONG_TYPE;
        case PrimitiveNode.ULONGLONG:
            return ULONGLONG_TYPE;
        case PrimitiveNode.LONGDOUBLE:
            return LONGDOUBLE_TYPE;
        case PrimitiveNode.WCHAR:
            return WCHAR_TYPE;
        case PrimitiveNode.WSTRING:
            return WSTRING_TYPE;
        case PrimitiveNode.VALUEBASE:
            return VALUEBASE_TYPE;
        default:
            _ER.error("Comp.AST.invalidType", new Object[]{PrimitiveNode.typeName(kind), new Integer(kind)});
        }
        return null;
    }

    /**
     * Works like getArray but compares the bound instead of a length; a miss is created and saved
     * through makeSequence.
     */
    public SequenceNode getSequence(Type type, int bound, boolean error) {
        int size = _sequences.size();
        for (int i = 0; i < size; i++) {
            SequenceNode seq = (SequenceNode) _sequences.elementAt(i);
            if ((seq._type == type) && (seq._bound == bound)) {
                seq._fileNumber = _ER._currentFileNumber;
                seq._lineNumber = _ER._currentLineNumber;
                return seq;
            }
        }
        return makeSequence(type, bound, true);
    }

    /**
     * Bound 0 means an unbounded string and yields the shared STRING_TYPE. Any other bound is
     * interned, so getString(10) called twice returns the same StringNode, restamped with the
     * current position each time.
     */
    public Type getString(int bound) {
        if (bound == 0)
            return STRING_TYPE;
        else {
            Integer key = new Integer(bound);
            StringNode str = (StringNode) _strings.get(key);
            if (str == null) {
                str = (StringNode) _factory.create(14);
                str._bound = bound;
                str._repository = this;

                _strings.put(key, str);
            }

            str._fileNumber = _ER._currentFileNumber;
            str._lineNumber = _ER._currentLineNumber;
            return str;
        }
    }

    /**
     * Mirrors getString for wide strings: bound 0 yields WSTRING_TYPE, and every other bound is
     * interned in _wstrings.
     */
    public Type getWString(int bound) {
        if (bound == 0)
            return WSTRING_TYPE;
        else {
            Integer key = new Integer(bound);
            WStringNode str = (WStringNode) _wstrings.get(key);
            if (str == null) {
                str = (WStringNode) _factory.create(18);
                str._bound = bound;
                str._repository = this;

                _wstrings.put(key, str);
            }

            str._fileNumber = _ER._currentFileNumber;
            str._lineNumber = _ER._currentLineNumber;
            return str;
        }
    }

    /**
     * Stores the collaborators and makes the repository its own _repository. It then fetches each
     * primitive kind from the factory, points the node back at this repository, and finishes it
     * with 6 before any lookup can hand it out.
     */
    private void init(NodeFactory factory, ErrorReporter ER, TypeMapper mapper, CommonOptions options) {
        _factory = factory;
        _ER = ER;
        _mapper = mapper;
        _options = options;
        _repository = this;

        ANY_TYPE = _factory.getPrimitive(PrimitiveNode.ANY);
        ANY_TYPE._repository = this;
        ANY_TYPE.finish(6);

        BOOL_TYPE = _factory.getPrimitive(PrimitiveNode.BOOLEAN);
        BOOL_TYPE._repository = this;
        BOOL_TYPE.finish(6);

        CHAR_TYPE = _factory.getPrimitive(PrimitiveNode.CHAR);
        CHAR_TYPE._repository = this;
        CHAR_TYPE.finish(6);

        DOUBLE_TYPE = _factory.getPrimitive(PrimitiveNode.DOUBLE);
        DOUBLE_TYPE._repository = this;
        DOUBLE_TYPE.finish(6);

        FLOAT_TYPE = _factory.getPrimitive(PrimitiveNode.FLOAT);
        FLOAT_TYPE._repository = this;
        FLOAT_TYPE.finish(6);

        LONGDOUBLE_TYPE = _factory.getPrimitive(PrimitiveNode.LONGDOUBLE);
        LONGDOUBLE_TYPE._repository = this;
        LONGDOUBLE_TYPE.finish(6);

        LONGLONG_TYPE = _factory.getPrimitive(PrimitiveNode.LONGLONG);
        LONGLONG_TYPE._repository = this;
        LONGLONG_TYPE.finish(6);

        LONG_TYPE = _factory.getPrimitive(PrimitiveNode.LONG);
        LONG_TYPE._repository = this;
        LONG_TYPE.finish(6);

        OBJREF_TYPE = _factory.getPrimitive(PrimitiveNode.OBJREF);
        OBJREF_TYPE._repository = this;
        OBJREF_TYPE.finish(6);

        OCTET_TYPE = _factory.getPrimitive(PrimitiveNode.OCTET);
        OCTET_TYPE._repository = this;
        OCTET_TYPE.finish(6);

        PRINCIPAL_TYPE = _factory.getPrimitive(PrimitiveNode.PRINCIPAL);
        PRINCIPAL_TYPE._repository = this;
        PRINCIPAL_TYPE.finish(6);

        SHORT_TYPE = _factory.getPrimitive(PrimitiveNode.SHORT);
        SHORT_TYPE._repository = this;
        SHORT_TYPE.finish(6);

        STRING_TYPE = _factory.getPrimitive(PrimitiveNode.STRING);
        STRING_TYPE._repository = this;
        STRING_TYPE.finish(6);

        TYPECODE_TYPE = _factory.getPrimitive(PrimitiveNode.TYPECODE);
        TYPECODE_TYPE._repository = this;
        TYPECODE_TYPE.finish(6);

        ULONGLONG_TYPE = _factory.getPrimitive(PrimitiveNode.ULONGLONG);
        ULONGLONG_TYPE._repository = this;
        ULONGLONG_TYPE.finish(6);

        ULONG_TYPE = _factory.getPrimitive(PrimitiveNode.ULONG);
        ULONG_TYPE._repository = this;
        ULONG_TYPE.finish(6);

        USHORT_TYPE = _factory.getPrimitive(PrimitiveNode.USHORT);
        USHORT_TYPE._repository = this;
        USHORT_TYPE.finish(6);

        VOID_TYPE = _factory.getPrimitive(PrimitiveNode.VOID);
        VOID_TYPE._repository = this;
        VOID_TYPE.finish(6);

        WCHAR_TYPE = _factory.getPrimitive(PrimitiveNode.WCHAR);
        WCHAR_TYPE._repository = this;
        WCHAR_TYPE.finish(6);

        WSTRING_TYPE = _factory.getPrimitive(PrimitiveNode.WSTRING);
        WSTRING_TYPE._repository = this;
        WSTRING_TYPE.finish(6);

        VALUEBASE_TYPE = _factory.getPrimitive(PrimitiveNode.VALUEBASE);
        VALUEBASE_TYPE._repository = this;
        VALUEBASE_TYPE.finish(6);
    }

    /**
     * Strips one leading "::" by changing the caller's QName in place, so "::A" becomes "A". The
     * first segment is matched case-insensitively against top-level nodes, and a match that
     * differs in case triggers warnCaseViolation. Remaining segments are resolved by the matched
     * container's own lookup. A match that is not a container while segments remain is skipped,
     * and null comes back when nothing matches.
     */
    public ContainedNode lookup(QName name, boolean error) {
        if (name._s.startsWith("::"))
            name._s = name._s.substring(2);

        for (int i = 0; i < _contents.size(); ++i) {
            ContainedNode node = (ContainedNode) _contents.elementAt(i);
            if (node._name.equalsIgnoreCase(name._s)) {
                if (!node._name.equals(name._s))
                    node.warnCaseViolation(name._s);

                if (name._next == null)
                    return node;
                else if (node.isContainer())
                    return ((ContainedContainerNode) node).lookup(name._next, true);
            }
        }

        return null;
    }

    /**
     * Searches only the top level, case-insensitively, and returns the first match; unlike the
     * QName overload it issues no case warning.
     */
    public ContainedNode lookup(String name, boolean error) {
        for (int i = 0; i < _contents.size(); ++i) {
            ContainedNode node = (ContainedNode) _contents.elementAt(i);
            if (node._name.equalsIgnoreCase(name))
                return node;
        }

        return null;
    }

    public ContainedNode lookupId(String rid) {
        return (ContainedNode) _repIdTable.get(rid);
    }

    /**
     * Builds a new array node stamped with the current position. Only when save is true does it go
     * into _arrays, where getArray and finishParameterizedTypes can later find it.
     */
    protected ArrayNode makeArray(Type type, int len, boolean save) {
        ArrayNode array = (ArrayNode) _factory.create(16);
        array._type = type;
        array._length = len;
        array._repository = this;
        array._fileNumber = _ER._currentFileNumber;
        array._lineNumber = _ER._currentLineNumber;

        if (save)
            _arrays.addElement(array);

        return array;
    }

    protected SequenceNode makeSequence(Type t, int b, boolean save) {
        SequenceNode seq = (SequenceNode) _factory.create(15);
        seq._type = t;
        seq._bound = b;
        seq._repository = this;
        seq._fileNumber = _ER._currentFileNumber;
        seq._lineNumber = _ER._currentLineNumber;

        if (save)
            _sequences.addElement(seq);

        return seq;
    }

    /**
     * Splices rep's top-level nodes into this tree, then recomputes so that the merged nodes point
     * at this repository's id table and shared types.
     */
    public void merge(RepositoryNode rep, boolean override) {
        mergeContent(this, _contents, rep._contents, override);
        recomputeCachedInfo();
    }

    // Replaces same-named local nodes by their remote counterparts, then appends remote nodes missing locally.
    private static Vector mergeContent(ContainerNode container, Vector local,
                                       Vector remote, boolean override) {
        // First pass: each local node is replaced in place by the first remote node with exactly
        // the same name, and the remote node is reparented to this container. A module always, and
        // any other container only when override is set, first has its local children merged into
        // the remote node's contents.
        for (int i = 0; i < local.size(); ++i) {
            ContainedNode lnode = (ContainedNode) local.elementAt(i);
            for (int j = 0, rsize = remote.size(); j < rsize; ++j) {
                ContainedNode rnode = (ContainedNode) remote.elementAt(j);
                if (lnode._name.equals(rnode._name)) {
                    if ((lnode._kind == Node.MODULE) ||
                        (lnode.isContainer() && override)) {
                        ContainedContainerNode lcc = (ContainedContainerNode) lnode;
                        ContainedContainerNode rcc = (ContainedContainerNode) rnode;
                        // Passes the remote container, so the merged children are reparented under
                        // the node that survives.
                        rcc._contents = mergeContent(rcc, lcc._contents, rcc._contents, override);
                    }

                    // The remote node wins even when override is false. For a non-module container
                    // with override false, the local node's children are dropped rather than
                    // merged.
                    local.setElementAt(rnode, i);
                    rnode._container = container;
                    break;
                }
            }
        }

        // Second pass: appends remote nodes not already present. Because the check runs against
        // the updated local list, nodes placed there in the first pass are not added twice. For
        // example, local [A, B] with remote [B, C] becomes [A, B', C].
        for (int i = 0, rsize = remote.size(); i < rsize; ++i) {
            boolean found = false;
            for (int j = 0, lsize = local.size(); j < lsize; ++j) {
                if (remote.elementAt(i).equals(local.elementAt(j))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                ContainedNode rnode = (ContainedNode) remote.elementAt(i);
                local.addElement(rnode);
                rnode._container = container;
            }
        }

        return local;
    }

    /**
     * Counts the repository itself, every id-table entry and every interned string, wstring,
     * array, sequence and fixed type; the primitive singletons are not counted.
     */
    public final int numObjects() {
        return 1 + _repIdTable.size() + _strings.size() +
          _wstrings.size() + _arrays.size() + _sequences.size() +
          _fixeds.size();
    }

    /**
     * Builds a fresh id table by walking the tree and rebinds all type references. It then copies
     * each old node's ObjectKey to the new node with the same repository id, so keys survive a
     * merge, and registers every node in the new table under its key.
     */
    public void recomputeCachedInfo() {
        Hashtable oldRepIdTable = _repIdTable;

        _repIdTable = new Hashtable();

        recomputeRepIdTable(this);
        // Must follow recomputeRepIdTable, because named types and exceptions are resolved through
        // the new table.
        recomputeCachedInfo(this);

        for (Enumeration e = oldRepIdTable.elements(); e.hasMoreElements();) {
            ContainedNode rnode = (ContainedNode) e.nextElement();
            Node node = (Node) _repIdTable.get(rnode._repId);
            if (null != node) {
                node._objectKey = rnode._objectKey;
            }
        }

        for (Enumeration e = _repIdTable.elements();
             e.hasMoreElements();) {
            Node node = (Node) e.nextElement();
            _objectTable.put(node._objectKey, node);
        }
    }

    /**
     * Points the node at this repository and rebinds its type references according to its kind.
     * Nested definitions are then handled by recursing into the container's contents.
     */
    private void recomputeCachedInfo(Node nd) {
        nd._repository = this;

        if (nd._kind == Node.ALIAS) {
            AliasNode alias = (AliasNode) nd;
            alias._type = recomputeCachedInfo(alias._type);
        } else if (nd._kind == Node.VALUEBOX) {
            ValueBoxNode valuebox = (ValueBoxNode) nd;
            valuebox._type = recomputeCachedInfo(valuebox._type);
        } else if (nd.isInheritable()) {
            InheritableNode in = (InheritableNode) nd;
            recomputeCachedInfo(in._bases);
            if (in._kind == Node.VALUE) {
                ValueNode vn = (ValueNode) in;
                // Counters that refill _abstractBases and _abstractInterfaces by position;
                // setElementAt does not grow a Vector, so each must already hold at least as many
                // elements as there are abstract bases of that kind.
                int abc = 0;
                int aic = 0;
                for (int idx = 0, s = vn._bases.size(); idx < s; ++idx) {
                    InheritableNode baseNode = (InheritableNode) vn._bases.elementAt(idx);
                    switch (baseNode._kind) {
                        case Node.VALUE:
                            if (baseNode._abstract)
                                vn._abstractBases.setElementAt(baseNode, abc++);
                            else
                                vn._concreteBase = (ValueNode) baseNode;
                            break;
                        case Node.INTERFACE:
                            if (baseNode._abstract)
                                vn._abstractInterfaces.setElementAt(baseNode, aic++);
                            else
                                vn._supportedInterface = (InterfaceNode) baseNode;
                            break;
                        default:
                            break;
                    }
                }
            }
            ((InheritableNode) nd).cache();
        } else if (nd._kind == Node.CONSTANT) {
            ConstantNode con = (ConstantNode) nd;
            con._type = recomputeCachedInfo(con._type);
        } else if (nd._kind == Node.VALUEMEMBER) {
            ValueMemberNode valuemember = (ValueMemberNode) nd;
            valuemember._type = recomputeCachedInfo(valuemember._type);
        } else if (nd.hasFields()) {
            recomputeCachedInfo(((FieldNode) nd)._memberTypes);
            if (nd._kind == Node.UNION) {
                UnionNode un = (UnionNode) nd;
                un._discriminator = recomputeCachedInfo(un._discriminator);
            }
        } else if (nd._kind == Node.OPERATION) {
            OperationNode op = (OperationNode) nd;
            recomputeCachedInfo(op._paramTypes);
            op._result = recomputeCachedInfo(op._result);
            // Each raised exception is swapped for the node registered under its repository id in
            // the new table.
            for (int j = 0, si = op._exceptions.size(); j < si; ++j)
                op._exceptions.setElementAt(
                  (ExceptionNode) _repIdTable.get(
                    ((ExceptionNode) op._exceptions.elementAt(j))._repId), j);
        } else if (nd._kind == Node.ATTRIBUTE) {
            AttributeNode attr = (AttributeNode) nd;
            attr._type = recomputeCachedInfo(attr._type);
        }

        if (nd.isContainer()) {
            Vector contents = ((ContainerNode) nd).contents();
            for (int i = 0, len = contents.size(); i < len; ++i)
                recomputeCachedInfo((Node) contents.elementAt(i));
        }
    }

    /**
     * Maps the primitive's _pkind onto this repository's singleton. An unknown kind is reported as
     * an internal error and null is returned.
     */
    private Type recomputeCachedInfo(PrimitiveNode p) {
        switch (p._pkind) {
        case PrimitiveNode.ANY:
            return ANY_TYPE;
        case PrimitiveNode.BOOLEAN:
            return BOOL_TYPE;
        case PrimitiveNode.CHAR:
            return CHAR_TYPE;
        case PrimitiveNode.DOUBLE:
            return DOUBLE_TYPE;
        case PrimitiveNode.FLOAT:
            return FLOAT_TYPE;
        case PrimitiveNode.LONGDOUBLE:
            return LONGDOUBLE_TYPE;
        case PrimitiveNode.LONGLONG:
            return LONGLONG_TYPE;
        case PrimitiveNode.LONG:
            return LONG_TYPE;
        case PrimitiveNode.OBJREF:
            return OBJREF_TYPE;
        case PrimitiveNode.OCTET:
            return OCTET_TYPE;
        case PrimitiveNode.PRINCIPAL:
            return PRINCIPAL_TYPE;
        case PrimitiveNode.SHORT:
            return SHORT_TYPE;
        case PrimitiveNode.STRING:
            return STRING_TYPE;
        case PrimitiveNode.TYPECODE:
            return TYPECODE_TYPE;
        case PrimitiveNode.ULONGLONG:
            return ULONGLONG_TYPE;
        case PrimitiveNode.ULONG:
            return ULONG_TYPE;
        case PrimitiveNode.USHORT:
            return USHORT_TYPE;
        case PrimitiveNode.VOID:
            return VOID_TYPE;
        case PrimitiveNode.WCHAR:
            return WCHAR_TYPE;
        case PrimitiveNode.WSTRING:
            return WSTRING_TYPE;
        case PrimitiveNode.VALUEBASE:
            return VALUEBASE_TYPE;
        default:
            _ER.internalError("RepositoryNode.recomputeCachedInfo(PrimitiveNode): unexpected primitive type " +
                              p.typeName());
        }

        return null;
    }

    /**
     * Named types are resolved by repository id through the new table, and primitives map to the
     * singletons. Strings, wstrings and fixed types are re-interned through the getters, which
     * also restamp their position. Sequences and arrays rebind their element type first and only
     * then re-intern, so a merged sequence of another repository's LONG with bound 5 matches this
     * repository's existing one.
     */
    private Type recomputeCachedInfo(Type type) {
        switch (type.kind()) {
        case Node.INTERFACE:
        case Node.ALIAS:
        case Node.STRUCT:
        case Node.UNION:
        case Node.ENUM:
        case Node.VALUE:
        case Node.VALUEBOX:
        case Node.NATIVE:
            return (Type) _repIdTable.get(((ContainedNode) type)._repId);

        case Node.PRIMITIVE:
            return recomputeCachedInfo((PrimitiveNode) type);
        case Node.STRING:
            return this.getString(((StringNode) type)._bound);
        case Node.SEQUENCE: {
            SequenceNode seq = (SequenceNode) type;
            seq._type = recomputeCachedInfo(seq._type);
            return getSequence(seq._type, seq._bound, false);
        }
        case Node.ARRAY: {
            ArrayNode array = (ArrayNode) type;
            array._type = recomputeCachedInfo(array._type);
            return getArray(array._type, array._length);
        }
        case Node.WSTRING:
            return this.getWString(((WStringNode) type)._bound);
        case Node.FIXED:
            return getFixed(((FixedNode) type)._digits, ((FixedNode) type)._scale);
        default:
            _repository._ER.internalError("RepositoryNode.recomputeCachedInfo(Type): unexpected type " +
                                          ((Node) type).typeName());
        }

        return null;
    }

    /**
     * Replaces each element in place with its rebound type.
     */
    private void recomputeCachedInfo(Vector types) {
        for (int i = 0, size = types.size(); i < size; ++i)
            types.setElementAt(recomputeCachedInfo((Type) types.elementAt(i)), i);
    }

    /**
     * Depth-first walk that registers every contained node's id; when two nodes share an id, the
     * later one in the walk ends up in the table.
     */
    private void recomputeRepIdTable(ContainerNode cn) {
        Vector contents = cn.contents();
        for (int i = 0, size = contents.size(); i < size; ++i) {
            ContainedNode nd = (ContainedNode) contents.elementAt(i);
            updateId(nd);
            if (nd.isContainer()) {
                recomputeRepIdTable((ContainerNode) nd);
            }
        }
    }

    /**
     * Allowed only when the id is unused or already mapped to this same node. The old key is
     * removed, then the node is registered under its current _repId, which can differ from id.
     * Otherwise repIdAlreadyExists is reported and the table is left unchanged.
     */
    public void replaceId(String id, ContainedNode node) {
        Object entry = _repIdTable.get(id);
        if (entry == null || entry == node) {
            _repIdTable.remove(id);
            updateId(node);
        } else {
            this.error("Comp.AST.repIdAlreadyExists");
        }
    }

    /**
     * Nodes without an id are skipped, and a repeated id replaces the earlier mapping.
     */
    public void updateId(ContainedNode node) {
        if (node._repId != null) {
            _repIdTable.put(node._repId, node);
        }
    }

    public void updateOptionsDependencies() {
        _mapper.updateOptionsDependencies();
    }
}
