package com.mivotro.vbroker.compiler.tools.cmdline;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

/** Command-line processor, initialized by supplying a set of resource
 * bundles.
 *
 * Each key of a bundle names a command-line entry; its value is a
 * comma-separated specification whose first element is the type name:
 * <ul>
 * <li><code>BOOL,usage,flag1,flag2,afterString,alias</code>: flag1 sets
 * the value to true, flag2 sets it to false.
 * <li><code>STRING,space,usage,flag,afterString,alias</code> and
 * <code>LIST,space,usage,flag,afterString,alias</code>: space is
 * <code>true</code> if the value follows the flag as a separate
 * argument, <code>false</code> if it is attached to a two-character
 * flag.
 * <li><code>PAIR,usage,flag,afterString,alias</code> and
 * <code>DICT,usage,flag,afterString,alias</code>: the flag is followed
 * by a name and a value.
 * <li><code>BUILTIN,usage,flag,afterString,operator</code>: the operator
 * is <code>USAGE</code> or <code>VERSION</code>.
 * </ul>
 * Empty elements get defaults.
 *
 * Some examples follow.
 * <ul>
 * <li>The boolean (toggle switch) <code>a</code>:
 *   <code>a=BOOL,Toggle a,-a,-noa,,</code>
 * <li>The string <code>b</code>:
 *   <code>b=STRING,true,Arg for b,-b,,</code>
 * <li>The VERSION builtin: <code>builtin0=BUILTIN,,-v,,VERSION</code>
 * <li>The USAGE builtin: <code>builtin1=BUILTIN,,-help,,USAGE</code>
 * </ul>
 *
 * When you are done reading the command-line, each entry will either
 * be Boolean valued (<code>BOOL</code>), <code>String</code> valued
 * (<code>STRING</code>), a <code>Vector</code> of <code>String</code>
 * (<code>LIST</code>), a two-element <code>String</code> array
 * (<code>PAIR</code>) or a Dictionary (<code>DICT</code>).
 *
 * Generated entries:
 * <ul>
 * <li> <code>REMAINING</code>: words not starting with '-' or
 * <code>'+'</code> that are not associated with a command-line switch.
 * <li> <code>UNRECOGNIZED</code>: words starting with '-' or
 * <code>'+'</code> that are not associated with a command-line switch.
 * <li> <code>INVALID</code>: names of switches that lacked their
 * arguments.
 * <li> <code>ERRORS</code>: set when an entry was added to
 * <code>INVALID</code>.
 * </ul>
 */
public final class CLProcessor {

    /** Invalid type exception class. */
    public static final class InvalidTypeException extends Exception {
        private final int ActualType;
        private final String Name;
        private final int RequestedType;

        /** Creates a new <code>InvalidTypeException</code> instance. */
        public InvalidTypeException() {
            super();
            Name = null;
            ActualType = -1;
            RequestedType = -1;
        }

        /** Creates an <code>InvalidTypeException</code> with the given message. */
        public InvalidTypeException(String name, int actualType, int requestedType) {
            super("\"" + name + "\" with type " + actualType +
                  " was accessed as type " + requestedType + ".");
            Name = name;
            ActualType = actualType;
            RequestedType = requestedType;
        }
    }

    /** Missing name exception class. */
    public static final class MissingNameException extends Exception {
        private final String Name;

        /** Creates a new <code>MissingNameException</code> instance. */
        public MissingNameException() {
            super();
            Name = null;
        }

        /** Creates an <code>MissingNameException</code> with a message. */
        public MissingNameException(String name) {
            super("\"" + name + "\" not found in command line repository");
            Name = name;
        }
    }

    /** Arg kind. */
    private final static class Arg {
        /**
         * One parsed specification. Flag2 is set only by the BOOL constructor and NeedsSpace only
         * by the STRING and LIST constructor; empty optional fields are stored as null.
         */
        final String AfterString;
        final String AliasFor;
        final String Flag1;
        final String Flag2;
        final boolean NeedsSpace;
        final String Usage;
        final String Name;
        final int Type;

        /**
         * Used for PAIR, DICT and BUILTIN entries.
         */
        Arg(String name,
            int type,
            String usage,
            String flag1,
            String afterString,
            String aliasFor) {
            Name = name;
            Type = type;
            NeedsSpace = false;
            Usage = (usage == null || usage.equals("") ? null : usage);
            Flag1 = (flag1 == null || flag1.equals("") ? null : flag1);
            Flag2 = null;
            AfterString = (afterString == null || afterString.equals("") ?
                           null : afterString);
            AliasFor = (aliasFor == null || aliasFor.equals("") ?
                        null : aliasFor);
        }

        /**
         * Used for STRING and LIST entries; space decides whether the value is the next word or
         * attached to the flag.
         */
        Arg(String name,
            int type,
            boolean space,
            String usage,
            String flag1,
            String afterString,
            String aliasFor) {
            Name = name;
            Type = type;
            NeedsSpace = space;
            Usage = (usage == null || usage.equals("") ? null : usage);
            Flag1 = (flag1 == null || flag1.equals("") ? null : flag1);
            Flag2 = null;
            AfterString = (afterString == null || afterString.equals("") ?
                           null : afterString);
            AliasFor = (aliasFor == null || aliasFor.equals("") ?
                        null : aliasFor);
        }

        /**
         * Used for BOOL entries; the type is fixed.
         */
        Arg(String name,
            String usage,
            String flag1,
            String flag2,
            String afterString,
            String aliasFor) {
            Name = name;
            Type = BOOL;
            NeedsSpace = false;
            Usage = (usage == null || usage.equals("") ? null : usage);
            Flag1 = (flag1 == null || flag1.equals("") ? null : flag1);
            Flag2 = (flag2 == null || flag2.equals("") ? null : flag2);
            AfterString = (afterString == null || afterString.equals("") ?
                           null : afterString);
            AliasFor = (aliasFor == null || aliasFor.equals("") ?
                        null : aliasFor);
        }
    }

    /** Name kind. */
    private final static class Name {
        /**
         * Value is a Boolean, String, Vector, String array or Dictionary according to Type, null
         * for BUILTIN and until a value is read.
         */
        final int Type;
        Object Value;

        Name(int type, Object value) {
            Type = type;
            Value = value;
        }
    }


    // Instance data

    private Dictionary FlagTable;
    /**
     * Position of the word being processed in Strings; the process methods move it past consumed
     * values.
     */
    private int Index;
    private Dictionary NameTable;
    private Vector NameLog;
    private Vector ArgLog;
    private String Version;
    /**
     * Working copy of the current argument list; after strings are inserted into it during
     * reading.
     */
    private Vector Strings;

    // Types

    /** Boolean types. */
    public final static int BOOL = 1;
    /** String types. */
    public final static int STRING = 2;
    /** List types. */
    public final static int LIST = 3;
    /** Pair types. */
    public final static int PAIR = 4;
    /** Dictionary types. */
    public final static int DICT = 5;
    /** Builtin types. */
    public final static int BUILTIN = 6;

    /** Creates a new <code>CLProcessor</code> instance with the given
     * version and resource bundle set.
     *
     * The version string is printed by the <code>VERSION</code>
     * builtin.
     *
     * @param version version string.
     * @param bundles a resource bundle list.
     * @exception NullPointerException if bundles is null.
     */
    public CLProcessor(final String version,
                       final ResourceBundle[] bundles) {
        super();


        NameTable = null;
        FlagTable = null;

        Version = version;

        ArgLog = new Vector();
        NameLog = new Vector();

        // Both tables must exist before initialize, since reset walks NameTable and parsing fills
        // both.
        NameTable = new Hashtable();
        FlagTable = new Hashtable();

        initialize(bundles);
    }

    /** Processes an argument list.
     *
     * Values are added to the current values.
     *
     * @param args argument list.
     * @return false if an argument was invalid or unrecognized, else true.
     * @exception NullPointerException if args is null.
     */
    public boolean add(final String[] args) {
        return read(args, true);
    }

    /** Processes an argument list in two passes.
     *
     * Values are added to the current values.
     *
     * @param beforeArgs first argument list.
     * @param afterArgs second argument list.
     * @return true if either list was read without problems, else false.
     */
    public boolean add(final String[] beforeArgs,
                       final String[] afterArgs) {
        boolean ok;

        ok = read(beforeArgs, false);
        // The second read sits on the left of || so it always runs; with ok on the left, a
        // successful first pass would skip the after list. Each read calls clearGeneratedValues,
        // so REMAINING, UNRECOGNIZED, INVALID and ERRORS afterwards describe only the after list.
        ok = read(afterArgs, true) || ok;

        return ok;
    }

    /**
     * tableName must already exist in NameTable. The Vector is created on first use and stored
     * back in the entry.
     */
    private void addObjectToVector(final String tableName,
                                   final Object arg) {
        Name tableNameEntry;

        tableNameEntry = (Name) NameTable.get(tableName);

        Vector values = (Vector) tableNameEntry.Value;

        if (values == null) {
            tableNameEntry.Value = values = new Vector();
        }

        values.addElement(arg);
    }


    /** Returns true if the string contains all hyphens.
     *
     * Returns false if the string is empty.
     *
     * @param string string to check.
     * @return true if the string contains all hyphens or false for an
     * empty string.
     */ 
    public static boolean allHyphens(final String string) {
        final int length;

        length = string.length();

        if (length == 0) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            if (string.charAt(i) != '-') {
                return false;
            }
        }

        return true;
    }

    /** Returns a vector that contains the objects in the array.
     *
     * @param array object array to vectorize.
     * @return vectorized array.
     */
    public static Vector arrayToVector(final Object[] array) {
        final Vector vector;

        vector = new Vector(array.length);

        for (int i = 0; i < array.length; i++) {
            vector.addElement(array[i]);
        }

        return vector;
    }

    private void clearGeneratedValues() {
        NameTable.put("REMAINING", new Name(LIST, null));
        NameTable.put("UNRECOGNIZED", new Name(LIST, null));
        NameTable.put("INVALID", new Name(LIST, null));
        NameTable.put("ERRORS", new Name(CLProcessor.BOOL, Boolean.FALSE));
    }

    /** Returns true if errors occurred.
     *
     * The method {@link #read read} resets the errors flag.
     *
     * @return true if errors occurred, else false.
     * @see #read
     */
    public boolean errors() {
        // Before the first read there is no ERRORS entry, and the MissingNameException yields
        // false.
        try {
            return getBool("ERRORS");
        } catch (final MissingNameException e) {
            return false;
        } catch (final InvalidTypeException e) {
            return false;
        }
    }

    /**
     * Ends the JVM with status 1; callers never continue after it.
     */
    private void fatal(String msg) {
        System.err.println(msg);
        System.exit(1);
    }

    /** Returns the log of arguments read since the last reset.  Returns the
     * actual elements, not a copy.
     *
     * For BOOL and BUILTIN types, the log entry is null; for STRING and
     * LIST types, it is a one-element array (null if the value was
     * missing); for PAIR and DICT types, it is a two-element array.
     *
     * @return the argument read log since the last reset.
     */
    public Vector getArgLog() {
        return ArgLog;
    }

    /** Returns the boolean value of the name specified.
     *
     * @param name key name.
     * @return the boolean value of the name specified.
     * @exception InvalidTypeException if the name specified has a different type.
     * @exception MissingNameException if the key specified is missing.
     */
    public boolean getBool(final String name)
        throws InvalidTypeException, MissingNameException {
        final Name q;

        q = (Name) NameTable.get(name);

        if (q == null) {
            throw new MissingNameException(name);
        } else if (q.Type != BOOL) {
            throw new InvalidTypeException(name, q.Type, BOOL);
        }

        return ((Boolean) q.Value).booleanValue();
    }

    /** Returns the dictionary object value of the name specified.
     *
     * @param name key name.
     * @return the dictionary value of the name specified.
     * @exception InvalidTypeException if the name specified has a different type.
     * @exception MissingNameException if the key specified is missing.
     */
    public Dictionary getDict(final String name)
        throws InvalidTypeException, MissingNameException {
        final Name q;

        q = (Name) NameTable.get(name);

        if (q == null) {
            throw new MissingNameException(name);
        } else if (q.Type != DICT) {
            throw new InvalidTypeException(name, q.Type, DICT);
        }

        return (Dictionary) q.Value;
    }

    /** Returns the list value of the name specified.
     *
     * @param name key name.
     * @return the list value of the name specified.
     * @exception InvalidTypeException if the name specified has a different type.
     * @exception MissingNameException if the key specified is missing.
     */
    public Vector getList(final String name)
        throws InvalidTypeException, MissingNameException {
        final Name q;

        q = (Name) NameTable.get(name);

        if (q == null) {
            throw new MissingNameException(name);
        } else if (q.Type != LIST) {
            throw new InvalidTypeException(name, q.Type, LIST);
        }

        return (Vector) q.Value;
    }

    /** Returns the name log of arguments read since the last reset.
     *
     * @return the name log of arguments read since the last reset.
     */
    public Vector getNameLog() {
        return NameLog;
    }

    /** Returns the <code>String</code> pair of the name specified.
     *
     * @param name key name.
     * @return the string pair value of the name specified.
     * @exception InvalidTypeException if the name specified has a different type.
     * @exception MissingNameException if the key specified is missing.
     */
    public String[] getPair(final String name)
        throws InvalidTypeException, MissingNameException {
        final Name q;

        q = (Name) NameTable.get(name);

        if (q == null) {
            throw new MissingNameException(name);
        } else if (q.Type != PAIR) {
            throw new InvalidTypeException(name, q.Type, PAIR);
        }

        return (String[]) q.Value;
    }

    /** Returns the string value of the name specified.
     *
     * @param name key name.
     * @return the string value of the name specified.
     * @exception InvalidTypeException if the name specified has a different type.
     * @exception MissingNameException if the key specified is missing.
     */
    public String getString(final String name)
        throws InvalidTypeException, MissingNameException {
        final Name q;

        q = (Name) NameTable.get(name);

        if (q == null) {
            throw new MissingNameException(name);
        } else if (q.Type != STRING) {
            throw new InvalidTypeException(name, q.Type, STRING);
        }

        return (String) q.Value;
    }

    /** Returns the type of the name specified.
     *
     * @param name key name.
     * @return the type of the name specified.
     * @exception MissingNameException if the key specified is missing.
     */
    public int getType(final String name) throws MissingNameException {
        final Name q;

        q = (Name) NameTable.get(name);

        if (q == null) {
            throw new MissingNameException(name);
        }

        return q.Type;
    }

    /** Initializes (primes) the argument processor.
     *
     * Every key of every bundle is parsed as an entry specification;
     * keys with malformed specifications are reported on
     * <code>System.err</code>.
     *
     * @param bundles resource bundle list.
     * @exception NullPointerException if bundles is null.
     */
    public void initialize(final ResourceBundle[] bundles) {
        String key;

        // reset only clears values, so entries from an earlier initialize survive and builtins can
        // be reinstalled over them.
        reset();

        // Builtin names must exist before the bundles are parsed so verifyNotBuiltin can reject
        // entries that reuse VERSION or USAGE, and so processBUILTIN can find them.
        installBuiltins();

        for (int i = 0; i < bundles.length; i++) {
            for (final Enumeration e = bundles[i].getKeys(); e.hasMoreElements();) {
                key = (String) e.nextElement();

                if (parseAndRecord(key, bundles[i].getString(key)) == null) {
                    System.err.println("Command-line property for key " +
                                       key + " had errors.");
                }
            }
        }
    }

    /**
     * Inserts the space-separated words of afterString into Strings starting at index, in order,
     * so the read loop handles them next as if they had been typed there. For "-x -y" at index 5,
     * "-x" lands at 5, "-y" at 6, and the old element at 5 moves to 7. Consecutive spaces produce
     * empty words.
     */
    private void insertAfterString(final String afterString, int index) {
        int i;
        String s;

        s = afterString;
        i = -1;

        while ((i = s.indexOf(' ')) != -1) {
            Strings.insertElementAt(s.substring(0, i), index++);
            s = s.substring(i + 1, s.length());
        }

        // The last word has no trailing space.
        if (s.length() > 0) {
            Strings.insertElementAt(s, index);
        }
    }

    // Internal builtin generators

    private void installBuiltins() {
        NameTable.put("VERSION", new Name(BUILTIN, null));
        NameTable.put("USAGE", new Name(BUILTIN, null));
    }

    /** Returns the invalid arguments list.  Returns the actual element
     * that stores the list, not a copy.
     *
     * @return the invalid arguments list.
     */
    public Vector invalidArgs() {
        // Returns null before the first read, since INVALID is created by clearGeneratedValues.
        try {
            return getList("INVALID");
        } catch (MissingNameException e) {
            return null;
        } catch (InvalidTypeException e) {
            return null;
        }
    }

    private Object parseAndRecord(final String name, String key) {
        Vector vector;
        int index1;
        int index2;
        Arg spec;
        String alias;
        String afterString;
        String flag1;
        String flag2;
        String[] elements;
        String space;
        String type;
        String usage;

        vector = new Vector();

        // index1 is always 0 because key is cut after each comma. For "BOOL,Toggle a,-a,-noa,,"
        // this yields "BOOL", "Toggle a", "-a", "-noa" and one empty element. The final empty
        // piece is dropped by the length check below, while empty interior elements stay as "" and
        // receive defaults.
        for (index1 = 0, index2 = 0; (index2 = key.indexOf(',', index1))
             != -1; index1 = 0) {
            vector.addElement(key.substring(index1, index2).trim());
            key = key.substring(index2 + 1, key.length());
        }

        if (key.length() > 0) {
            // The last element has no trailing comma.
            vector.addElement(key.trim());
        }

        elements = new String[vector.size()];

        vector.copyInto(elements);

        if (elements.length == 0) {
            return null;
        }

        type = elements[0];

        int t = typeNameToType(type);

        // Only an empty specification or an unknown type name returns null, which initialize
        // reports and skips. Every other malformed specification calls fatal and ends the process.
        if (t == -1) {
            return null;
        } else if (t == BOOL) {
            usage = (elements.length > 1 ? elements[1] : null);

            if (usage == null || usage.length() == 0) {
                usage = "enable [disable] " + name;
            }

            // Flag1, set true
            flag1 = (elements.length > 2 ? elements[2] : null);

            if (flag1 == null || flag1.length() == 0) {
                flag1 = "-" + name;
            }

            // Flag2, set false
            flag2 = (elements.length > 3 ? elements[3] : null);

            if (flag2 == null || flag2.length() == 0) {
                flag2 = "-no" + name;
            }

            afterString = (elements.length > 4 ? elements[4] : null);
            alias = (elements.length > 5 ? elements[5] : null);
            spec = new Arg(name, usage, flag1, flag2, afterString, alias);

            // Both flags map to the same spec; processBOOL tells them apart by comparing the word
            // with Flag1.
            FlagTable.put(flag1, spec);
            FlagTable.put(flag2, spec);

            final String realName = realName(spec);
            verifyNotBuiltin(realName);
            // NameTable is keyed by the alias when one is given, so several entries with the same
            // alias share one value.
            NameTable.put(realName, new Name(t, Boolean.FALSE));
        } else if (t == STRING || t == LIST) {
            if (elements.length == 1) {
                fatal("Missing `space' specifier");
            }

            space = elements[1];

            if (!(space.equals("true") || space.equals("false"))) {
                fatal("Malformed `space' specifier (true or false expected)");
            }

            // Without a usage element, create a general usage.
            if (elements.length > 2 && elements[2].length() > 0)
                usage = elements[2];
            else if (t == STRING)
                usage = "set " + name + " to <arg>";
            else // type == LIST
                usage = "add <arg> to the " + name + " list";

            flag1 = (elements.length > 3 ? elements[3] : null);

            if (flag1 == null || flag1.length() == 0) {
                flag1 = "-" + name;
            }

            afterString = (elements.length > 4 ? elements[4] : null);
            alias = (elements.length > 5 ? elements[5] : null);
            spec = new Arg(name, t, space.equals("true"), usage, flag1, afterString, alias);

            FlagTable.put(flag1, spec);
            final String realName = realName(spec);
            verifyNotBuiltin(realName);
            NameTable.put(realName, new Name(t, null));
        } else if (t == PAIR || t == DICT) {
            // Without a usage, create a general usage.
            usage = (elements.length > 1 ? elements[1] : null);

            if (usage == null || usage.length() == 0) {
                if (t == PAIR) {
                    usage = "set " + name + " <name> to <value>";
                } else // type == DICT
                {
                    usage = "add name=value to " + name;
                }
            }

            flag1 = (elements.length > 2 ? elements[2] : null);

            if (flag1 == null || flag1.length() == 0) {
                flag1 = "-" + name;
            }

            afterString = (elements.length > 3 ? elements[3] : null);
            alias = (elements.length > 4 ? elements[4] : null);
            spec = new Arg(name, t, usage, flag1, afterString, alias);

            FlagTable.put(flag1, spec);
            final String realName = realName(spec);
            verifyNotBuiltin(realName);
            NameTable.put(realName, new Name(t, null));
        } else {
            // BUILTIN
            usage = (elements.length > 1 ? elements[1] : null);

            flag1 = (elements.length > 2 ? elements[2] : null);

            if (flag1 == null || flag1.length() == 0) {
                flag1 = "-" + name;
            }

            afterString = (elements.length > 3 ? elements[3] : null);
            alias = (elements.length > 4 ? elements[4] : null);

            // For a BUILTIN the alias element selects the operator. The entry gets a flag but no
            // NameTable value of its own; processBUILTIN looks the alias up among the names from
            // installBuiltins.
            if (!(alias != null && (alias.equals("USAGE") ||
                                    alias.equals("VERSION")))) {
                fatal("BUILTIN types must reference one of the operators: USAGE, VERSION");
            }

            if (usage == null || usage.length() == 0) {
                if (alias.equals("USAGE")) {
                    usage = "print this list";
                } else {
                    usage = "print software version";
                }
            }

            spec = new Arg(name, t, usage, flag1, afterString, alias);
            FlagTable.put(flag1, spec);
        }

        return spec;
    }

    private boolean processBOOL(final Arg arg,
                                final boolean asAdd) {
        final Name tableNameEntry;

        tableNameEntry = (Name) NameTable.get(realName(arg));

        // True when the word is Flag1, false when it is Flag2. Index is not advanced because a
        // BOOL takes no value.
        tableNameEntry.Value = (Strings.elementAt(Index).equals(arg.Flag1)? Boolean.TRUE : Boolean.FALSE);
        ArgLog.addElement(null);

        // The after string is inserted only when asAdd is true, so the before list of a two-pass
        // read never expands it.
        if (asAdd && arg.AfterString != null) {
            insertAfterString(arg.AfterString, Index + 1);
        }

        return true;
    }

    private void processBUILTIN(final Arg arg) {
        Name q;

        q = (Name) NameTable.get(arg.AliasFor);

        if (q.Type != BUILTIN) {
            fatal("Flag specified BUILTIN, but name had type " + q.Type + ".");
        }

        // A BUILTIN prints and reading then continues with the next word.
        if (arg.AliasFor.equals("VERSION")) {
            version();
        } else if (arg.AliasFor.equals("USAGE")) {
            System.out.println(usage());
        } else {
            fatal("Unknown BUILTIN name " + arg.AliasFor + ": cannot handle.");
        }

        ArgLog.addElement(null);
    }

    private boolean processPAIR(final Arg arg,
                                final boolean asAdd,
                                final boolean replace) {
        String name;
        String key;

        // Both a name and a value must follow the flag. With 3 words and the flag at Index 1, 1 +
        // 2 = 3 is not below the size, so the entry is recorded as invalid and nothing is
        // consumed.
        if (Index + 2 >= Strings.size()) {
            ((Name) NameTable.get("ERRORS")).Value = Boolean.TRUE;
            addObjectToVector("INVALID", realName(arg));
            ArgLog.addElement(new String[2]); // Empty (two) element array.
            return false;
        }

        // Take the first element as the pair key.
        key = (String) Strings.elementAt(Index + 1);

        // Take the second element as the pair value.
        name = (String) Strings.elementAt(Index + 2);

        final String[] value = new String[]{key, name};
        final String realName = realName(arg);
        final Name q = (Name) NameTable.get(realName);

        // PAIR keeps only the latest name and value. DICT collects them, and a repeated name
        // overwrites its earlier value.
        if (replace) {
            q.Value = value;
        } else {
            Dictionary entry;

            entry = (Dictionary) q.Value;

            if (entry == null) {
                entry = new Hashtable(10);
                q.Value = entry;
            }

            entry.put(key, name);
        }

        ArgLog.addElement(value);
        // Skips the two consumed words; the loop's own increment then moves past the value.
        Index += 2;

        // Index + 1 is the word after the consumed value, so the inserted words follow this flag
        // and its arguments.
        if (asAdd && arg.AfterString != null) {
            insertAfterString(arg.AfterString, Index + 1);
        }

        return true;
    }

    private boolean processSTRING(final Arg arg,
                                  final boolean asAdd,
                                  final boolean replace) {
        String name;

        if (arg.NeedsSpace) {
            // The flag is the last word, so its value is missing.
            if (Index + 1 == Strings.size()) {
                ((Name) NameTable.get("ERRORS")).Value = Boolean.TRUE;
                addObjectToVector("INVALID", realName(arg));
                ArgLog.addElement(null);
                return false;
            } else {
                name = (String) Strings.elementAt(Index + 1);
                final String realName = realName(arg);
                final Name q = (Name) NameTable.get(realName);

                // STRING keeps only the last value; LIST appends every value in order.
                if (replace) {
                    q.Value = name;
                } else {
                    addObjectToVector(realName, name);
                }

                ArgLog.addElement(new String[]{name});
                Index++;

                // Index already points at the consumed value, so insertion lands after it.
                if (asAdd && arg.AfterString != null) {
                    insertAfterString(arg.AfterString, Index + 1);
                }

                return true;
            }
        } else {
            // Reached for entries whose NeedsSpace is false. Everything after the first two
            // characters is the value, so "-Ifoo" gives "foo".
            name = (String) Strings.elementAt(Index);

            // Skip the two-character flag; the rest is the value.
            name = name.substring(2, name.length());

            final String realName = realName(arg);
            final Name q = (Name) NameTable.get(realName);

            if (replace) {
                q.Value = name;
            } else {
                addObjectToVector(realName, name);
            }

            ArgLog.addElement(new String[]{name});

            // The value is attached to the flag word, so insertion follows that same word.
            if (asAdd && arg.AfterString != null) {
                insertAfterString(arg.AfterString, Index + 1);
            }

            return true;
        }
    }

    /**
     * Returns true only when the word is kept in REMAINING. Unrecognized flags and null or empty
     * words make read return false. Words made only of hyphens, such as "-" or "--", count as
     * remaining arguments, not flags.
     */
    private boolean processUnrecognizedWord() {
        boolean ok = false;
        // The argument matches no flag.  Words beginning with '-' or
        // '+' are unrecognized flags; other words are kept as
        // remaining arguments.
        String name2 = (String) Strings.elementAt(Index);

        if (name2 == null || name2.equals("")) {
            // Do nothing.
            ;
        } else {
            final char c = name2.charAt(0);

            if ((c == '-' && !allHyphens(name2)) || c == '+') {
                addObjectToVector("UNRECOGNIZED", name2);
            } else {
                // It cannot be associated with a particular entry and
                // does not have a leading hyphen or plus.  Just grab it.
                addObjectToVector("REMAINING", name2);
                ok = true;
            }
        }

        return ok;
    }

    private boolean read(final String[] newElements,
                         final boolean asAdd) {
        boolean ok;

        ok = true;

        // Generated entries are recreated on every read, so their contents cover this argument
        // list only.
        clearGeneratedValues();

        // Build the argument stack.
        Strings = arrayToVector(newElements);

        // Index is a field because the process methods advance it past consumed values. Strings
        // can grow inside the loop when after strings are inserted, so the size is read again on
        // every pass.
        for (Index = 0; Index < Strings.size(); Index++) {
            String name = (String) Strings.elementAt(Index);
            Arg arg = (Arg) FlagTable.get(name);

            // With no exact match, a word longer than two characters may be a two-character flag
            // with its value attached, so "-Ifoo" is tried as "-I". Words of two characters or
            // fewer go straight to the unrecognized path.
            if (arg == null) {
                if (name.length() <= 2) {
                    final boolean processOK = processUnrecognizedWord();
                    ok = ok && processOK;
                    continue; // On to the next argument
                }

                // Try the two-character prefix as a flag with its value attached.
                name = name.substring(0, 2);
                final Arg newArg = (Arg) FlagTable.get(name);

                if (newArg == null ||
                    // If it needs a space, the value cannot be attached.
                    newArg.NeedsSpace == true ||
                    // Only STRINGs and LISTs take attached values.
                    !(newArg.Type == STRING || newArg.Type == LIST)) {
                    final boolean processOK = processUnrecognizedWord();
                    ok = ok && processOK;
                    continue; // On to the next argument
                }
                
                arg = newArg;
            }

            // NameLog and ArgLog grow together: every matched flag adds one name here and each
            // process method adds exactly one ArgLog entry, so the two logs stay index-aligned.
            NameLog.addElement(realName(arg));
            boolean processOK = true;

            switch (arg.Type) {
                case BOOL: {
                    processOK = processBOOL(arg, asAdd);
                    break;
                }
                case BUILTIN: {
                    processBUILTIN(arg);
                    break;
                }
                case DICT: {
                    processOK = processPAIR(arg, asAdd, false);
                    break;
                }
                case LIST: {
                    processOK = processSTRING(arg, asAdd, false);
                    break;
                }
                case STRING: {
                    processOK = processSTRING(arg, asAdd, true);
                    break;
                }
                case PAIR: {
                    processOK = processPAIR(arg, asAdd, true);
                    break;
                }
            }

            ok = ok && processOK;
        }

        return ok;
    }

    /**
     * Values are stored under the alias when an entry has one, else under its own name.
     */
    String realName(final Arg arg) {
        return arg.AliasFor != null ? arg.AliasFor : arg.Name;
    }

    /** Returns the remaining arguments.  Returns the actual element
     * that stores the list, not a copy.
     *
     * @return the remaining arguments.
     */
    public Vector remainingArgs() {
        try {
            return getList("REMAINING");
        } catch (MissingNameException e) {
            return null;
        } catch (InvalidTypeException e) {
            return null;
        }
    }

    /** Replaces the existing set values with the values from the
     * provided argument list.
     *
     * Any previous values are lost.
     *
     * @param args argument list.
     * @return false if an argument was invalid or unrecognized, else true.
     * @exception NullPointerException if args is null.
     */
    public boolean replace(final String[] args) {
        reset();
        return read(args, true);
    }

    /** Replaces the existing set values with the values from the
     * two provided argument lists in two passes.
     *
     * Any previous values are lost.
     *
     * @param beforeArgs first argument list.
     * @param afterArgs	 second argument list.
     * @return true if either list was read without problems, else false.
     */
    public boolean replace(final String[] beforeArgs,
                           final String[] afterArgs) {
        boolean ok;

        reset();

        ok = read(beforeArgs, false);
        // The second read stays on the left of || so it runs even when the first pass succeeded,
        // and its generated values replace those of the first pass.
        ok = read(afterArgs, true) || ok;

        return ok;
    }

    /**
     * Values go back to FALSE for BOOL and null otherwise, so getBool never unboxes null on a
     * declared BOOL. Entries themselves are kept: NameTable and FlagTable are never emptied, so a
     * later initialize adds to the earlier definitions. Generated entries get fresh values only in
     * clearGeneratedValues.
     */
    private void reset() {
        for (final Enumeration e = NameTable.elements(); e.hasMoreElements();) {
            final Name name = (Name) e.nextElement();
            name.Value = (name.Type == BOOL ? Boolean.FALSE : null);
        }

        // The logs are cleared only here, so add accumulates log entries across calls while
        // replace and initialize start them fresh.
        NameLog.setSize(0);
        ArgLog.setSize(0);
    }

    /** Returns the type code corresponding to the type string.
     *
     * @param name type name.
     * @return the type code (or -1) corresponding to the type string.
     */
    public int typeNameToType(final String name) {
        // Matching is case-sensitive; parseAndRecord trims the element before calling.
        if (name.equals("BOOL")) {
            return BOOL;
        } else if (name.equals("STRING")) {
            return STRING;
        } else if (name.equals("LIST")) {
            return LIST;
        } else if (name.equals("PAIR")) {
            return PAIR;
        } else if (name.equals("DICT")) {
            return DICT;
        } else if (name.equals("BUILTIN")) {
            return BUILTIN;
        }

        // Else an invalid type.
        return -1;
    }

    /** Returns the unrecognized arguments.  Returns the actual element
     * that stores the list, not a copy.
     *
     * @return the unrecognized arguments.
     */
    public Vector unrecognizedArgs() {
        try {
            return getList("UNRECOGNIZED");
        } catch (MissingNameException e) {
            return null;
        } catch (InvalidTypeException e) {
            return null;
        }
    }

    /** Returns the usage for the argument processor.
     *
     * @return usage for the argument processor.
     */
    public String usage() {
        final String newline = System.getProperty("line.separator");
        final StringBuffer buf = new StringBuffer("Usage:" + newline);

        // Collect the entries into an array for sorting.
        final Arg[] entries = new Arg[FlagTable.size()];
        int index = 0;
        int j;

        for (final Enumeration e = FlagTable.keys(); e.hasMoreElements();) {
            final String key = (String) e.nextElement();
            final Arg newArg = (Arg) FlagTable.get(key);

            // If is a second-name alias, skip it.  Otherwise add it to
            // the array of key descriptors.
            if (newArg.Flag2 == null || newArg.Flag2 != key) {
                entries[index++] = newArg;
            }
        }
        
        // Sort by first flag.
        for (int i = 0; i < index; i++) {
            for (j = i + 1; j < index; j++) {
                if (entries[i].Flag1.compareTo(entries[j].Flag1) > 0) {
                    final Arg entry = entries[j];
                    entries[j] = entries[i];
                    entries[i] = entry;
                }
            }
        }

        // Find maximum key size.
        int size = -1;
        int keySize;

        for (int i = 0; i < index; i++) {
            keySize = entries[i].Flag1.length();

            if (entries[i].Flag2 != null) {
                // With "-a" and "-noa" this gives 2 + 4 + 3 = 9, the width of "-a [-noa]".
                keySize += entries[i].Flag2.length() + 3; // 3 is the size of
                // ' ['
                // ']'
            }

            if (keySize > size) {
                size = keySize;
            }
        }

        for (int i = 0; i < index; i++) {
            keySize = entries[i].Flag1.length();
            buf.append(" ");
            buf.append(entries[i].Flag1);

            if (entries[i].Flag2 != null) {
                buf.append(" [");
                buf.append(entries[i].Flag2);
                buf.append("]");
                keySize += entries[i].Flag2.length() + 3; // 3 is the size of
                // ' ['
                // ']'
            }

            // Pad the keys to maximum length plus 3.
            keySize = size - keySize + 3;

            for (int j2 = 0; j2 < keySize; j2++) {
                buf.append(".");
            }

            buf.append(entries[i].Usage);
            buf.append(newline);
        }

        return buf.toString();
    }

    private void verifyNotBuiltin(final String name) {
        final Name q;
        q = (Name) NameTable.get(name);

        // Builtin names cannot be reused.
        if (q != null && q.Type == BUILTIN) {
            fatal("Cannot redefine builtin name \"" + name + "\".");
        }
    }

    private void version() {
        System.out.println(Version);
    }
}
