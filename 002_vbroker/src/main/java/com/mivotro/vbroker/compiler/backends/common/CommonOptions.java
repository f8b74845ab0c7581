/*
 * Parses the command-line flags shared by compiler back ends, on top of the base Options parser.
 * parse lets the superclass handle the arguments first, then scans what remains for dash-prefixed
 * names and sets one public field per recognized flag, where a "no_" prefix stores false instead
 * of true. When _isIDL is true, only the warning flags are matched. After the scan, -boa triggers
 * setBoaOptions, and -warn_all goes through warnAll; subclasses can override both.
 */
package com.mivotro.vbroker.compiler.backends.common;

import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.Options;

public abstract class CommonOptions extends Options {
    
    /**
     * Each flag field keeps its initializer as the default when its flag is absent, so _comments
     * stays true unless -no_comments is given.
     */
    public boolean _boa;
    public boolean _comments = true;
    public boolean _genInclFiles;
    public boolean _listFiles;
    public boolean _objectWrappers;
    public boolean _inprocOperations = true;
    public String _rootDir;
    public boolean _servant = true;
    public boolean _tie = true;
    public boolean _warnMissingDefine = true;
    
    /**
     * When true, parse skips the first switch, so only warn_missing_define, warn_all and their no_
     * forms are recognized.
     */
    protected boolean _isIDL;
    
    public CommonOptions (ErrorReporter ER) {
        super(ER);
    }
    
    /**
     * Returns message keys rather than usage text, one key per documented flag.
     */
    public String[] getUsage ()
    {
        return (new String []
                {
                    "Comp.Tools.CLflag.boa",
                    "Comp.Tools.CLflag.comments",
                    "Comp.Tools.CLflag.gen_included_files",
                    "Comp.Tools.CLflag.list_files",
                    "Comp.Tools.CLflag.obj_wrapper",
                    "Comp.Tools.CLflag.root_dir",
                    "Comp.Tools.CLflag.servant",
                    "Comp.Tools.CLflag.tie",
                    "Comp.Tools.CLflag.warn_missing_define"
                });
    }
    
    public String[] parse (String[] args, boolean [] errLimitX)
    {
        // errLimitX holds two error flags, and index 1 means stop; this method sets both slots
        // when parsing fails.
        String[] argsX = super.parse(args, errLimitX);
        // If the base parser has already asked to stop, the arguments are returned unscanned.
        if (errLimitX[1])
            return (argsX);
        
        for (int i = 0; i < argsX.length; i++) {
            boolean isNoFlag = false;
            String argx = argsX[i];
            
            if (argx != null && argx.startsWith("-")) {
                if ((argx = argsX[i]) != null) {
                    argx = argx.substring(1);
                    // Example: "-no_tie" becomes "tie" with isNoFlag true, so _tie is set to
                    // false, while "-tie" sets it to true.
                    if (argx.startsWith("no_")) {
                        isNoFlag = true;
                        argx = argx.substring(3);
                    }
                    // A bare "-" or "-no_" leaves an empty string, which is skipped, so charAt(0)
                    // below never sees an empty string.
                    if (!argx.equals("")) {
                        try {
                            if (!_isIDL) {
                                // The first character picks one candidate name; if the full name
                                // differs, break falls through to the warning switch, and an
                                // unmatched argument stays in argsX unchanged.
                                switch (argx.charAt(0)) {
                                case 'b':
                                    if (argx.equals("boa")) {
                                        this._boa = !isNoFlag;
                                        argsX[i] = null;
                                        // continue moves on to the next argument without trying
                                        // the warning switch.
                                        continue;
                                    } else
                                        break;
                                case 'c':
                                    if (argx.equals("comments")) {
                                        this._comments = !isNoFlag;
                                        argsX[i] = null;
                                        continue;
                                    } else
                                        break;
                                case 'g':
                                    if (argx.equals("gen_included_files")) {
                                        this._genInclFiles = !isNoFlag;
                                        argsX[i] = null;
                                        continue;
                                    } else 
                                        break;
                                case 'i':
                                    if (argx.equals("inprocOperations")) {
                                        this._inprocOperations = !isNoFlag;
                                        argsX[i] = null;
                                        continue;
                                    } else
                                        break;
                                case 'l':
                                    if (argx.equals("list_files")) {
                                        this._listFiles = !isNoFlag;
                                        argsX[i] = null;
                                        continue;
                                    } else
                                        break;
                                case 'o':
                                    if (argx.equals("obj_wrapper")) {
                                        this._objectWrappers = !isNoFlag;
                                        argsX[i] = null;
                                        continue;
                                    } else
                                        break;
                                case 'r':
                                    if (argx.equals("root_dir")) {
                                        // root_dir takes its value from getArg, which is given the
                                        // array and index; the no_ prefix has no effect here, and
                                        // this slot is not nulled.
                                        this._rootDir = getArg(argsX, i);
                                        continue;
                                    } else
                                        break;
                                case 's':
                                    if (argx.equals("servant")) {
                                        this._servant = !isNoFlag;
                                        argsX[i] = null;
                                        continue;
                                    } else
                                        break;
                                case 't':
                                    if (argx.equals("tie")) {
                                        this._tie = !isNoFlag;
                                        argsX[i] = null;
                                        continue;
                                    } else
                                        break;
                                }
                            }
                            switch (argx.charAt(0)) {
                            case 'w':
                                if (argx.equals("warn_missing_define")) {
                                    this._warnMissingDefine = !isNoFlag;
                                    argsX[i] = null;
                                    continue;
                                }
                                else if (argx.equals("warn_all")) {
                                    // This slot is not nulled, and the effect depends on warnAll,
                                    // which a subclass may override.
                                    warnAll(!isNoFlag);
                                    continue;
                                } else
                                    break;
                            }
                        }
                        catch (IllegalArgumentException e) {
                            // An IllegalArgumentException from this block sets both error slots
                            // and returns at once, so later arguments are left unscanned.
                            errLimitX[1] = true;
                            errLimitX[0] = true;
                            return (argsX);
                        }
                    
                    }
                }
            }
        }
    
        // Applied once every flag is read, so -boa takes effect wherever it appears.
        if (_boa)
            setBoaOptions();
        return (argsX);
    }
    
    protected void setBoaOptions() {
        // This runs after the loop, so it overrides -no_tie: "-no_tie -boa" ends with _tie true.
        this._tie = true; //always go with TIE model
    }

    protected void warnAll(boolean flag)
    {
        // In this class warn_all controls only _warnMissingDefine, so "-no_warn_all" turns it off
        // the same way "-no_warn_missing_define" does.
        this._warnMissingDefine = flag;
    }

}
