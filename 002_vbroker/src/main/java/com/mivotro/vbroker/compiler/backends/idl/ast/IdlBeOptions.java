/*
 * Handles command-line options for the IDL backend. The constructor switches on IDL mode and
 * include-file generation. parse first lets the base parser handle the shared options. If that
 * sets result[1], the remaining arguments are returned without further scanning. Otherwise parse
 * looks for -o and for -strict or -no_strict, and it defaults the output file to "-".
 */
package com.mivotro.vbroker.compiler.backends.idl.ast;

import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.util.Version;

import java.util.Hashtable;

public final class IdlBeOptions extends CommonOptions
{
  static
  {
    Version.checkLicense("");
  }

  public IdlBeOptions(ErrorReporter er)
  {
    super(er);

    _isIDL       = true;
    _genInclFiles = true;
  }

  protected Hashtable deprecatedMap() { return _deprecatedMap; }

  public String[] getUsage()
  {
    return new String[] {
      "Comp.Tools.CLflag.o",
      "Comp.Tools.CLflag.strict",
      "Comp.Tools.CLflag.version",
    };
  }

  public String[] parse(String[] args, boolean[] result)
  {
    args = super.parse(args, result);

    if (result[1])
      return args;

    for (int i = 0; i < args.length; i++)
    {
      String arg = args[i];
      if (arg != null && arg.startsWith("-") && args[i] != null)
      {
        String option   = args[i].substring(1);
        boolean negated = false;

        // A "no_" prefix is stripped and recorded, so "-no_strict" becomes option "strict" with
        // negated true, which leaves _strict false.
        if (option.startsWith("no_"))
        {
          option  = option.substring(3);
          negated = true;
        }
        
        // A bare "-" or "-no_" leaves an empty option; skipping it keeps charAt(0) below from
        // being reached on an empty string.
        if (option.equals(""))
        {
          continue;
        }

        try
        {
          switch (option.charAt(0))
          {
          case 'o':
            // output file
            if (option.equals("o"))
            {
              _outputFile = getArg(args, i);
            }
            break;

          case 's':
            // strict mode
            if (option.equals("strict"))
            {
              _strict = ! negated;
              // Clearing the slot marks -strict as consumed; the null check at the top of the loop
              // skips cleared slots.
              args[i] = null;
            }
            break;
          default:
            break;
          }
        }
        catch (IllegalArgumentException e)
        {
          // Both result flags are set and parsing stops at once, so any later arguments are left
          // unscanned.
          result[1] = true;
          result[0] = true;
          return args;
        }
      }
    }
    // With no -o given, the output file falls back to "-".
    if (_outputFile == null)
      _outputFile = "-";

    return args;
  }

  protected void version()
  {
    _ER.print("Comp.Tools.idlBeVersion", new Object[] {Version.getVersion("")});
  }

  private static final String _evalStampString = ""; // eval stamp
  public String   _outputFile;
  public boolean  _strict          = false;

  /**
   * This table is shared by all instances, filled once by the static block below, and handed to
   * the base class through deprecatedMap(); it maps "-verbose" to "-XXX_debug".
   */
  private static final Hashtable _deprecatedMap = new Hashtable();
  static
  {
    _deprecatedMap.put("-verbose", "-XXX_debug");
  }
}
