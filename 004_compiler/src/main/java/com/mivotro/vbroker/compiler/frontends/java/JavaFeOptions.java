/*
 * Holds the Java front end's command-line settings and parses the options that the base Options
 * parser leaves unmatched. parse runs super.parse first, then scans the leftover arguments for
 * dash options, strips an optional no_ prefix, and fills the public fields: exported names,
 * imported pairs, IDL source files and the mapping flags. requestFlags is shared with the caller:
 * index 0 asks for the usage text and index 1 marks a parse error, after which the leftovers are
 * returned without further processing. The static maps of deprecated and eliminated flags reach
 * the base class through deprecatedMap and eliminatedMap.
 */
package com.mivotro.vbroker.compiler.frontends.java;

import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.Options;
import com.mivotro.vbroker.util.Version;

import java.util.Hashtable;
import java.util.Vector;

public final class JavaFeOptions extends Options {

    /**
     * Filled by -imported, with the key read by getArg at the option's position and the value at
     * the next position.
     */
    public Hashtable _imported = new Hashtable();

    public Vector _exported = new Vector();

    public boolean _exportAll;

    public boolean _backCompatMapping = false;

    public boolean _mangleSuffixes = false;

    /**
     * Receives the argument of each -import option, in command-line order.
     */
    public Vector _IDLsourceFiles = new Vector();

    /**
     * Maps an old spelling of a flag to its current spelling; here -exportAll maps to -export_all.
     */
    private final static Hashtable _deprecatedMap = new Hashtable();

    private final static Hashtable _eliminatedMap;

    private static final String _evalStampString = "";

    static {
        // Initialize the deprecated options map
        _deprecatedMap.put("-exportAll", "-export_all");

        // Initialize the eliminated options map
        _eliminatedMap = new Hashtable();
        _eliminatedMap.put("-system_package", Boolean.TRUE);
        _eliminatedMap.put("-no_system_package", Boolean.TRUE);
        _eliminatedMap.put("-no_wide", Boolean.TRUE);
        _eliminatedMap.put("-narrow_strings", Boolean.TRUE);
        _eliminatedMap.put("-no_narrow_strings", Boolean.TRUE);
        _eliminatedMap.put("-wide", Boolean.TRUE);

        // Runs once, when the class is first loaded, after both maps have been filled.
        Version.checkLicense(_evalStampString);
    }

    public JavaFeOptions(ErrorReporter ER) {
        super(ER);
    }

    protected Hashtable deprecatedMap() {
        return _deprecatedMap;
    }

    protected Hashtable eliminatedMap() {
        return _eliminatedMap;
    }

    public String[] getUsage() {
        // Returns message keys for five flags; -mangle_suffixes and the help aliases have no entry
        // here.
        return new String[]{
                "Comp.Tools.CLflag.back_compat_mapping",
                "Comp.Tools.CLflag.exported",
                "Comp.Tools.CLflag.export_all",
                "Comp.Tools.CLflag.import",
                "Comp.Tools.CLflag.imported",
        };
    }

    public String[] parse(String[] args, boolean[] requestFlags) {
        String[] unMatched = super.parse(args, requestFlags);
        // If the base parser has already flagged an error, no Java front-end option is examined.
        if (requestFlags[1])
            return unMatched;
        String unMatchedOpt, currOpt;
        boolean noSwitch;
        for (int i = 0; i < unMatched.length; i++) {
            unMatchedOpt = unMatched[i];
            // A null slot has already been handled, and arguments without a leading dash are left
            // as they are in the returned array.
            if (unMatchedOpt == null || !unMatchedOpt.startsWith("-"))
                continue;
            currOpt = unMatched[i];
            if (currOpt == null)
                continue;
            else
                currOpt = currOpt.substring(1);
            noSwitch = false;
            // For example, -no_mangle_suffixes becomes mangle_suffixes with noSwitch true, so
            // _mangleSuffixes is set to false.
            if (currOpt.startsWith("no_")) {
                noSwitch = true;
                currOpt = currOpt.substring(3);
            }
            // A bare - or -no_ leaves an empty name, and skipping it keeps charAt(0) from
            // throwing.
            if (currOpt.equals(""))
                continue;
            try {
                // Dispatches on the first letter and then compares the full name; an unrecognised
                // name leaves its slot untouched.
                switch (currOpt.charAt(0)) {
                    case '?':
                        if (currOpt.equals("?")) {
                            requestFlags[0] = true;
                            // Setting the slot to null marks the argument as handled in the array
                            // returned to the caller.
                            unMatched[i] = null;
                        }
                        break;

                    case 'b':
                        if (currOpt.equals("back_compat_mapping")) {
                            _backCompatMapping = !noSwitch;
                        }
                        break;

                    case 'e':
                        if (currOpt.equals("exported")) {
                            _exported.addElement(getArg(unMatched, i));

                        } else if (currOpt.equals("export_all")) {
                            _exportAll = true;
                            unMatched[i] = null;
                        }
                        break;

                    case 'h':
                        if (currOpt.equals("h")) {
                            requestFlags[0] = true;
                            unMatched[i] = null;

                        } else if (currOpt.equals("help")) {
                            requestFlags[0] = true;
                            unMatched[i] = null;
                        }
                        break;

                    case 'i':
                        if (currOpt.equals("imported")) {
                            // Two values are read for one option: getArg at i gives the key and
                            // getArg at i + 1 gives the value.
                            _imported.put(getArg(unMatched, i), getArg(unMatched, i + 1));

                        } else if (currOpt.equals("import")) {
                            _IDLsourceFiles.addElement(getArg(unMatched, i));
                        }
                        break;

                    case 'm':
                        if (currOpt.equals("mangle_suffixes")) {
                            _mangleSuffixes = !noSwitch;
                            unMatched[i] = null;
                        }
                        break;

                    case 'u':
                        if (currOpt.equals("usage")) {
                            requestFlags[0] = true;
                            unMatched[i] = null;
                        }
                        break;
                }

            } catch (IllegalArgumentException ex) {
                // An IllegalArgumentException raised while an option is handled sets both flags
                // and stops the scan, so any later arguments stay unprocessed.
                requestFlags[1] = true;
                requestFlags[0] = true; // displays Usage
                return unMatched;
            }
        }
        return unMatched;
    }

    protected void version() {
        // The version string is passed as the single argument of the message key
        // Comp.Tools.javaFeVersion.
        this._ER.print("Comp.Tools.javaFeVersion", new Object[]{Version.getVersion(_evalStampString)});
    }

}
