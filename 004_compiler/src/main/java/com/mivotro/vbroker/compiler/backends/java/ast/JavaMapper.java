/*
 * Turns IDL syntax-tree nodes into Java type names, identifiers and package names for the Java
 * back end, building on TypeMapper. Each map overload takes a node, a context from JavaMapperDefs
 * and the container the name is used in. OUT and INOUT give a holder class; other contexts give
 * the plain Java type. Aliases, arrays, sequences and some value boxes pass their inner type back
 * through the inherited map. mapIdentifier escapes Java keywords and names ending in reserved
 * generated suffixes, while mapPackage and fullName build dotted package paths from the container
 * chain, the package map and the root package. The shared scratch state _buf and _v is reset by
 * each method before use.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.ArrayNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.FixedNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.SequenceNode;
import com.mivotro.vbroker.compiler.ast.StringNode;
import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.TypeMapper;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.ast.ValueBoxNode;
import com.mivotro.vbroker.compiler.ast.ValueNode;
import com.mivotro.vbroker.compiler.ast.WStringNode;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;

/**
 * Implementing JavaMapperDefs lets the switches below use the context constants OUT, INOUT and the
 * rest unqualified.
 */
public final class JavaMapper
    extends TypeMapper
    implements JavaMapperDefs {

    /**
     * The compiler configuration.
     */
    public JavaBeOptions _options;

    /**
     * Aliases are resolved through trueType() before the kind is tested. Kinds 10, 11, 15 and 20
     * return true, and so do the any and ValueBase primitives, which map() turns into Any and
     * Serializable.
     */
    public static boolean canRecurse(Type type) {
        // Resolving first means a typedef of a struct, or a typedef of such a typedef, answers the
        // same as the struct itself.
        type = type.trueType();
        switch (type.kind()) {
        case Node.STRUCT:
        case Node.UNION:
        case Node.SEQUENCE:
        case Node.VALUE:
            return true;
        case Node.PRIMITIVE:
            // Only these two primitive kinds count; every other primitive, strings and object
            // references included, answers false.
            return ((PrimitiveNode) type)._pkind == PrimitiveNode.ANY
                || ((PrimitiveNode) type)._pkind == PrimitiveNode.VALUEBASE;
        default:
            return false;
        }
    }

    public JavaMapper(CommonOptions options) {
        // super(options) must run first, since the cast on the next line reads the options that
        // the superclass constructor stored.
        super(options);
        // A CommonOptions that is not a JavaBeOptions makes this cast throw ClassCastException.
        _options = (JavaBeOptions) super._options;

        // Native IDL types, keyed by fully scoped name, map directly to a Java class; a key ending
        // in $HOLDER names the holder class and matches the suffix context2string returns for OUT
        // and INOUT.
        _nativeMap.put("::PortableServer::ServantLocator::Cookie",
                       "java.lang.Object");
        _nativeMap.put("::PortableServer::ServantLocator::Cookie$HOLDER",
                       "org.omg.PortableServer.ServantLocatorPackage.CookieHolder");
        _nativeMap.put("::PortableServer::Servant",
                       "org.omg.PortableServer.Servant");
        _nativeMap.put("::CORBA::ValueFactory",
                       "org.omg.CORBA.portable.ValueHelper");
        _nativeMap.put("::interceptor::OutputStream",
                       "com.mivotro.vbroker.CORBA.portable.OutputStream");
        _nativeMap.put("::interceptor::InputStream",
                       "com.mivotro.vbroker.CORBA.portable.InputStream");
        _nativeMap.put("::interceptor::Closure",
                       "com.mivotro.vbroker.interceptor.Closure");

        _nativeMap.put("::ProtocolEngine::ThreadLocal",
                       "com.mivotro.vbroker.orb.ThreadLocal");
        _nativeMap.put("::ProtocolEngine::Socket", "java.net.Socket");
        _nativeMap.put("::ProtocolEngine::ServerSocket",
                       "java.net.ServerSocket");
        // The value is an array type, not a class name, and is emitted as it stands.
        _nativeMap.put("::ProtocolEngine::bytes", "byte[]");
        _nativeMap.put("::CORBA::AbstractBase", "java.lang.Object");

        // add any keywords to the mapper's keyword map from the
        // compiler options
        _keywordAvoider.avoid(_options.keywordMap);
    }

    //-------------------------------------------------------------------------
    // utility functions
    //-------------------------------------------------------------------------

    public String avoidKeywords(String id) {
        // mapIdentifier and countSuffixes treat a result that is not the very same String object
        // as a renamed keyword, so an unchanged name must come back as the identical reference.
        return _keywordAvoider.convertSimpleName(id);
    }

    /**
     * A JavaMapper-specific version of fullName() that reroutes the name
     * if necessary.
     */
    public String fullName(ContainedNode n, String suffix) {
        // For a node whose container is the repository, a package map entry replaces the whole result,
        // suffix included. With no root package the suffix is returned bare; with root "com.x" and
        // suffix "Foo" the result is "com.x.Foo".
        if (n._container.kind() == Node.REPOSITORY) {
            // With no root package, the suffix is returned without any package prefix.
            if (_options._rootPackage == null) {
                return suffix;
            } else {
                String pack = (String) _options._packageMap.get(n._fullName);
                // An entry for the node itself wins outright and the suffix is dropped, so a
                // mapped node yields exactly the mapped string.
                return pack == null ? _options._rootPackage + '.' + suffix
                        : pack;
            }
        } else {
            // Nested nodes take the container's full back-end name; a module "com.x.M" with suffix
            // "Foo" gives "com.x.M.Foo", and an interface "com.x.A" gives "com.x.APackage.Foo".
            _buf.reset();
            _buf.append(packageName(n._container, true));
            _buf.append('.');
            _buf.append(suffix);
            return _buf.toString();
        }
    }

    /**
     * Initializes the keyword map.
     */
    protected void initializeKeywordAvoider() {
        // add commonly-in-use java keywords
        _keywordAvoider.avoid("abstract");
        // Each call adds one reserved word. The list includes the literals true, false and null
        // and the unused words const and goto, none of which Java allows as identifiers.
        _keywordAvoider.avoid("boolean");
        _keywordAvoider.avoid("break");
        _keywordAvoider.avoid("byte");
        _keywordAvoider.avoid("case");
        _keywordAvoider.avoid("catch");
        _keywordAvoider.avoid("char");
        _keywordAvoider.avoid("class");
        _keywordAvoider.avoid("const");
        _keywordAvoider.avoid("continue");
        _keywordAvoider.avoid("default");
        _keywordAvoider.avoid("do");
        _keywordAvoider.avoid("double");
        _keywordAvoider.avoid("else");
        _keywordAvoider.avoid("extends");
        _keywordAvoider.avoid("false");
        _keywordAvoider.avoid("final");
        _keywordAvoider.avoid("finally");
        _keywordAvoider.avoid("float");
        _keywordAvoider.avoid("for");
        _keywordAvoider.avoid("goto");
        _keywordAvoider.avoid("if");
        _keywordAvoider.avoid("implements");
        _keywordAvoider.avoid("import");
        _keywordAvoider.avoid("instanceof");
        _keywordAvoider.avoid("int");
        _keywordAvoider.avoid("interface");
        _keywordAvoider.avoid("long");
        _keywordAvoider.avoid("native");
        _keywordAvoider.avoid("new");
        _keywordAvoider.avoid("null");
        _keywordAvoider.avoid("package");
        _keywordAvoider.avoid("private");
        _keywordAvoider.avoid("protected");
        _keywordAvoider.avoid("public");
        _keywordAvoider.avoid("return");
        _keywordAvoider.avoid("short");
        _keywordAvoider.avoid("static");
        _keywordAvoider.avoid("super");
        _keywordAvoider.avoid("switch");
        _keywordAvoider.avoid("synchronized");
        _keywordAvoider.avoid("this");
        _keywordAvoider.avoid("throw");
        _keywordAvoider.avoid("throws");
        _keywordAvoider.avoid("transient");
        _keywordAvoider.avoid("true");
        _keywordAvoider.avoid("try");
        _keywordAvoider.avoid("void");
        _keywordAvoider.avoid("volatile");
        _keywordAvoider.avoid("while");
    } // initializeKeywordAvoider

    //-------------------------------------------------------------------------
    // identifier mapping
    //-------------------------------------------------------------------------

    public String checkForEJBTranslation(AliasNode n) {
        // The comparison is by identity against the repository's shared any type, so only aliases
        // resolving directly to that node qualify.
        if (n._type == n._repository.ANY_TYPE) {
            if (n._beFullName.equals("java.lang.Object")) {
                return "java.lang.Object";
            } else if (n._beFullName.equals("java.io.Serializable")) {
                return "java.io.Serializable";
            } else if (n._beFullName.equals("java.io.Externalizable")) {
                return "java.io.Externalizable";
            }
        } else if (n._type == n._repository.OBJREF_TYPE) {
            if (n._beFullName.equals("java.rmi.Remote")) {
                return "java.rmi.Remote";
            }
        }
        // null means no translation applies, and map(AliasNode) then continues to the aliased
        // type.
        return null;
    }

    /**
     * Both holder contexts give the same suffix; every other context, RESULT and MUTATOR included,
     * gives an empty one.
     */
    protected final String context2string(int context) {
        switch (context) {
        case OUT:
            return "$HOLDER";
        case INOUT:
            return "$HOLDER";
        default:
            return "";
        }
    }

    public String map(AliasNode n, int context, ContainerNode parent) {
        // An alias with its own holder maps to "<relative name>Holder" only in OUT and INOUT;
        // other contexts fall through to the checks below.
        if (((JAliasNode) n).needsHolder()) {
            String mapping = relativeName(n, parent);
            switch (context) {
            case OUT:
            case INOUT:
                return mapping + "Holder";
            }
        }
        String trans;
        // The EJB check runs before type resolution because it tests the alias's own back-end
        // name, which trueType() would lose.
        if ((trans = checkForEJBTranslation(n)) != null) {
            return trans;
        }
        // The whole alias chain is resolved, so a typedef of long maps to int in IN and, when it
        // has no holder of its own, to IntHolder in OUT.
        return super.map(n._type.trueType(), context, parent);
    }

    public String map(ArrayNode n, int context, ContainerNode parent) {
        // The element type is mapped in the same context and "[]" is appended; an array of long in
        // IN gives "int[]". The array bounds do not appear in the result.
        return super.map(n._type, context, parent) + "[]";
    }

    public String map(EnumNode n, int context, ContainerNode parent) {
        // Named user types map to their name relative to parent, with "Holder" appended for OUT
        // and INOUT; a struct S seen from its own module gives "S" or "SHolder".
        String mapping = relativeName(n, parent);
        switch (context) {
        case OUT:
        case INOUT:
            return mapping + "Holder";
        default:
            return mapping;
        }
    }

    public String map(ExceptionNode n, int context, ContainerNode parent) {
        // Exceptions follow the same relative-name rule as structs.
        String mapping = relativeName(n, parent);
        switch (context) {
        case OUT:
        case INOUT:
            return mapping + "Holder";
        default:
            return mapping;
        }
    }

    public String map(FixedNode n, int context, ContainerNode parent) {
        // Digits and scale of the fixed type are ignored; every fixed maps to BigDecimal, or to
        // FixedHolder for out parameters.
        switch (context) {
        case OUT:
        case INOUT:
            return "org.omg.CORBA.FixedHolder";
        default:
            return "java.math.BigDecimal";
        }
    }

    public String map(InterfaceNode n, int context, ContainerNode parent) {
        // Interfaces use their relative name, so the holder is the generated "<name>Holder" class,
        // not ObjectHolder.
        String mapping = relativeName(n, parent);

        switch (context) {
        case OUT:
        case INOUT:
            return mapping + "Holder";
        default:
            return mapping;
        }
    }

    // map Float to "float", but Fixed always to BigDecimals
    public String map(PrimitiveNode n, int context, ContainerNode parent) {
        // Unsigned kinds share the signed Java type of the same width, so a ulong of 4294967295 is
        // held in an int as -1; long double is narrowed to double.
        switch (context) {
        case OUT:
        case INOUT:
            switch (n._pkind) {
            case PrimitiveNode.ANY:
                // Only the holder branch maps any; the value branch maps it further down.
                return "org.omg.CORBA.AnyHolder";
            case PrimitiveNode.BOOLEAN:
                return "org.omg.CORBA.BooleanHolder";
            case PrimitiveNode.CHAR:
            case PrimitiveNode.WCHAR:
                return "org.omg.CORBA.CharHolder";
            case PrimitiveNode.DOUBLE:
            case PrimitiveNode.LONGDOUBLE:
                return "org.omg.CORBA.DoubleHolder";
            case PrimitiveNode.FLOAT:
                return "org.omg.CORBA.FloatHolder";
            case PrimitiveNode.LONG:
            case PrimitiveNode.ULONG:
                return "org.omg.CORBA.IntHolder";
            case PrimitiveNode.LONGLONG:
            case PrimitiveNode.ULONGLONG:
                return "org.omg.CORBA.LongHolder";
            case PrimitiveNode.OCTET:
                return "org.omg.CORBA.ByteHolder";
            case PrimitiveNode.OBJREF:
                return "org.omg.CORBA.ObjectHolder";
            case PrimitiveNode.PRINCIPAL:
                return "org.omg.CORBA.PrincipalHolder";
            case PrimitiveNode.SHORT:
            case PrimitiveNode.USHORT:
                return "org.omg.CORBA.ShortHolder";
            case PrimitiveNode.TYPECODE:
                return "org.omg.CORBA.TypeCodeHolder";
            case PrimitiveNode.STRING:
            case PrimitiveNode.WSTRING:
                return "org.omg.CORBA.StringHolder";
            case PrimitiveNode.VALUEBASE:
                return "org.omg.CORBA.ValueBaseHolder";
            default:
            }
            // A kind with no holder, void among them, leaves the switch and reaches the internal
            // error below.
            break;
        // void has a plain mapping here but no holder, so void in OUT or INOUT reaches the
        // internal error.
        default: // DEFAULT, IN, RESULT
            switch (n._pkind) {
            case PrimitiveNode.BOOLEAN:
                return "boolean";
            case PrimitiveNode.CHAR:
            case PrimitiveNode.WCHAR:
                return "char";
            case PrimitiveNode.DOUBLE:
            case PrimitiveNode.LONGDOUBLE:
                return "double";
            case PrimitiveNode.LONG:
            case PrimitiveNode.ULONG:
                return "int";
            case PrimitiveNode.LONGLONG:
            case PrimitiveNode.ULONGLONG:
                return "long";
            case PrimitiveNode.FLOAT:
                return "float";
            case PrimitiveNode.OCTET:
                return "byte";
            case PrimitiveNode.OBJREF:
                return "org.omg.CORBA.Object";
            case PrimitiveNode.PRINCIPAL:
                return "org.omg.CORBA.Principal";
            case PrimitiveNode.TYPECODE:
                return "org.omg.CORBA.TypeCode";
            case PrimitiveNode.ANY:
                return "org.omg.CORBA.Any";
            case PrimitiveNode.SHORT:
            case PrimitiveNode.USHORT:
                return "short";
            case PrimitiveNode.VOID:
                return "void";
            case PrimitiveNode.STRING:
            case PrimitiveNode.WSTRING:
                return "java.lang.String";
            case PrimitiveNode.VALUEBASE:
                return "java.io.Serializable";
            default:
            }
            break;
        }

        // Reached only when the kind has no entry in the branch taken, for example void in OUT.
        n.ER().internalError(
                "invalid primitive type " + n.typeName()
                + " in JavaMapper.map(PrimitiveType, int)");

        // If internalError returns, callers receive null and must not use it as a type name.
        return null;
    }

    public String map(SequenceNode n, int context, ContainerNode parent) {
        // Bounded and unbounded sequences map alike, since the bound does not appear in the Java
        // type.
        return super.map(n._type, context, parent) + "[]";
    }

    public String map(StringNode n, int context, ContainerNode parent) {
        // Any bound on the string is dropped; the Java type is the same for every length.
        switch (context) {
        case OUT:
        case INOUT:
            return "org.omg.CORBA.StringHolder";
        default:
            return "java.lang.String";
        }
    }

    public String map(StructNode n, int context, ContainerNode parent) {
        // Structs use the relative name, and holder contexts use its generated Holder class.
        String mapping = relativeName(n, parent);
        switch (context) {
        case OUT:
        case INOUT:
            return mapping + "Holder";
        default:
            return mapping;
        }
    }

    public String map(UnionNode n, int context, ContainerNode parent) {
        // Unions follow the same relative-name and Holder rule as structs.
        String mapping = relativeName(n, parent);
        switch (context) {
        case OUT:
        case INOUT:
            return mapping + "Holder";
        default:
            return mapping;
        }
    }

    public String map(ValueBoxNode n, int context, ContainerNode parent) {
        // Holder contexts always use the box's own Holder class, whether or not the box has a main
        // class.
        String mapping = relativeName(n, parent);
        switch (context) {
        case OUT:
        case INOUT:
            return mapping + "Holder";
        default:
            // When needsMain() is false, the boxed content type is mapped in the same context
            // instead, so the box's own name never appears outside holders.
            if (((JValueBoxNode) n).needsMain()) {
                return mapping;
            } else {
                return super.map(n._type, context, parent);
            }
        }
    }

    public String map(ValueNode n, int context, ContainerNode parent) {
        // Value types use their relative name, with Holder for out and inout parameters.
        String mapping = relativeName(n, parent);
        switch (context) {
        case OUT:
        case INOUT:
            return mapping + "Holder";
        default:
            return mapping;
        }
    }

    public String map(WStringNode n, int context, ContainerNode parent) {
        // Wide strings map to the same Java types as narrow strings.
        switch (context) {
        case OUT:
        case INOUT:
            return "org.omg.CORBA.StringHolder";
        default:
            return "java.lang.String";
        }
    }

    public String mapIdentifier(ContainedNode n) {
        // first, check if in package map
        String pack = (String) _options._packageMap.get(n._fullName);
        if (pack != null) {
            // A module takes the whole mapped package; any other node takes the last dotted
            // segment, so "com.x.Foo" gives "Foo", and a value with no dot is kept whole because
            // lastIndexOf returns -1.
            if (n.kind() == Node.MODULE) {
                return pack;
            }
            int k = pack.lastIndexOf(".");
            return pack.substring(k + 1);
        }

        // if we made it here, pack == null

        // check for keywords in map
        String temp = _keywordAvoider.convertSimpleName(n._name);
        // Reference comparison: a different object means the keyword avoider renamed the
        // identifier, and that name is returned without suffix escaping.
        if (temp != n._name) {
            return temp;
        }

        // These kinds keep their IDL name unescaped, since no generated class name is formed from
        // them.
        switch (n._kind) {
        case Node.ATTRIBUTE:
        case Node.OPERATION:
        case Node.VALUEMEMBER:
        case Node.ENUMNAME:
            return n._name;
        default:
        }

        // check for special suffixes and add underscores as necessary
        int suffixCount = countSuffixes(n._name);

        if (suffixCount == 0) {
            return n._name;
        } else {
            _buf.reset();
            // Traced example: "FooHelperHolder" counts Holder, then Helper on "FooHelper", then 0
            // on "Foo", and becomes "__FooHelperHolder".
            while (suffixCount > 0) {
                _buf.append("_");
                suffixCount--;
            }
            _buf.append(n._name);
            return _buf.toString();
        }
    } // mapIdentifier

    /**
     * Counts recursively the number of reserved suffixes.
     */

    private int countSuffixes(String name) {
        int len = name.length();

        // Names shorter than two characters have no suffix; the check also keeps charAt(len - 2)
        // below in range.
        if (len < 2) {
            return 0;
        } else {
            // The last two characters choose which suffixes are worth testing before any
            // lastIndexOf search.
            switch (name.charAt(len - 1)) {
            case 'e':
                switch (name.charAt(len - 2)) {
                case 'g':
                    // The strict greater-than means a name that is only the suffix, such as
                    // "Package", counts 0. The lastIndexOf test is a check that the name ends with
                    // the suffix.
                    if (len > "Package".length()
                        && name.lastIndexOf("Package") == len
                           - "Package".length()) {
                        // The suffix is stripped and the rest counted again, so stacked suffixes
                        // each add one.
                        return 1 + countSuffixes(name.substring(0,
                                                                len
                                                                - "Package".length()));
                    } else {
                        return 0;
                    }

                case 'i':
                    if (len > "POATie".length()
                        && name.lastIndexOf("POATie") == len
                           - "POATie".length()) {
                        return 1 + countSuffixes(name.substring(0,
                                                                len
                                                                - "POATie".length()));
                    } else {
                        return 0;
                    }

                default:
                    return 0;
                }

            case 'r':
                switch (name.charAt(len - 2)) {
                case 'e':
                    // Helper is tried before Holder; both end in "er", and only one can match a
                    // given ending.
                    if (len > "Helper".length()
                        && name.lastIndexOf("Helper") == len
                           - "Helper".length()) {
                        return 1 + countSuffixes(name.substring(0,
                                                                len
                                                                - "Helper".length()));
                    } else if (len > "Holder".length()
                               && name.lastIndexOf("Holder") == len
                                  - "Holder".length()) {
                        return 1 + countSuffixes(name.substring(0,
                                                                len
                                                                - "Holder".length()));
                    } else {
                        return 0;
                    }

                default:
                    return 0;
                }

            case 's':
                switch (name.charAt(len - 2)) {
                case 'n':
                    if (len > "Operations".length()
                        && name.lastIndexOf("Operations") == len
                           - "Operations".length()) {
                        return 1 + countSuffixes(name.substring(0,
                                                                len
                                                                - "Operations".length()));
                    } else {
                        return 0;
                    }

                default:
                    return 0;
                }

            case 'y':
                switch (name.charAt(len - 2)) {
                case 'r':
                    if (len > "DefaultFactory".length()
                        && name.lastIndexOf("DefaultFactory") == len
                           - "DefaultFactory".length()) {
                        // DefaultFactory is tested before ValueFactory, and either one is stripped
                        // as a single suffix.
                        return 1 + countSuffixes(name.substring(0,
                                                                len
                                                                - "DefaultFactory"
                                                                  .length()));
                    } else if (len > "ValueFactory".length()
                               && name.lastIndexOf("ValueFactory") == len
                                  - "ValueFactory".length()) {
                        return 1 + countSuffixes(name.substring(0,
                                                                len
                                                                - "ValueFactory"
                                                                  .length()));
                    } else {
                        return 0;
                    }

                default:
                    return 0;
                }

            case 'A':
                switch (name.charAt(len - 2)) {
                case 'O':
                    if (len > "POA".length()
                        && name.lastIndexOf("POA") == len - "POA".length()) {
                        return 1 + countSuffixes(name.substring(0,
                                                                len
                                                                - "POA"
                                                                  .length()));
                    } else {
                        return 0;
                    }

                default:
                    return 0;
                }

            default:
                // When the remaining name ends in none of the suffix letters, it counts 1 if it is
                // a keyword; "intHelper" strips to "int" and becomes "__intHelper". "classHelper"
                // gets only one underscore, because "class" ends in 's' and takes the branch
                // above.
                if (name == _keywordAvoider.convertSimpleName(name)) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
    } // countSuffixes

    /**
     * Returns the Java package for the given node, honouring the package
     * map and the root package.
     */
    protected String mapPackage(ContainedNode n) {
        // Set once a package-map entry supplies the outer part of the path; the root package is
        // then left out.
        boolean prefixFound = false;

        // _v collects path parts from innermost to outermost and is joined in reverse below.
        _v.setSize(0);
        // map to package?
        String packagemap = (String) _options._packageMap.get(n._fullName);
        if (packagemap == null) {
            // descend up to the first node with precedence
            ContainerNode current = n._container; // skip container name
            // The walk starts at the node's container, so the node's own name is never part of its
            // package.
            while (current.kind() != Node.REPOSITORY) {
                ContainedNode currentAsContained = (ContainedNode) current;
                packagemap = null;
                // Only an ancestor whose own container is the repository is looked up in the package
                // map.
                if (currentAsContained._container.kind() == Node.REPOSITORY) {
                    packagemap = (String) _options._packageMap
                            .get(currentAsContained._fullName);
                }
                if (packagemap != null) {
                    // A mapped entry that is a module is used as is; other kinds get "Package" added. The
                    // walk stops here, and the root package is then skipped.
                    _v.addElement(currentAsContained.kind() == Node.MODULE ? packagemap
                            : packagemap + "Package");
                    prefixFound = true;
                    break;
                } else {
                    // Unmapped ancestors add their short back-end name, with "Package" appended
                    // unless they are modules.
                    _v.addElement(packageName(current, false));
                }
                current = currentAsContained._container;
            }
        } else {
            int k = packagemap.lastIndexOf(".");
            // A mapped node keeps everything before its last dot, so "com.x.Foo" gives "com.x"; a
            // value with no dot, or a dot only at index 0, gives "".
            _v.addElement(k > 0 ? packagemap.substring(0, k) : "");
            prefixFound = true;
        }

        // if no module name corresponding to the root did not have precedence,
        // add the root package
        if (!prefixFound && _options._rootPackage != null) {
            _v.addElement(_options._rootPackage);
        }

        // compose fully-qualified package name
        _buf.reset();

        // Parts are joined outermost first, with a dot between each pair and none at the end.
        for (int i = _v.size() - 1; i >= 0; i--) {
            _buf.append((String) _v.elementAt(i));
            if (i > 0) {
                _buf.append('.');
            }
        }

        return _buf.toString();
    } // mapPackage

    /**
     * Returns the simple Java package name for the given container.
     */
    protected String packageName(ContainerNode container, boolean withFullName) {
        int kind = container.kind();
        // The repository yields the root package, or "" when there is none.
        if (kind == Node.REPOSITORY) {
            // The repository stands for the root package, or "" when none is set.
            return _options._rootPackage == null ? "" : _options._rootPackage;
        } else {
            ContainedNode cn = (ContainedNode) container;
            // withFullName chooses the dotted back-end full name, as fullName needs; otherwise the
            // short back-end name is used, as mapPackage needs when adding one part at a time.
            String name = withFullName ? cn._beFullName : cn._beName;
            // A module keeps its name; every other kind gets "Package" added.
            return kind == Node.MODULE ? name : name + "Package";
        }
    }

    /**
     * Returns the name of the given node relative to the given container.
     */
    public String relativeName(ContainedNode n, ContainerNode parent) {
        // Delegates with "." as the separator, matching the dotted Java names built above.
        return super.relativeName(n, parent, ".", false);
    }

    public static final String relativize(String name, ContainerNode parent) {
        // At repository level there is nothing to strip, so the name is returned unchanged;
        // otherwise it is made relative to the parent's back-end full name.
        return (parent.kind() == Node.REPOSITORY) ? name : relativize(name,
                                                         ((ContainedNode) parent)._beFullName);
    }

    public static final String relativize(String name, String parent) {
        // Static counterpart of relativeName, usable when only the dotted parent name is at hand.
        return TypeMapper.relativize(name, parent, ".", false);
    }

    /**
     * This should be called by anyone who modifies the JavaBeOptions.
     * It ensures that the JavaMapper's keyword map matches the keywords
     * in the JavaBeOptions.
     */
    public void updateOptionsDependencies() {
        // Identifiers mapped before this call are not revisited; only later calls to mapIdentifier
        // and countSuffixes see the added keywords.
        _keywordAvoider.avoid(_options.keywordMap);
    }
} // class JavaMapper
