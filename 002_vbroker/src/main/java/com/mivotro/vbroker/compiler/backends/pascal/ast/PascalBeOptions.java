/*
 * Holds the Pascal back end's command-line settings. parse lets the common parser handle its flags
 * first, then scans the remaining arguments for Pascal flags. For each one it recognizes, it sets
 * the matching field and nulls that argument, so the caller gets back only unrecognized arguments.
 * The generate, overwrite, extension and output-directory settings are static, so they are shared
 * by every instance, while the hint and experimental switches belong to one instance. Loading the
 * class runs a version-library check once, before any instance exists.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.util.Version;

import java.util.Hashtable;

/**
 * Option variables for the Pascal back end. The sequence of events is as follows:
 * <ol>
 * <li>The front end calls the parse() method with command line args</li>
 * <li>The parse-method initializes the fields</li>
 * <li>Visitors to the AST use the fields to determine their output.</li>
 * </ol>
 */
public final class PascalBeOptions extends CommonOptions {
    protected static final transient boolean trace = false;

    public static final String VERSION = "";

    /**
     * Defaults used until parse sees the matching generate_ flag; because these are static,
     * parsing on any instance changes them for all instances.
     */
    public static boolean generateEmptyUnits = false;
    public static boolean generateInterfaces = true;
    public static boolean generateStubs = true;
    public static boolean generateSkeletons = true;
    public static boolean generateImplementations = true;

    /**
     * These variables control whether existing units may be overwritten.
     */
    public static boolean overwriteInterfaces = true;
    public static boolean overwriteStubs = true;
    public static boolean overwriteSkeletons = true;
    /**
     * Implementation units default to not being overwritten, unlike the other three kinds, and
     * this is the only overwrite flag parse accepts without the experimental switch.
     */
    public static boolean overwriteImplementations = false;

    /**
     * Enables the experimental overwrite options for interface, stub and skeleton units.
     */
    boolean daveOptions = false;

    /**
     * Instance field, unlike the generate flags; set by -idl_hints and cleared by -no_idl_hints.
     */
    public boolean idlHints = false;

    /**
     * Set by -hints and cleared by -no_hints, not by a code_hints flag.
     */
    public boolean codeHints = false;

    /**
     * Suffixes and file extension for the four kinds of unit; nothing in this class changes them.
     */
    public static String interfaceExtension = "_i";
    public static String clientExtension = "_c";
    public static String serverExtension = "_s";
    public static String implExtension = "_impl";
    public static String fileExtension = ".pas";

    /**
     * All output directories start as null and are never assigned in this class.
     */
    public static String outputIDirectory = null;
    public static String outputCDirectory = null;
    public static String outputSDirectory = null;
    public static String outputPDirectory = null;
    public static String outputADirectory = null;
    public static String outputBDirectory = null;
    public static boolean bUseBaseDirectory = false;

    /**
     * Created empty for each instance; this class never fills it.
     */
    public Hashtable keywordMap = new Hashtable();

    /**
     * This is a list of parameter-names that are interpreted as having been deprecated.
     */

    private static final Hashtable _deprecatedMap = new Hashtable();
    static {
        // Each key is an old flag and its value is the flag that replaces it.
        _deprecatedMap.put("-incl_files_code", "-gen_included_files");
        _deprecatedMap.put("-no_skel", "-no_servant");
        _deprecatedMap.put("-verbose", "-XXX_debug");
    }

    /**
     * This is a list of parameter-names that are interpreted as having been eliminated.
     */

    private static final Hashtable _eliminatedMap = new Hashtable();
    static {
        // Every value is Boolean.TRUE, so only the set of keys carries information.
        _eliminatedMap.put("-no_stub", Boolean.TRUE);
        _eliminatedMap.put("-deprecated_skel", Boolean.TRUE);
        _eliminatedMap.put("-back_compat", Boolean.TRUE);
        _eliminatedMap.put("-pseudo", Boolean.TRUE);
        _eliminatedMap.put("-smart_stub", Boolean.TRUE);
        _eliminatedMap.put("-all_serializable", Boolean.TRUE);
        _eliminatedMap.put("-serializable", Boolean.TRUE);
        _eliminatedMap.put("-interface", Boolean.TRUE);
    }

    private static final String _evalStampString = "";

    // Note that class-initialization has side-effects.
    static {
        // Runs once when the class is first initialized, for instance when the node factory's
        // makeOptions first constructs an instance.
        Version.checkLicense(_evalStampString);
    }

    public PascalBeOptions(ErrorReporter ER) {
        super(ER);
        // Assigned after super(ER), so this value replaces whatever the common constructor left in
        // the inherited field.
        _genInclFiles = true;
    }

    /**
     * Overrides the common hook so the table it returns is this class's old-to-new flag map.
     */
    protected Hashtable deprecatedMap() {
        return _deprecatedMap;
    }

    /**
     * Overrides the common hook with this back end's set of removed flags.
     */
    protected Hashtable eliminatedMap() {
        return _eliminatedMap;
    }

    /**
     * Returns the usage string
     */
    public String[] getUsage() {
        // The common usage keys come first, followed by the Pascal-specific keys in the order
        // listed.
        String[] common = super.getUsage();
        String[] addon = {
            "Comp.Tools.CLflag.genEmptyUnits", "Comp.Tools.CLflag.genInterfaceUnits",
            "Comp.Tools.CLflag.genStubUnits", "Comp.Tools.CLflag.genSkeletonUnits",
            "Comp.Tools.CLflag.genImplementationUnits", "Comp.Tools.CLflag.overwriteImplementationUnits",
            "Comp.Tools.CLflag.idlHints", "Comp.Tools.CLflag.codeHints",
            "Comp.Tools.CLflag.version",
        };
        // Sized to hold both arrays; for example, 10 common entries and the 9 added ones give 19
        // slots.
        String[] ret = new String[common.length + addon.length];

        System.arraycopy(common, 0, ret, 0, common.length);
        System.arraycopy(addon, 0, ret, common.length, addon.length);

        return ret;
    }

    /**
     * Parses the command line args
     * 
     * @param args the command line args
     * @param flags the parse state flags
     */
    public String[] parse(String[] args, boolean[] flags) {
        // The common parser runs first, and the loop skips null entries, so any argument it nulled
        // is not looked at again here.
        args = super.parse(args, flags);

        // If the common parse set flags[1], Pascal flags are not examined at all.
        if (flags[1]) {
            return args;
        }

        boolean invert;
        String name;

        for (int i = 0; i < args.length; i++) {
            if (args[i] != null && args[i].startsWith("-")) {
                name = args[i];
                if (name == null) {
                    continue;
                }

                // Drops the leading dash; for example, "-no_generate_stub_units" becomes
                // "no_generate_stub_units".
                name = name.substring(1);

                // A no_ prefix is stripped and recorded in invert, so the example continues as
                // "generate_stub_units" with invert true; a bare "-" or "-no_" leaves an empty
                // name, which is skipped.
                if (name.startsWith("no_")) {
                    name = name.substring(3);
                    invert = true;
                } else {
                    invert = false;
                }

                // look for pascal options...
                if (name.equals(""))
                    continue;
                // Only IllegalArgumentException is caught; it sets both flags and returns at once,
                // leaving later arguments unscanned.
                try {
                    // Dispatches on the first letter and then compares full names; a name that
                    // matches nothing keeps its slot in args for the caller.
                    switch (name.charAt(0)) {
                    case 'g':
                        if (name.equals("generate_empty_units")) {
                            generateEmptyUnits = true ^ invert;
                            args[i] = null;
                            break;
                        }
                        if (name.equals("generate_interface_units")) {
                            generateInterfaces = true ^ invert;
                            args[i] = null;
                            break;
                        }
                        if (name.equals("generate_stub_units")) {
                            // true ^ invert gives true for the plain flag and false for the no_
                            // form, so in the example generateStubs becomes false and the argument
                            // is consumed.
                            generateStubs = true ^ invert;
                            args[i] = null;
                            break;
                        }
                        if (name.equals("generate_skeleton_units")) {
                            generateSkeletons = true ^ invert;
                            args[i] = null;
                            break;
                        }
                        if (name.equals("generate_implementation_units")) {
                            generateImplementations = true ^ invert;
                            args[i] = null;
                        }
                        break;

                    case 'o':
                        // These three are honored only if -dave appeared earlier in args, because
                        // daveOptions is read as the loop reaches each argument; otherwise they
                        // stay in args unconsumed.
                        if (name.equals("overwrite_interface_units") && daveOptions) {
                            overwriteInterfaces = true ^ invert;
                            args[i] = null;
                        }
                        if (name.equals("overwrite_stub_units") && daveOptions) {
                            overwriteStubs = true ^ invert;
                            args[i] = null;
                        }
                        if (name.equals("overwrite_skeleton_units") && daveOptions) {
                            overwriteSkeletons = true ^ invert;
                            args[i] = null;
                        }
                        // Accepted whatever daveOptions is.
                        if (name.equals("overwrite_implementation_units")) {
                            overwriteImplementations = true ^ invert;
                            args[i] = null;
                        }
                        break;

                    case 'd':
                        if (name.equals("dave")) {
                            // -no_dave turns the experimental overwrite flags off again for the
                            // arguments after it.
                            daveOptions = true ^ invert;
                            args[i] = null;

                            // The warning is printed only when the switch turns on, not for
                            // -no_dave.
                            if (daveOptions) {
                                System.out.println("Warning : Experimental features enabled;");
                                System.out
                                        .println("(options must be specified on command line after this flag.)");
                                System.out.println(" * [no]_overwrite_interface_units.");
                                System.out.println(" * [no]_overwrite_stub_units.");
                                System.out.println(" * [no]_overwrite_skeleton_units.");
                            }
                        }
                        break;

                    case 'i':
                        if (name.equals("idl_hints")) {
                            idlHints = true ^ invert;
                            args[i] = null;
                        }
                        break;

                    case 'h':
                        if (name.equals("hints")) {
                            codeHints = true ^ invert;
                            args[i] = null;
                        }
                        break;

                    case 'w':
                        if (name.equals("who")) {
                            // Prints a fixed text banner, consumes the argument and sets flags[1];
                            // the loop still goes on with the remaining arguments.
                            System.out.println("");
                            System.out.println("|   VisiBroker 3.3 & 4.1 for Delphi  |");
                            System.out.println("| Jordan Gray        Testing and QA  |");
                            System.out.println("| Morgan Fields      Runtime Library |");
                            System.out.println("| Taylor Brookside   IDL Compiler    |");
                            System.out.println("| Casey Whitfield    Chief Kahuna    |");
                            System.out.println("| Robin Lane         Product Mgr.    |");
                            System.out.println("| Kim Ashford        Product Mgr.    |");
                            System.out.println("");
                            args[i] = null;
                            flags[1] = true;
                        }
                        break;
                    }

                } catch (IllegalArgumentException ex) {
                    // Both flags are set before returning, so the caller sees the same state
                    // whichever argument failed.
                    flags[1] = true;
                    flags[0] = true;
                    return args;
                } // try
            } // if name startswith -
        } // for all args

        // Returns the array with every consumed slot nulled, in the original positions.
        return args;
    }

    /**
     * Empty override, so strict mode changes nothing for this back end.
     */
    protected void strict() {
        // No strict mode
    }

    protected void version() {
        // Reports the VERSION constant through the error reporter under that message key.
        _ER.print("Comp.Tools.javaBeVersion", new Object[] {
            VERSION,
        });
    }

    protected void warnAll(boolean b) {
        // Only delegates; no Pascal-specific warnings are added.
        super.warnAll(b);
    }
}
