/*
 * Serves as the root of the Pascal back end's tree. It holds the module's unit names and output
 * paths, the tables of units each generated unit uses, and the shared write buffers. pascalInit
 * must run first, because it creates every table and sets pascalFullName. The add methods read
 * both, so calling them earlier would fail with a NullPointerException. Each add method ignores
 * null and the module's own name, compared case-insensitively. Entries are keyed by base unit
 * name, so adding a name twice overwrites the entry instead of duplicating it.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.NodeFactory;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.ast.TypeMapper;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.backends.pascal.PascalUnitBuffers;
import com.mivotro.vbroker.compiler.util.ErrorReporter;

import java.io.File;
import java.util.Hashtable;

public final class PRepositoryNode 
    extends RepositoryNode
    implements PContainerNode, PascalBufferMgr
{

	/* BufferMgr implementation */
	/*
	 * Component Buffer Group Name
	 */

	public PascalUnitBuffers componentBuffers = new PascalUnitBuffers(4);
    public boolean pascalCorbaUnitRequired = true;

	/**
	 * Delegates to the shared componentBuffers object for the given pass and buffer index.
	 */
	public Object getWriteBuffer(int pass, int buffer) {
		return componentBuffers.getBuffer(pass, buffer);
	}
	
	/**
	 * Only bufGroup is checked; pass is not consulted.
	 */
	public boolean hasWriteBufferGroup(int pass, int bufGroup) {
		// only the unit buffer group is handled
		return(bufGroup == PascalUnitBuffers.GROUP_ID);
	}

    /**
     * The names and the I, C and S file paths below are set by pascalInit from the input file
     * name.
     */
    public String pascalName = null;
    public String pascalFullName = null;
    public String pascalFileName      = null;
    public String pascalIUnitName       = null;
    public String pascalCUnitName       = null;
    public String pascalSUnitName       = null;
    public String pascalPUnitName       = null;
    public String pascalIFilePath      = ""; 
    public String pascalCFilePath      = ""; 
    public String pascalSFilePath      = ""; 
    public String pascalPFilePath      = ""; 
    public String pascalAFilePath      = ""; 
    public String pascalBFilePath      = ""; 
    public PascalMapper _mapper;

    /**
     * Each table maps a base unit name to the unit name with its extension appended. All are null
     * until pascalInit runs.
     */
    public Hashtable pascalIFileUnitsUsedByInterfaceSection = null;
    public Hashtable pascalCFileUnitsUsedByInterfaceSection = null;
    public Hashtable pascalCFileUnitsUsedByImplementationSection = null;
    public Hashtable pascalSFileUnitsUsedByInterfaceSection = null;
    public Hashtable pascalSFileUnitsUsedByImplementationSection = null;
    public Hashtable pascalPFileUnitsUsedByInterfaceSection = null;
    public Hashtable pascalPFileUnitsUsedByImplementationSection = null;
    public boolean bUnitIsEmpty = true;
    public transient boolean[] pascalUnstarted = {true, true, true, true};
    public transient boolean[] pascalUnwritten = {true, true, true, true};
    public transient boolean pascalFinished = false;
    
    public
    PRepositoryNode(NodeFactory nodeFactory, ErrorReporter reporter, 
                    TypeMapper mapper, CommonOptions options)
    {

        super(nodeFactory, reporter, mapper, options);
    }

    /**
     * Adds an inherited base unit to the client and interface units-used tables.
     */
    public void addMultInheritanceBaseToCFileIfaceUnitsUsedTable(String n) {
        // Skipping the module's own name stops a unit from listing itself among its used units.
        if (n == null) return;
        if (pascalFullName.equalsIgnoreCase(n)) {
            return;
        } else {
            // For base "Base", the client interface section gets "Base" plus clientExtension,
            // while the interface file gets "Base" plus interfaceExtension.
            pascalCFileUnitsUsedByInterfaceSection.put(n, n + PascalBeOptions.clientExtension); // NOTE: for client, not interface.
            pascalIFileUnitsUsedByInterfaceSection.put(n, n + PascalBeOptions.interfaceExtension);
        }
    }

    /**
     * Adds an inherited base unit to the client and interface units-used tables.
     */
    public void addSingleInheritanceBaseToCFileIfaceUnitsUsedTable(String n) {
        // Fills the same two tables, with the same values, as the multiple-inheritance method.
        if (n == null) return;
        if (pascalFullName.equalsIgnoreCase(n)) {
            return;
        } else {
            pascalCFileUnitsUsedByInterfaceSection.put(n, n + PascalBeOptions.clientExtension); // NOTE: for client, not interface.
            pascalIFileUnitsUsedByInterfaceSection.put(n, n + PascalBeOptions.interfaceExtension);
        }
    }

    /**
     * Only the client interface section is updated, and it gets the interface unit.
     */
    public void addToCFileIfaceUnitsUsedTable(String n) {
        if (n == null) return;
        if (pascalFullName.equalsIgnoreCase(n)) {
            return;
        } else {
            pascalCFileUnitsUsedByInterfaceSection.put(n, n + PascalBeOptions.interfaceExtension);
        }
    }
    
    /**
     * Puts the interface unit in both the interface and client interface sections, and the client
     * unit in the client implementation section.
     */
    public void addToCFileUnitsUsedTables(String n) {
        if (n == null) return;
        if (pascalFullName.equalsIgnoreCase(n)) {
            return;
        } else {
            pascalIFileUnitsUsedByInterfaceSection.put(n, n + PascalBeOptions.interfaceExtension);
            pascalCFileUnitsUsedByInterfaceSection.put(n, n + PascalBeOptions.interfaceExtension);
            pascalCFileUnitsUsedByImplementationSection.put(n, n + PascalBeOptions.clientExtension); // NOTE: for client, not interface.
        }
    }

    /**
     * Only the client interface section is updated, and it gets the client unit rather than the
     * interface unit.
     */
    public void addToCInheritanceUnitsUsedTable(String n) {
        if (n == null) return;
        if (pascalFullName.equalsIgnoreCase(n)) {
            return;
        } else {
            pascalCFileUnitsUsedByInterfaceSection.put(n, n + PascalBeOptions.clientExtension); // NOTE: for client, not interface.
        }
    }

    /**
     * Adds a unit to the interface-section units-used tables of the interface and client files.
     */
    public void addToInterfaceUnitsUsedTables(String n) {
        if (n == null) return;
        if (pascalFullName.equalsIgnoreCase(n)) {
            return;
        } else {
            String iface = n + PascalBeOptions.interfaceExtension;
            pascalIFileUnitsUsedByInterfaceSection.put(n, iface);
            pascalCFileUnitsUsedByInterfaceSection.put(n, iface);
        }
    }
    
    public void pascalInit(String fileName) {
        
        // An initial capacity of 100 with load factor 0.5 means each table is rehashed once it
        // holds more than 50 entries.
        pascalIFileUnitsUsedByInterfaceSection = new Hashtable(100, 0.5f);
        pascalCFileUnitsUsedByInterfaceSection = new Hashtable(100, 0.5f);
        pascalCFileUnitsUsedByImplementationSection = new Hashtable(100, 0.5f);
        pascalSFileUnitsUsedByInterfaceSection = new Hashtable(100, 0.5f);
        pascalSFileUnitsUsedByImplementationSection = new Hashtable(100, 0.5f);
        pascalPFileUnitsUsedByInterfaceSection = new Hashtable(100, 0.5f);
        pascalPFileUnitsUsedByImplementationSection = new Hashtable(100, 0.5f);
        // full file name, with path and extension
        pascalFileName      = fileName;
        // For "dir/Bank.idl" with '/' as separator, the indexes are 3 and 8, so pascalName is
        // "Bank". When there is no dot after the last separator, such as "a.b/Bank", the whole
        // last part is kept. A missing separator gives -1, so the name starts at index 0.
        int fileSeparatorIndex = pascalFileName.lastIndexOf(File.separatorChar);
        int extensionIndex = pascalFileName.lastIndexOf('.');
        // module name
        if (extensionIndex <= fileSeparatorIndex)
            pascalName = new String(pascalFileName.substring(fileSeparatorIndex+1));
        else
            pascalName = new String(pascalFileName.substring(fileSeparatorIndex+1, extensionIndex));
        pascalFullName = pascalName;   
        pascalIUnitName = pascalName + PascalBeOptions.interfaceExtension;
        pascalCUnitName = pascalName + PascalBeOptions.clientExtension;
        pascalSUnitName = pascalName + PascalBeOptions.serverExtension;
        pascalPUnitName = pascalName + PascalBeOptions.implExtension;
        // module dir
        if (PascalBeOptions.bUseBaseDirectory) {
            // This writes a static option before setFilePath runs, so the B-directory fallback
            // below already sees the input file's directory.
            int filePathEndIndex = pascalFileName.lastIndexOf(File.separatorChar);
            if (filePathEndIndex >= 0)
                PascalBeOptions.outputBDirectory = pascalFileName.substring(0, filePathEndIndex);
        }
        // Only the I, C and S paths are assigned here; the P, A and B paths keep their initial "".
        pascalIFilePath = setFilePath(PascalBeOptions.outputIDirectory);
        pascalCFilePath = setFilePath(PascalBeOptions.outputCDirectory);
        pascalSFilePath = setFilePath(PascalBeOptions.outputSDirectory);
    }
    
    /**
     * Precedence is the given directory, then outputADirectory, then outputBDirectory, else "". A
     * non-empty result gets a trailing separator, so "out" becomes "out/" when '/' is the
     * separator.
     */
    private String setFilePath(String filePath) {
        String fPath = "";
        if (filePath != null)
            fPath = filePath;
        else if (PascalBeOptions.outputADirectory != null)
            fPath = PascalBeOptions.outputADirectory;
        else if (PascalBeOptions.outputBDirectory != null)
            fPath = PascalBeOptions.outputBDirectory;
        // make sure to include the dir separator at the end
        if (fPath != null && fPath.length() >= 1) {
            if (fPath.charAt(fPath.length()-1) != File.separatorChar)
                fPath += File.separatorChar;
        }
        return fPath;
    }
}
