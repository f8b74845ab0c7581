/*
 * Turns IDL syntax-tree nodes into Pascal type names and generated identifiers for the Pascal back
 * end. Each map overload picks a name by an integer context: for most node kinds contexts 0 to 4
 * give the Pascal type name, 9 gives a tk_ style name for primitive and string types, 10 a helper
 * name and 11 a read/write type name. map(Type, int) dispatches on node kind to those overloads,
 * and mapFull, mapScoped and mapPackage build qualified, scope-relative and unit names on top of
 * it. The static gen helpers derive stub, helper, skeleton and module-qualified names by adding
 * prefixes and suffixes. One SimpleStringBuffer and one Vector are instance state, reset by the
 * methods that use them, so a result built in the buffer is taken with toString before another
 * such call resets it.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.ArrayNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.FixedNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.NativeNode;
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
import com.mivotro.vbroker.util.SimpleStringBuffer;

import java.util.Vector;

/**
 * This class provides methods to map IDL types to Pascal type names.
 */

public final class PascalMapper
        extends TypeMapper
        implements PascalMapperDefs {
    protected static final transient boolean trace = false;

    /**
     * Scratch buffer shared by fullName, mapFull and mapPackage; each of them resets it before
     * appending, so nothing carries over from one call to the next.
     */
    private final SimpleStringBuffer _buf = new SimpleStringBuffer();
    /**
     * Scratch list for mapPackage, cleared at the start of every call; it holds at most the one
     * nearest module found.
     */
    private final Vector _v = new Vector(20);

    /**
     * Field initializers run after the superclass constructor returns, so super._options is
     * already set when it is cast here; options that are not a PascalBeOptions make construction
     * fail with a ClassCastException.
     */
    public PascalBeOptions _options = (PascalBeOptions) super._options;

    public PascalMapper(CommonOptions options) {
        super(options);
        // Adds the keyword map from the options to the avoider; _options can be read here because
        // the field above was assigned before this constructor body runs.
        _keywordAvoider.avoid(_options.keywordMap);
    }

    /**
     * Returns the name as the keyword avoider converts it, without the suffix handling that
     * mapIdentifier adds.
     */
    public String avoidKeywords (String name) {
        return _keywordAvoider.convertSimpleName(name);
    }

    /**
     * Contexts 2 and 3 both give the holder marker; every other context, including unknown ones,
     * gives the empty string.
     */
    protected final String context2string(int context) {
        switch (context) {
        case 2: return "$HOLDER";
        case 3: return "$HOLDER";
        }
        return "";
    }

    /**
     * Counts how many of the suffixes Stub, Desc, Helper and Factory
     * are stacked at the end of the given name, checking recursively
     * after each suffix found.
     */
    private int countSuffixes(String s) {
        // Returns 0 for names shorter than four characters, which also keeps the charAt(strLen -
        // 2) reads below in range. Each case checks the last two characters as a quick filter,
        // then confirms the whole suffix ends the string and recurses on what is left. Example:
        // "FooStubHelper" ends in "Helper", so it recurses on "FooStub", which ends in "Stub" and
        // recurses on "Foo"; that is under four characters and gives 0, so the total is 2.
        int n, retval = 0;
        int strLen = s.length();
        if (strLen < 4)
            return retval;

        // Only the final letters b, c, r and y can begin a match; any other last character leaves
        // the count at 0.
        switch (s.charAt(strLen - 1)) {
            case 'b':
            // check stub
            if (s.charAt(strLen - 2) !='u')
                break;

            // lastIndexOf equals strLen - 4 only when the last occurrence of the suffix sits at
            // the very end, so an occurrence elsewhere in the name is not counted. A name that is
            // just "Stub" recurses on the empty string and counts 1.
            if (strLen >=4 && s.lastIndexOf("Stub") == strLen - 4)
                retval = countSuffixes(s.substring(0, strLen - 4)) + 1;
            break;

            case 'c':
            // check desc
            if (s.charAt(strLen - 2) != 's')
                break;

            if (strLen >= 4 && s.lastIndexOf("Desc") == strLen - 4)
                retval = countSuffixes(s.substring(0, strLen - 4)) + 1;
            break;

            case 'r':
            // check helper
            if (s.charAt(strLen - 2) != 'e')
                break;

            // The six-character suffix is tested the same way with its own length guard;
            // "AccountHelper" counts 1 and recurses on "Account", which has no suffix.
            if (strLen >= 6 && s.lastIndexOf("Helper") == strLen - 6)
                retval = countSuffixes(s.substring(0, strLen - 6)) + 1;
            break;

            case 'y':
            // check factory
            if (s.charAt(strLen - 2) != 'r')
                break;

            // "Factory" is the last case in the switch, so control falls straight to the return
            // after it.
            if (strLen >= 7 && s.lastIndexOf("Factory") == strLen - 7)
                retval = countSuffixes(s.substring(0, strLen - 7)) + 1;
        }

        return retval;
    }

    //--------------------------------------------------------------------
    /** Return the name prefixed with the full name of the enclosing
        scope, joined by '_'.
        @param p node whose container supplies the prefix
        @param name simple name of object
     */
    public String fullName(ContainedNode p, String name) {
        // A null or empty simple name yields null before the buffer is touched, so callers must be
        // ready for null.
        if (name == null || name.length() == 0) return null;
        _buf.reset();
        // A module is prefixed only when its container is also a module. Any other node is
        // prefixed unless its container is the repository or a module. Example: container full
        // name "M_S" and name "x" give "M_S_x".
        if (p.kind() == Node.MODULE) {
            if (p._container.kind() == Node.MODULE) {
                // The enclosing module must be a PModuleNode; its back-end full name forms the
                // prefix, so a top-level module gets none while a module "N" inside a module whose
                // full name is "M" becomes "M_N".
                _buf.append(((PModuleNode)p._container)._beFullName + '_');
            }
        }
        else if (p._container.kind() != Node.REPOSITORY && p._container.kind() != Node.MODULE && p.kind() != Node.MODULE) {
            // Reached for non-module nodes whose container is neither a module nor the repository,
            // such as a type declared inside an interface; names declared directly in a module or
            // the repository stay unprefixed.
            _buf.append(((ContainedNode)p._container)._beFullName + '_');
        }
        if (name != null) _buf.append(name);
        return _buf.toString();
    }

    //--------------------------------------------------------------------
    protected static String genAdtStubName(String name) {
        // Example: "_Point" and "Point" both give "TPoint"; only one leading underbar is removed.
        return (name == null) ? null : "T" + removeLeadingUnderbar(name);
    }

    //--------------------------------------------------------------------
    protected static String genClientModuleQualifiedName(String name) {
        // Uses the two-argument overload, so for a dotted name the client extension goes between
        // the module part and the last '.'-separated part.
        return genModuleQualifiedName(name, PascalBeOptions.clientExtension);
    }

    //--------------------------------------------------------------------
    protected static String genClientModuleQualifiedName(String name,
                                                         String repositoryName)
    {
        // Uses the three-argument overload: the client extension goes right after the name,
        // followed by '.' and repositoryName.
        return genModuleQualifiedName(name,
                                      repositoryName,
                                      PascalBeOptions.clientExtension);
    }

    //--------------------------------------------------------------------
    protected static String genDescName(String name) {
        // Example: "_Point" gives "PointDesc", with no leading T unlike most other generated names
        // here.
        return (name == null) ? null : removeLeadingUnderbar(name) + "Desc";
    }

    //--------------------------------------------------------------------
    protected static String genExceptionName(String name) {
        // Example: "_NotFound" gives "ENotFound".
        return (name == null) ? null : "E" + removeLeadingUnderbar(name);
    }

    //--------------------------------------------------------------------
    protected static String genFactoryName(String name) {
        // Example: "Account" gives "Account_Factory", joined with an underbar unlike the other
        // suffixes in this class.
        return (name == null) ? null :  removeLeadingUnderbar(name) + "_Factory";
    }

    //--------------------------------------------------------------------
    protected static String genFieldName(String name) {
        // Example: "_count" gives "Fcount"; the case of the rest of the name is kept.
        return (name == null) ? null : "F" + removeLeadingUnderbar(name);
    }

    //--------------------------------------------------------------------
    protected static String genGetMethodName(String name) {
        // Example: "_balance" gives "_get_balance", the stripped underbar being replaced by the
        // fixed prefix.
        return (name == null) ? null : "_get_" + removeLeadingUnderbar(name);
    }
    //--------------------------------------------------------------------
    protected static String genHelperName(String name) {
        // Example: "_Account" gives "TAccountHelper"; a null name gives null.
        String retval = (name == null) ? null : "T" +
            removeLeadingUnderbar(name) +
            "Helper";
        return retval;
    }

    //--------------------------------------------------------------------
    protected static String genIfaceModuleQualifiedName(String name) {
        // Two-argument form: the interface extension is inserted before the last '.'-separated
        // part of a dotted name.
        return genModuleQualifiedName(name, PascalBeOptions.interfaceExtension);
    }

    //--------------------------------------------------------------------
    protected static String genIfaceModuleQualifiedName(String name,
                                                        String repositoryName) {
        // Three-argument form: name, then the interface extension, then '.' and repositoryName.
        return genModuleQualifiedName(name,
                                      repositoryName,
                                      PascalBeOptions.interfaceExtension);
    }

    //--------------------------------------------------------------------
    protected static String genImplModuleQualifiedName(String name) {
        // Two-argument form with the impl extension inserted before the last '.'-separated part.
        return genModuleQualifiedName(name, PascalBeOptions.implExtension);
    }

    //--------------------------------------------------------------------
    protected static String genImplModuleQualifiedName(String name,
                                                       String repositoryName) {
        // Three-argument form: name, impl extension, '.', repositoryName.
        return genModuleQualifiedName(name,
                                      repositoryName,
                                      PascalBeOptions.implExtension);
    }

    //--------------------------------------------------------------------
    protected static String genImplName(String name) {
        // Gives the same result as genAdtStubName for the same input, e.g. "TFoo" for "Foo" or
        // "_Foo".
        return (name == null) ? null : "T" + removeLeadingUnderbar(name);
    }

    // Inserts the extension after the module part of a dotted name,
    // turning the dots of the module part into underbars.
    //--------------------------------------------------------------------
    private static String genModuleQualifiedName(String name,
                                                 String repositoryName)
    {
        // The name is split at its last '.'; the part before it has its dots turned into underbars
        // and the second parameter appended, and the '.' and last part follow. Example with
        // extension X: "A.B.C" gives "A_BX.C". A name with no '.', or whose last '.' is at index
        // 0, comes back unchanged, as does null.
        if (name != null) {
            int i = name.lastIndexOf('.');
            if (i > 0)
                return name.substring(0,i).replace('.','_') +
                    repositoryName +
                    name.substring(i,name.length());
        }
        return name;
    }

    //--------------------------------------------------------------------
    private static String genModuleQualifiedName(String name,
                                                 String repositoryName,
                                                 String suffix)
    {
        // Example: name "Foo", suffix X and repositoryName R give "FooX.R"; a null name returns
        // null.
        return (name == null) ? name : name + suffix + "." + repositoryName;
    }

    //--------------------------------------------------------------------
    // Builds the read/write type name, e.g. "unsigned long" -> "ULong".
    public final String genReadWriteType(String typeName) {
        // The name is lowercased first, so the three special names below match regardless of case,
        // e.g. "::CORBA::TypeCode" matches the type-code entry.
        String s = (typeName == null) ? null : new String(typeName.toLowerCase());
        StringBuffer result = null;
        if (typeName != null) {
            if (s.equals("object"))
                result = new StringBuffer("Object");
            else if (s.equals("::corba::typecode"))
                result = new StringBuffer("TypeCode");
            else if (s.equals("::corba::principal"))
                result = new StringBuffer("Principal");
            else {
                result = new StringBuffer();
                int start = 0;
                boolean capitalize = false;
                // A leading "unsigned" becomes 'U' and scanning resumes at index 8, where the
                // following space sets capitalize. Example: "unsigned long" gives "U", then the
                // space, then "Long", so "ULong".
                if (s.startsWith("unsigned")) {
                    result.append('U');
                    start = 8;
                }
                else if (s.startsWith("u")) {
                    result.append('U');
                    start = 1;
                    capitalize = true;
                }

                // Spaces are dropped and only flag the next character for upper case; every other
                // character is lowercased. Example: "long long" builds "longLong", which the final
                // step turns into "LongLong". The result must end up non-empty for that step, so
                // the input needs at least one non-space character.
                for (int i = start; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        capitalize = true;
                    }
                    else {
                        if (capitalize == true) {
                            result.append(Character.toUpperCase(s.charAt(i)));
                        }
                        else {
                            result.append(Character.toLowerCase(s.charAt(i)));
                        }
                        capitalize = false;
                    }
                }
                // capitalize the first letter of the result
                result.setCharAt(0, Character.toUpperCase(result.charAt(0)));
            }
        }
        // Null input gives null; the three special names skip the scan entirely.
        return result == null ? null : result.toString();
    }

    //--------------------------------------------------------------------
    protected static String genServerModuleQualifiedName(String name) {
        return genModuleQualifiedName(name, PascalBeOptions.serverExtension);
    }

    //--------------------------------------------------------------------
    protected static String genServerModuleQualifiedName(String name,
                                                         String repositoryName)
    {
        return genModuleQualifiedName(name,
                                      repositoryName,
                                      PascalBeOptions.serverExtension);
    }

    //--------------------------------------------------------------------
    protected static String genSetMethodName(String name) {
        return (name == null) ? null : "_set_" + removeLeadingUnderbar(name);
    }

    //--------------------------------------------------------------------
    protected static String genSkeletonMarshalName(String name) {
        return (name == null) ? null : "_" + name;
    }

    //--------------------------------------------------------------------
    protected static String genSkeletonName(String name) {
        String retval = (name == null) ? null : "T" +
            removeLeadingUnderbar(name) +
            "Skeleton";
        return retval;
    }

    //--------------------------------------------------------------------
    protected static String genStubName(String name) {
        return (name == null) ? null : "T" + removeLeadingUnderbar(name) + "Stub";
    }

    //--------------------------------------------------------------------
    protected String genTkName(String name) {
        // The read/write form is lowercased and one leading 'u' is dropped, so "unsigned long"
        // gives "ULong", then "ulong", then "tk_long", while "Object" becomes "tk_objref". The
        // name must be non-null and non-empty, since the result of genReadWriteType is used
        // without a null check.
        name = genReadWriteType(removeLeadingUnderbar(name)).toLowerCase();
        if (name.equalsIgnoreCase("object"))
            name = "objref";
        else if (name.charAt(0) == 'u') // remove unsigned prefix
            name = name.substring(1);
        return "tk_" + name;
    }

    //--------------------------------------------------------------------
    protected static String genVarName(String name) {
        // Keeps exactly one leading underbar whether or not the input had one: "x" and "_x" both
        // give "_x".
        return (name == null) ? null : "_" + removeLeadingUnderbar(name);
    }

    //--------------------------------------------------------------------
    protected void initializeKeywordAvoider() {
        // Case sensitivity is switched off before any entry is added. The entries are mostly
        // Pascal reserved words, then predefined type names and a few further identifiers; the
        // constructor adds the keyword map from the options as well.
        _keywordAvoider.caseSensitive(false);

        _keywordAvoider.avoid("and");
        _keywordAvoider.avoid("array");
        _keywordAvoider.avoid("as");
        _keywordAvoider.avoid("asm");
        _keywordAvoider.avoid("begin");
        _keywordAvoider.avoid("case");
        _keywordAvoider.avoid("class");
        _keywordAvoider.avoid("const");
        _keywordAvoider.avoid("constructor");
        _keywordAvoider.avoid("destructor");
        _keywordAvoider.avoid("dispinterface");
        _keywordAvoider.avoid("div");
        _keywordAvoider.avoid("do");
        _keywordAvoider.avoid("downto");
        _keywordAvoider.avoid("else");
        _keywordAvoider.avoid("end");
        _keywordAvoider.avoid("except");
        _keywordAvoider.avoid("exports");
        _keywordAvoider.avoid("file");
        _keywordAvoider.avoid("finalization");
        _keywordAvoider.avoid("finally");
        _keywordAvoider.avoid("for");
        _keywordAvoider.avoid("function");
        _keywordAvoider.avoid("goto");
        _keywordAvoider.avoid("if");
        _keywordAvoider.avoid("inline");
        _keywordAvoider.avoid("implementation");
        _keywordAvoider.avoid("initialization");
        _keywordAvoider.avoid("inherited");
        _keywordAvoider.avoid("in");
        _keywordAvoider.avoid("is");
        _keywordAvoider.avoid("label");
        _keywordAvoider.avoid("library");
        _keywordAvoider.avoid("mod");
        _keywordAvoider.avoid("nil");
        _keywordAvoider.avoid("not");
        _keywordAvoider.avoid("object");
        _keywordAvoider.avoid("of");
        _keywordAvoider.avoid("or");
        _keywordAvoider.avoid("owner");
        _keywordAvoider.avoid("packed");
        _keywordAvoider.avoid("procedure");
        _keywordAvoider.avoid("program");
        _keywordAvoider.avoid("property");
        _keywordAvoider.avoid("raise");
        _keywordAvoider.avoid("record");
        _keywordAvoider.avoid("repeat");
        _keywordAvoider.avoid("resourcestring");
        _keywordAvoider.avoid("self");
        _keywordAvoider.avoid("set");
        _keywordAvoider.avoid("shl");
        _keywordAvoider.avoid("shr");
        _keywordAvoider.avoid("string");
        _keywordAvoider.avoid("then");
        _keywordAvoider.avoid("threadvar");
        _keywordAvoider.avoid("to");
        _keywordAvoider.avoid("try");
        _keywordAvoider.avoid("type");
        _keywordAvoider.avoid("unit");
        _keywordAvoider.avoid("until");
        _keywordAvoider.avoid("uses");
        _keywordAvoider.avoid("var");
        _keywordAvoider.avoid("while");
        _keywordAvoider.avoid("with");
        _keywordAvoider.avoid("xor");

        // Predefined boolean, character, integer, floating-point and pointer type names.
        _keywordAvoider.avoid("Boolean");
        _keywordAvoider.avoid("Char");
        _keywordAvoider.avoid("WideChar");
        _keywordAvoider.avoid("Shortint");
        _keywordAvoider.avoid("Smallint");
        _keywordAvoider.avoid("Integer");
        _keywordAvoider.avoid("Byte");
        _keywordAvoider.avoid("Word");
        _keywordAvoider.avoid("Extended");
        _keywordAvoider.avoid("Pointer");

        // More predefined character, integer and floating-point type names.
        _keywordAvoider.avoid("AnsiChar");
        _keywordAvoider.avoid("Longint");
        _keywordAvoider.avoid("Cardinal");
        _keywordAvoider.avoid("Single");
        _keywordAvoider.avoid("Double");
        _keywordAvoider.avoid("Real");
        _keywordAvoider.avoid("Real48");
        _keywordAvoider.avoid("Comp");
        _keywordAvoider.avoid("Currency");

        // Predefined string, file, variant, pointer, date and class type names.
        _keywordAvoider.avoid("ShortString");
        _keywordAvoider.avoid("OpenString");
        _keywordAvoider.avoid("File");
        _keywordAvoider.avoid("Text");
        _keywordAvoider.avoid("Variant");
        _keywordAvoider.avoid("Int64");
        _keywordAvoider.avoid("PCurrency");
        _keywordAvoider.avoid("AnsiString");
        _keywordAvoider.avoid("PAnsiString");
        _keywordAvoider.avoid("TextFile");
        _keywordAvoider.avoid("PAnsiChar");
        _keywordAvoider.avoid("PChar");
        _keywordAvoider.avoid("ByteBool");
        _keywordAvoider.avoid("WordBool");
        _keywordAvoider.avoid("LongBool");
        _keywordAvoider.avoid("WideString");
        _keywordAvoider.avoid("TVarArrayBound");
        _keywordAvoider.avoid("TVarArray");
        _keywordAvoider.avoid("TVarData");
        _keywordAvoider.avoid("PVarArray");
        _keywordAvoider.avoid("PVarData");
        _keywordAvoider.avoid("PShortString");
        _keywordAvoider.avoid("PWideString");
        _keywordAvoider.avoid("PWideChar");
        _keywordAvoider.avoid("PString");
        _keywordAvoider.avoid("PExtended");
        _keywordAvoider.avoid("TDateTime");
        _keywordAvoider.avoid("PVarRec");
        _keywordAvoider.avoid("TObject");
        _keywordAvoider.avoid("TClass");
        _keywordAvoider.avoid("IUnknown");

        // Further identifiers kept out of generated names.
        _keywordAvoider.avoid("Create");
        _keywordAvoider.avoid("Destroy");
        _keywordAvoider.avoid("Print");
        _keywordAvoider.avoid("Printer");
        _keywordAvoider.avoid("Application");
        _keywordAvoider.avoid("Screen");
    }

    //--------------------------------------------------------------------
    protected void initializeNativeMap() {
        // no values for nativeMap
        // pass string containing method call as source of native entry

        _nativeMap.put("?initializeNativeMap()?", "?initializeNativeMap()?");
    }



    //--------------------------------------------------------------------
    /** Map an AliasNode to its native name in the given context. */
    public String map(AliasNode p, int context, ContainerNode currentContainer) {
        // Contexts 0, 9 and 11 look through the alias to its _type, so an alias of a primitive in
        // context 11 gives that primitive's read/write name and an alias of a struct gives null;
        // contexts 1 to 4 keep the alias's own pascalName and 10 its helper name. The cast
        // requires p to be a PAliasNode.
        String result = null;
        switch (context) {
        case 0:
            result = map(p._type, context, null);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
            result = ((PAliasNode)p).pascalName;
            break;
        case 9:
        case 11:
            result = map(p._type, context, null);
            break;
        case 10:
            result = ((PAliasNode)p).pascalHelperName;
            break;

        default:
            // If internalError returns, null is returned for the unknown context.
            p.ER().internalError("invalid context " + context +
                                 " in PascalMapper.map(AliasNode, int)");
        }
        return result;
    }

    //--------------------------------------------------------------------
    /** Map an ArrayNode to its native name in the given context. */
    public String map(ArrayNode p, int context, ContainerNode currentContainer) {
        // As with an alias, context 0 resolves to the node's _type, but contexts 9 and 11 give
        // null instead of looking through. p must be a PArrayNode.
        String result = null;
        switch (context) {
        case 0:
            result = map(p._type, context, null);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
            result = ((PArrayNode)p).pascalName;
            break;
        case 9:
        case 11:
            result = null;
            break;
        case 10:
            result = ((PArrayNode)p).pascalHelperName;
            break;
        default:
            p.ER().internalError("invalid context " + context +
                                 " in PascalMapper.map(ArrayNode, int)");
        }
        return result;
    }

    //--------------------------------------------------------------------
    /** Map an EnumNode to its native name in the given context. */
    public String map(EnumNode p, int context, ContainerNode currentContainer) {
        // Contexts 0 to 4 all give the same pascalName; 9 and 11 give null and 10 the helper name.
        // The exception, struct and union overloads follow the same pattern.
        String result = null;
        switch (context) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            result = ((PEnumNode)p).pascalName;
            break;
        case 9:
        case 11:
            result = null;
            break;
        case 10:
            result = ((PEnumNode)p).pascalHelperName;
            break;
        default:
            p.ER().internalError("invalid context " + context +
                                 " in PascalMapper.map(EnumNode, int)");
        }
        return result;
    }

    //--------------------------------------------------------------------
    /** Map an ExceptionNode to its native name in the given context. */
    public String map(ExceptionNode p, int context, ContainerNode currentContainer) {
        // Same context handling as the enum overload, reading the names of a PExceptionNode.
        String result = null;
        switch (context) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            result = ((PExceptionNode)p).pascalName;
            break;
        case 9:
        case 11:
            result = null;
            break;
        case 10:
            result = ((PExceptionNode)p).pascalHelperName;
            break;
        default:
            p.ER().internalError("invalid context " + context +
                                 " in PascalMapper.map(ExceptionNode, int)");
        }
        return result;
    }

    //--------------------------------------------------------------------
    /** Map a FixedNode to its native name. */
    public String map(FixedNode p, int context, ContainerNode currentContainer) {
        return "?map(FixedNode)?";
    }

    //--------------------------------------------------------------------
    /** Map an InterfaceNode to its native name in the given context. */
    public String map(InterfaceNode p, int context, ContainerNode currentContainer) {
        // Unlike the other named types, an interface uses pascalFullName in contexts 0 to 4.
        String result = null;
        switch(context) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            result = ((PInterfaceNode)p).pascalFullName;
            break;
        case 9:
        case 11:
            result = null;
            break;
        case 10:
            result = ((PInterfaceNode)p).pascalHelperName;
            break;
        default:
            p.ER().internalError("invalid context " + context +
                                 " in PascalMapper.map(InterfaceNode, int)");
        }
        return result;
    }

    //--------------------------------------------------------------------
    /** Map a NativeNode to its native name. */
    public String map(NativeNode p, int context, ContainerNode currentContainer) {
        // Returns the empty string in every context, including ones the other overloads reject.
        return "";
    }

    //--------------------------------------------------------------------
    /** Map a PrimitiveNode to its native name in the given context. */
    public String map(PrimitiveNode p, int context, ContainerNode currentContainer) {
        // Contexts 0 to 4 share one table keyed on the primitive kind; contexts 9 and 11 derive
        // names from typeName instead, and 10 gives null.
        String result = null;
        switch (context) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:

            // LONGLONG and ULONGLONG both map to Int64.
            switch (p._pkind) {
            // VOID maps to the lowercase text "void", not to a Pascal type name.
            case PrimitiveNode.VOID:
                result = "void";
                break;
            case PrimitiveNode.SHORT:
                result = "SmallInt";
                break;
            case PrimitiveNode.LONG:
                result = "Integer";
                break;
            case PrimitiveNode.USHORT:
                result = "Word";
                break;
            case PrimitiveNode.ULONG:
                result = "Cardinal";
                break;
            case PrimitiveNode.FLOAT:
                result = "Single";
                break;
            case PrimitiveNode.DOUBLE:
                result = "Double";
                break;
            case PrimitiveNode.BOOLEAN:
                result = "Boolean";
                break;
            case PrimitiveNode.CHAR:
                result = "Char";
                break;
            case PrimitiveNode.OCTET:
                result = "Byte";
                break;
            case PrimitiveNode.ANY:
                result = "Any";
                break;
            case PrimitiveNode.TYPECODE:
                result = "TypeCode";
                break;
            case PrimitiveNode.PRINCIPAL:
                result = "Principal";
                break;
            case PrimitiveNode.STRING:
                result = "AnsiString";
                break;
            case PrimitiveNode.OBJREF:
                result = "CORBAObject";
                break;
            case PrimitiveNode.LONGLONG:
                result = "Int64";
                break;
            case PrimitiveNode.ULONGLONG:
                result = "Int64";
                break;
            case PrimitiveNode.LONGDOUBLE:
                result = "Extended";
                break;
            case PrimitiveNode.WCHAR:
                result = "WideChar";
                break;
            case PrimitiveNode.WSTRING:
                result = "WideString";
                break;
            case PrimitiveNode.VALUEBASE: // the repository makes ValueBase with the other primitives
                result = p.typeName();
                break;
            // An unknown primitive kind leaves result null if internalError returns.
            default:
                p.ER().internalError("invalid primitive type " +
                                     p.typeName() +
                                     " in PascalMapper.map(PrimitiveNode, int)");
            }
            break;
        case 9:
            // Example: a primitive whose typeName is "unsigned short" gives "tk_short", since the
            // 'u' of "UShort" is dropped.
            result = genTkName(p.typeName());
            break;
        case 10:
            // No primitive has a helper name.
            result = null;
            break;
        case 11:
            result = genReadWriteType(p.typeName());
            break;
        default:
            p.ER().internalError("invalid context " + context +
                                 " in PascalMapper.map(PrimitiveNode, int)");
        }
        return result;
    }

    /** Map a SequenceNode to its native name in the given context. */
    public String map(SequenceNode p, int context, ContainerNode currentContainer) {
        // Only context 0 gives a name, that of the node's _type; contexts 1 to 4 and 10 fall
        // through with result still null, and 9 and 11 set it to null.
        String result = null;
        switch (context) {
        case 0:
            result = map(p._type, context, null);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 10:
            break;

        case 9:
            result = null;
            break;

        case 11:
            result = null;
            break;
        default:
            p.ER().internalError("invalid context " + context +
                                 " in PascalMapper.map(SequenceNode, int)");
        }
        return result;
    }

    //--------------------------------------------------------------------
    /** Map a StringNode to its native name in the given context. */
    public String map(StringNode p, int context, ContainerNode currentContainer) {
        // Contexts 0 to 4 all give "AnsiString", whatever the node's typeName.
        String result = null;
        switch (context) {
        case 0:
        case 1:
        case 2:
        case 3: {
            result = "AnsiString";
            break;
        }
        case 4:
            result = "AnsiString";
            break;
        case 10:
            result = null;
            break;
        case 9:
            // The typecode-kind and read/write names come from the node's typeName through
            // genTkName and genReadWriteType.
            result = genTkName(p.typeName());
            break;
        case 11:
            result = genReadWriteType(p.typeName());
            break;
        default:
            p.ER().internalError("invalid context " + context +
                                 " in PascalMapper.map(StringNode, int)");
        }
        return result;
    }

    //--------------------------------------------------------------------
    /** Map a StructNode to its native name in the given context. */
    public String map(StructNode p, int context, ContainerNode currentContainer) {
        // Same context handling as the enum overload, reading the names of a PStructNode.
        String result = null;
        switch (context) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            result = ((PStructNode)p).pascalName;
            break;
        case 9:
        case 11:
            result = null;
            break;
        case 10:
            result = ((PStructNode)p).pascalHelperName;
            break;
        default:
            p.ER().internalError("invalid context " + context +
                                 " in PascalMapper.map(StructNode, int)");
        }
        return result;
    }

    //--------------------------------------------------------------------
    /** Map an IDL type to its native name in the default context.
        @see TypeMapper#map(Type, int).
     */
    public String map(Type t) {
        return map(t, 0);
    }

    //--------------------------------------------------------------------
    /** Map an IDL type to its native name.  An internal error is reported
        when mapping an unknown type.
    */
    public String map(Type t, int context) {
        // Every dispatch passes a null container. VALUE and VALUEBOX nodes take their _beName here
        // and never reach the ValueNode and ValueBoxNode overloads, so no Holder suffix is added
        // on this path.
        String result = null;
        // EXCEPTION, VALUE and VALUEBOX use the back-end name directly and ignore the context. An unknown
        // kind is reported through internalError, and the result stays null if that call returns.
        switch (t.kind()) {
        case Node.INTERFACE:
            result = map((InterfaceNode)t, context, null);
            break;
        case Node.ALIAS:
            result = map((AliasNode)t, context, null);
            break;
        case Node.ENUM:
            result = map((EnumNode)t, context, null);
            break;
        case Node.ARRAY:
            result = map((ArrayNode)t, context, null);
            break;
        case Node.PRIMITIVE:
            result = map((PrimitiveNode)t, context, null);
            break;
        case Node.STRING:
            result = map((StringNode)t, context, null);
            break;
        case Node.WSTRING:
            result = map((WStringNode)t, context, null);
            break;
        case Node.FIXED:
            result = map((FixedNode)t, context, null);
            break;
        case Node.STRUCT:
            result = map((StructNode)t, context, null);
            break;
        case Node.SEQUENCE:
            result = map((SequenceNode)t, context, null);
            break;
        case Node.UNION:
            result = map((UnionNode)t, context, null);
            break;
        case Node.EXCEPTION:
        case Node.VALUE:
        case Node.VALUEBOX:
            result = ((ContainedNode)t)._beName;
            break;
        case Node.NATIVE:
            result = map((NativeNode)t, context, null);
            break;
        default:
            t.ER().internalError("invalid type " + ((Node)t).typeName() +
                                 " in PascalMapper.map(Type, int)");
        }
        return result;
    }

    //--------------------------------------------------------------------
    /** Map a UnionNode to its native name in the given context. */
    public String map(UnionNode p, int context, ContainerNode currentContainer) {
        // Same context handling as the enum overload, reading the names of a PUnionNode.
        String result = null;
        switch (context) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
            result = ((PUnionNode)p).pascalName;
            break;
        case 9:
        case 11:
            result = null;
            break;
        case 10:
            result = ((PUnionNode)p).pascalHelperName;
            break;
        default:
            p.ER().internalError("invalid context " + context +
                                 " in PascalMapper.map(UnionNode, int)");
        }
        return result;
    }

    //--------------------------------------------------------------------
    /** Map a valuebox to its native name in the given context. */
    public String map(ValueBoxNode p, int context, ContainerNode currentContainer) {
        // The relative name is computed before the switch though only contexts 2 and 3 use it;
        // those append "Holder", so "Box" becomes "BoxHolder", while every other context maps the
        // boxed _type with the same context and container.
        String result = relativeName(p, currentContainer);

        switch (context) {
        case 2:
        case 3:
            return result + "Holder";
        default:
            return map(p._type, context, currentContainer);
        }
    }

    //--------------------------------------------------------------------
    /** Map a value to its native name in the given context. */
    public String map(ValueNode p, int context, ContainerNode currentContainer) {
        // Contexts 2 and 3 give the relative name plus "Holder"; every other context, including
        // unknown ones, gives the plain relative name with no error reported.
        String result = relativeName(p, currentContainer);

        switch (context) {
        case 2:
        case 3:
            return result + "Holder";
        default:
            return result;
        }
    }

    //--------------------------------------------------------------------
    /** Map a WStringNode to its native name in the given context. */
    public String map(WStringNode p, int context, ContainerNode currentContainer) {
        // Mirrors the StringNode overload with "WideString" in contexts 0 to 4.
        String result = null;
        switch (context) {
        case 0:
        case 1:
        case 2:
        case 3: {
            result = "WideString";
            break;
        }
        case 4:
            result = "WideString";
            break;
        case 10:
            result = null;
            break;
        case 9:
            result = genTkName(p.typeName());
            break;
        case 11:
            result = genReadWriteType(p.typeName());
            break;
        default:
            p.ER().internalError("invalid context " + context +
                                 " in PascalMapper.map(WStringNode, int)");
        }
        return result;
    }

    /** Map a NativeNode to its native full name. */
    public String mapFull(NativeNode p, int context) {
        // Gives the empty string in every context, like map(NativeNode).
        return "";
    }
    //--------------------------------------------------------------------
    /** Map an IDL type to its fully qualified native name in the default context.
        @see TypeMapper#mapFull(Type, int).
     */
    public String mapFull(Type t) {
        return mapFull(t, 0);
    }

    //--------------------------------------------------------------------
    /** Map an IDL type to its fully qualified native name.  An internal
        error is reported when mapping an unknown type.
    */
    public String mapFull(Type t, int context) {
        // Native types go to mapFull(NativeNode) before the containment test, so they always give
        // the empty string.
        if (t.kind() == Node.NATIVE) return mapFull((NativeNode)t, context);
        if (t.isContained()) {
            _buf.reset();
            ContainerNode p = ((ContainedNode)t)._container;
            // The qualifier is left out when the container is the repository or the context is 11.
            // Otherwise the container's full back-end name and '.' go before the name.
            if (p.kind() != Node.REPOSITORY && context != 11) {
                // Example: a struct in a container whose _beFullName is "M_I" gives "M_I."
                // followed by its mapped name in context 1.
                _buf.append(((ContainedNode)p)._beFullName);
                _buf.append('.');
            }
            // When the mapping is null, as for a struct in context 9, null is returned rather than
            // the bare prefix; otherwise map is called again to append the name.
            String name = map(t, context);
            if (name != null)
                _buf.append(map(t, context));
            else
                return name;
            return _buf.toString();
        }
        // Types that are not contained are mapped with no qualifier.
        return map(t, context);
    }

    //--------------------------------------------------------------------
    /// Map simple names (identifiers) to our own naming conventions.
    public String mapIdentifier(String name) {
        // The keyword-converted result is returned only when it starts with '_'; otherwise the
        // underbars are added to the original name. Example: "FooHelper" has one stacked suffix
        // and gives "_FooHelper", "FooStubDesc" gives "__FooStubDesc", and "Foo" comes back
        // unchanged.
        String result = _keywordAvoider.convertSimpleName(name);
        // converted names starting with '_' are returned as they are
        if (result.charAt(0) == '_')
            return result;

        // prefix one underbar per stacked suffix to avoid conflicts
        // between names that differ only in such suffixes
        int suffixNo = countSuffixes(name);
        while (suffixNo > 0) {
            name = "_" + name;
            suffixNo--;
        }
        return name;
    }

    //--------------------------------------------------------------------
    /** Compute the Pascal unit name for a container: the repository's
        unit name joined with the full name of the nearest enclosing module.
     */
    public String mapPackage(ContainerNode p) {
        // Cleared first because _v is shared between calls.
        _v.setSize(0);

        ContainerNode scope = p;
        // Walks up to the nearest module or repository scope, and every scope passed on the way must
        // be a ContainedNode for the cast. At most one module is collected, so _v holds zero or
        // one element.
        while (scope.kind() != Node.REPOSITORY &&
            scope.kind() != Node.MODULE)
            scope = ((ContainedNode)scope)._container;
        if (scope.kind() == Node.MODULE)
            _v.addElement(scope);
        _buf.reset();
        // The repository's unit name leads unless bUnitIsEmpty is set, and the '_' joiner is added
        // only when a module follows. Example: unit name "R" and module full name "M_N" give
        // "R_M_N"; with bUnitIsEmpty set this is "M_N", and with no module it is "R". p's
        // _repository must be a PRepositoryNode.
        if(!((PRepositoryNode)((Node)p)._repository).bUnitIsEmpty) {
            _buf.append(((PRepositoryNode)((Node)p)._repository).pascalName);
            if(_v.size() > 0) {
                _buf.append ("_");
            }
        }
        // Walks _v from the end; with at most one element the '_' branch is never taken, so the
        // loop appends the single module's _beFullName or nothing.
        for (int i = _v.size() - 1; i >= 0; i--) {
            ContainedNode pkg = (ContainedNode) _v.elementAt(i);
            if (i > 0)
                _buf.append('_');
            _buf.append(pkg._beFullName);
        }
        return _buf.toString();
    }


    //--------------------------------------------------------------------
    /** Map an IDL type to a name relative to the given scope.
        The common leading part up to the last matching '_' is dropped,
        and a scope that the name continues with '_' or '.' is dropped
        whole; a name equal to the scope is returned as it is.

        @see TypeMapper#mapScoped(Type, int).
     */
     public String mapScoped (Type t, int context, String scope) {
        // t must map to a non-null name in this context and scope must be non-null, since both
        // lengths are read. used marks the index just past the last '_' in the shared prefix.
        String unscoped = mapFull (t, context);
        int used=0;
        int ulen = unscoped.length();
        int slen = scope.length();
        for (int ccur = 0; ccur < ulen && ccur < slen; ccur++) {
            // At the first differing character the name is cut after the last shared '_'. Example:
            // "A_B_X" against scope "A_C" shares "A_", differs at 'B' against 'C' and gives "B_X".
            if (unscoped.charAt (ccur) != scope.charAt (ccur))
                return unscoped.substring(used,ulen);
            if (unscoped.charAt (ccur) == '_')
                used = ccur+1;
        }
        // Reached when one string is a prefix of the other. A scope that the name goes on past
        // with '_' or '.' is dropped with that separator, so "A_B_C" with scope "A_B" gives "C"
        // and "M_N.S" with scope "M_N" gives "S"; a name equal to the scope comes back whole.
        if (ulen > slen && (unscoped.charAt (slen) == '_' || unscoped.charAt (slen) == '.'))
            used = slen+1;
        // A prefix that does not end at a separator is kept: "AB" with scope "A" comes back as
        // "AB". A name shorter than the scope loses only its shared part up to the last '_', so
        // "A_B" with scope "A_B_C" gives "B".
        return ulen == slen ? scope : unscoped.substring(used,ulen);
     }

    //--------------------------------------------------------------------
    public String relativeName(ContainedNode p, ContainerNode currentContainer) {
        // Uses '.' as the separator and passes false as the final argument to the TypeMapper
        // overload.
        return relativeName(p, currentContainer, ".", false);
    }

     //--------------------------------------------------------------------
    private static String removeLeadingUnderbar(String in) {
        if (in != null) {
            // Removes one underbar only, so "__x" gives "_x"; the input must be non-empty because
            // its first character is read.
            return (in.charAt(0) == '_') ? in.substring(1) : in;
        }
        return null;
    }

}
