package com.mivotro.vbroker.migration;

import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.Options;
import com.mivotro.vbroker.migration.ast.NodeFactory;
import com.mivotro.vbroker.util.Version;

/**
 * Options of the Java source migrator:
 *
 *		-o <file>          the name of the migrated file ("\-" for standard output)
 *		-root_dir <dir>    the folder of the migrated files (default: the current one)
 *		-src_ext <ext>     an extension appended to the names of the migrated files
 *		-[no_]list_files   print the name of each migrated file
 */
public final class MigratorOptions extends Options {

    public String _outName;

    public String _srcDir;

    public String _srcExt;

    public boolean _listFiles;

    private NodeFactory _nodeFactory;

    public MigratorOptions(ErrorReporter ER) {
        super(ER);
    }

    /**
     * The parser and the migrator share one factory and its repository, so it is made once.
     */
    public NodeFactory getNodeFactory() {
        if (_nodeFactory == null)
            _nodeFactory = new NodeFactory(this);
        return _nodeFactory;
    }

    public String[] getUsage() {
        return new String[]{
                "Comp.Tools.CLflag.list_files",
                "Comp.Tools.Migrator.CLflag.o",
                "Comp.Tools.Migrator.CLflag.root_dir",
                "Comp.Tools.Migrator.CLflag.src_ext",
        };
    }

    public String[] parse(String[] args, boolean[] requestFlags) {
        String[] unMatched = super.parse(args, requestFlags);
        if (requestFlags[1])
            return unMatched;
        String currOpt;
        boolean noSwitch;
        for (int i = 0; i < unMatched.length; i++) {
            currOpt = unMatched[i];
            if (currOpt == null || !currOpt.startsWith("-"))
                continue;
            currOpt = currOpt.substring(1);
            noSwitch = currOpt.startsWith("no_");
            if (noSwitch)
                currOpt = currOpt.substring(3);
            if (currOpt.equals(""))
                continue;
            try {
                switch (currOpt.charAt(0)) {
                    case 'l':
                        if (currOpt.equals("list_files")) {
                            _listFiles = !noSwitch;
                            unMatched[i] = null;
                        }
                        break;

                    case 'o':
                        if (currOpt.equals("o")) {
                            _outName = getArg(unMatched, i);
                        }
                        break;

                    case 'r':
                        if (currOpt.equals("root_dir")) {
                            _srcDir = getArg(unMatched, i);
                        }
                        break;

                    case 's':
                        if (currOpt.equals("src_ext")) {
                            _srcExt = getArg(unMatched, i);
                        }
                        break;
                }

            } catch (IllegalArgumentException ex) {
                requestFlags[1] = true;
                requestFlags[0] = true; // displays Usage
                return unMatched;
            }
        }
        return unMatched;
    }

    protected void version() {
        this._ER.print("Comp.Tools.migratorVersion", new Object[]{Version.getVersion("")});
    }

}
