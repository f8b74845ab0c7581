package com.mivotro.vbroker.compiler.frontends.idl;

import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.Options;
import com.mivotro.vbroker.util.Version;

/**
 * Holds the IDL front end's switches, with defaults set on the fields. parse runs the base Options
 * parse first, then reads the arguments it returned. It sets these fields and nulls each argument
 * it consumes, which leaves the others for later handlers. It then resolves conflicting
 * combinations so that later stages see a consistent set.
 */
public final class IdlFeOptions extends Options {
  public boolean _preprocess = true;
  public boolean _preprocessOnly;
  public boolean _strict;

  public boolean _builtin_typecode = true;
  public boolean _builtin_principal = true;

  public boolean _warnUnrecognizedPragmas;
  public boolean _backCompatMapping;

  private final static String _evalStampString = "";

  static {
    com.mivotro.vbroker.util.Version.checkLicense(_evalStampString);
  }

  public IdlFeOptions(ErrorReporter er) {
    super(er);
  }

  private void IDLstrict(boolean x) {
    _strict = x;
    if (_strict) {
      _builtin_typecode = false;
      _builtin_principal = false;
    }

    _warnUnrecognizedPragmas = !x;
  }

  public String[] getUsage() {
    return new String[] { "Comp.Tools.CLflag.IDLstrict"
                          , "Comp.Tools.CLflag.builtin"
                          , "Comp.Tools.CLflag.warn_unrecognized_pragmas"
                          , "Comp.Tools.CLflag.back_compat_mapping"
                          , "Comp.Tools.CLflag.preprocess"
                          , "Comp.Tools.CLflag.preprocess_only"
                          , "Comp.Tools.CLflag.warn_all"
    };
  }

  public String[] parse(String[] args, boolean[] usage) {
    // If the base parse set usage[1], the remaining arguments are returned without being read
    // here.
    String[] remaining = super.parse(args, usage);
    if (usage[1]) {
      return remaining;
    }
    for (int argIndex = 0; argIndex < remaining.length; argIndex++) {
      boolean negate = false;
      if (remaining[argIndex] == null) {
        continue;
      } else if (!remaining[argIndex].startsWith("-")) {
        continue;
      }

      String flag;
      if ((flag = remaining[argIndex]) == null) {
        continue;
      } else {
        // The leading "-" is dropped, and a "no_" prefix negates the flag, so "-no_preprocess"
        // sets _preprocess false. A bare "-no_" leaves an empty flag and is skipped.
        flag = flag.substring(1);
      }
      if (flag.startsWith("no_")) {
        negate = true;
        flag = flag.substring(3);
      }

      if (flag.equals("")) {
        continue;
      }

      try {
        switch (flag.charAt(0)) {
        case 'b':
          if (flag.equals("back_compat_mapping")) {
            _backCompatMapping = !negate;
          } else if (flag.equals("builtin")) {
            // -builtin takes the next argument as a type name, matched case-insensitively. Any
            // other name is ignored, and the index skips over that argument either way.
            String type = getArg(remaining, argIndex);
            if (type.equalsIgnoreCase("TypeCode")) {
              _builtin_typecode = !negate;
            } else if (type.equalsIgnoreCase("Principal")) {
              _builtin_principal = !negate;
            }
            argIndex++;
          }
          break;
        case 'i':
          if (flag.equals("idl_strict")) {
            IDLstrict(!negate);
            remaining[argIndex] = null;
          }
          break;
        case 'w':
          if (flag.equals("warn_unrecognized_pragmas")) {
            _warnUnrecognizedPragmas = !negate;
            remaining[argIndex] = null;
          } else if (flag.equals("warn_all")) {
            warnAll(!negate);
          }
          break;
        case 'p':
          if (flag.equals("preprocess")) {
            _preprocess = !negate;
            remaining[argIndex] = null;
          } else if (flag.equals("preprocess_only")) {
            _preprocessOnly = !negate;
            remaining[argIndex] = null;
          }
          break;
        }
      } catch (java.lang.IllegalArgumentException e) {
        // An IllegalArgumentException raised while handling a flag sets both usage flags and stops
        // parsing at once. The conflict checks below are skipped in that case.
        usage[1] = true;
        usage[0] = true;
        return remaining;
      }
    }
    // Asking for preprocess-only output while preprocessing is off is reported as an error, and
    // preprocessing is forced back on.
    if (_preprocessOnly && !_preprocess) {
      _ER.error("Comp.Tools.CLflags.conflictingPreprocessorFlags");
      _preprocess = true;
    }

    // Strict mode allows no built-in types, so "-idl_strict -builtin TypeCode" reports an error
    // and both built-ins end up off.
    if (_strict && (_builtin_principal || _builtin_typecode)) {
      _ER.error("Comp.Tools.CLflag.Invalid.idlStrict");
      _builtin_principal = false;
      _builtin_typecode = false;
    }

    return remaining;
  }

  protected void version() {
    _ER.print("Comp.Tools.idlFeVersion", new Object[] {
                com.mivotro.vbroker.util.Version.getVersion(_evalStampString)
              });
  }

  private void warnAll(boolean x) {
    _warnUnrecognizedPragmas = x;
  }
}
