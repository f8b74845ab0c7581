/*
 * Extends an IDL module node with what the Pascal back end needs to emit its units: the mapped
 * scope and names, four unit names, three output directories, and tables of the other units that
 * each generated file must list in its uses clauses. finish runs once, after the base class's
 * finish; it creates those tables and derives the names and paths. The add methods then fill the
 * tables, so they must only be called after finish, since they read pascalFullName and write into
 * tables that are null until then. A name equal to this module's own full name, ignoring case, is
 * never added.
 */
package com.mivotro.vbroker.compiler.backends.pascal.ast;

import com.mivotro.vbroker.compiler.ast.ModuleNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.backends.pascal.PascalUnitBuffers;

import java.io.File;
import java.util.Hashtable;

public final class PModuleNode extends ModuleNode implements PContainerNode, PascalBufferMgr {

    public boolean           pascalCorbaUnitRequired = true;

    public String            pascalScope = null;
    public String            pascalName = null;
    public String            pascalFullName = null;
    public String            pascalIUnitName = null;
    public String            pascalCUnitName = null;
    public String            pascalSUnitName = null;
    public String            pascalPUnitName = null;
    public String            pascalIFilePath = null;
    public String            pascalCFilePath = null;
    public String            pascalSFilePath = null;
    public String            pascalPFilePath = null;
    public boolean           bUnitIsEmpty = true;

    protected boolean        finished = false;

    /**
     * Both getInterfaceUnitsTable and getWriteBuffer read from this object through the same
     * getBuffer call.
     */
    public PascalUnitBuffers componentBuffers = new PascalUnitBuffers(4);

    /**
     * Created in finish; each entry is keyed by the referenced unit's base name, so adding the
     * same name twice keeps one entry, with the base name plus an extension as value.
     */
    public Hashtable         pascalIFileUnitsUsedByInterfaceSection = null;
    public Hashtable         pascalCFileUnitsUsedByInterfaceSection = null;
    public Hashtable         pascalCFileUnitsUsedByImplementationSection = null;
    public Hashtable         pascalSFileUnitsUsedByInterfaceSection = null;
    public Hashtable         pascalSFileUnitsUsedByImplementationSection = null;

    public Hashtable         pascalPFileUnitsUsedByInterfaceSection = null;
    public Hashtable         pascalPFileUnitsUsedByImplementationSection = null;

    /**
     * Transient, so Java serialization leaves these flags out.
     */
    public transient boolean pascalUnstarted[] = { true, true, true, true };
    public transient boolean pascalUnwritten[] = { true, true, true, true };
    public transient boolean pascalFinished = false;

    public void addMultInheritanceBaseToCFileIfaceUnitsUsedTable(String inheritanceBeName) {

        if(inheritanceBeName != null && !pascalFullName.equalsIgnoreCase(inheritanceBeName)) {
            pascalCFileUnitsUsedByInterfaceSection.put(inheritanceBeName,
                "" + inheritanceBeName + PascalBeOptions.clientExtension);

            // for the IFile, in multiple inheritance, we add the I file of the inherited interface
            pascalIFileUnitsUsedByInterfaceSection.put(inheritanceBeName,
                "" + inheritanceBeName + PascalBeOptions.interfaceExtension);
        }
    }

    public void addSingleInheritanceBaseToCFileIfaceUnitsUsedTable(String inheritanceBeName) {

        if(inheritanceBeName != null && !pascalFullName.equalsIgnoreCase(inheritanceBeName)) {
            pascalCFileUnitsUsedByInterfaceSection.put(inheritanceBeName,
                "" + inheritanceBeName + PascalBeOptions.interfaceExtension);
            // for the IFile, in single inheritance, we add the I file of the base interface
            pascalIFileUnitsUsedByInterfaceSection.put(inheritanceBeName,
                "" + inheritanceBeName + PascalBeOptions.interfaceExtension);
        }
    }

    public void addToCFileIfaceUnitsUsedTable(String beName) {

        if(beName != null && !pascalFullName.equalsIgnoreCase(beName)) {
            pascalCFileUnitsUsedByInterfaceSection.put(beName,
                "" + beName + PascalBeOptions.interfaceExtension);
        }
    }

    public void addToCFileUnitsUsedTables(String beName) {

        if(beName != null && !pascalFullName.equalsIgnoreCase(beName)) {
            pascalCFileUnitsUsedByInterfaceSection.put(beName,
                "" + beName + PascalBeOptions.interfaceExtension);

            pascalIFileUnitsUsedByInterfaceSection.put(beName,
                "" + beName + PascalBeOptions.interfaceExtension);
            pascalCFileUnitsUsedByImplementationSection.put(beName,
                "" + beName + PascalBeOptions.clientExtension);
        }
    }

    /**
     * Touches only the C file's interface section, with the client unit.
     */
    public void addToCInheritanceUnitsUsedTable(String inheritanceBeName) {

        if(inheritanceBeName != null && !pascalFullName.equalsIgnoreCase(inheritanceBeName)) {
            pascalCFileUnitsUsedByInterfaceSection.put(inheritanceBeName,
                "" + inheritanceBeName + PascalBeOptions.clientExtension);
        }
    }

    public void addToInterfaceUnitsUsedTables(String beName) {

        if(beName != null && !pascalFullName.equalsIgnoreCase(beName)) {
            // Interface
            //IFile
            pascalIFileUnitsUsedByInterfaceSection.put(beName,
                "" + beName + PascalBeOptions.interfaceExtension);
            //CFile
            pascalCFileUnitsUsedByInterfaceSection.put(beName,
                "" + beName + PascalBeOptions.interfaceExtension);
        }
    }

    public boolean finish(int phase) {

        // This flag avoids duplicate finish calls
        if(pascalFinished)
            return true;

        super.finish(phase);

        // The tables only exist from here on, which is why the add methods need finish first; 100
        // is the initial capacity and 0.5 the load factor.
        pascalIFileUnitsUsedByInterfaceSection = new Hashtable(100, 0.5f); // uses interface section
        pascalCFileUnitsUsedByInterfaceSection = new Hashtable(100, 0.5f); // uses interface section
        pascalCFileUnitsUsedByImplementationSection = new Hashtable(100, 0.5f);
        pascalSFileUnitsUsedByInterfaceSection = new Hashtable(100, 0.5f); // uses interface section
        pascalSFileUnitsUsedByImplementationSection = new Hashtable(100, 0.5f);
        pascalPFileUnitsUsedByInterfaceSection = new Hashtable(100, 0.5f); // uses interface section
        pascalPFileUnitsUsedByImplementationSection = new Hashtable(100, 0.5f);

        // The repository's mapper must be a PascalMapper for this cast; it maps the enclosing
        // container to the scope.
        pascalScope = ((PascalMapper)_repository._mapper).mapPackage(_container);
        pascalName = _beName;

        // Example: scope Foo and name Bank give Foo_Bank; a null or empty scope gives just Bank.
        // Each unit name then appends its extension to this full name.
        if (pascalScope != null && pascalScope.length() > 0) {
            pascalFullName = new StringBuffer("" + pascalScope).append("_").append(_beName) + "";
        } else {
            pascalFullName = _beName;
        }

        pascalIUnitName = pascalFullName + PascalBeOptions.interfaceExtension;
        pascalCUnitName = pascalFullName + PascalBeOptions.clientExtension;
        pascalSUnitName = pascalFullName + PascalBeOptions.serverExtension;
        pascalPUnitName = pascalFullName + PascalBeOptions.implExtension;

        // get the idl filename so we can default to its directory
        String fileName = _repository.ER().getFileName(_fileNumber);
        // With bUseBaseDirectory, the IDL file's directory goes into the static B directory, the
        // last fallback in setFilePath; e.g. /idl/Bank.idl gives /idl. It is static, so it stays
        // set for later readers, and a name without a separator leaves it unchanged.
        if(PascalBeOptions.bUseBaseDirectory) {
            int lastFileSepPos = fileName.lastIndexOf((int)java.io.File.separatorChar);
            if(lastFileSepPos >= 0) {
                PascalBeOptions.outputBDirectory = fileName.substring(0, lastFileSepPos);
            }
        }

        pascalIFilePath = setFilePath( PascalBeOptions.outputIDirectory );
        pascalCFilePath = setFilePath( PascalBeOptions.outputCDirectory );
        pascalSFilePath = setFilePath( PascalBeOptions.outputSDirectory );

        // The unit stays empty only while every contained node is a module.
        for( int i = 0; i< _contents.size() && bUnitIsEmpty; i++ ) {
            // One non-module node is enough to make the unit non-empty; with no contents at all,
            // bUnitIsEmpty keeps its initial true.
            if ( ((Node)_contents.elementAt(i))._kind != Node.MODULE ) {
                bUnitIsEmpty = false;
            }
        }

        // Set last, so a repeat call returns at once without recreating the tables and losing
        // their entries.
        pascalFinished = true;

        return true;
    }

    /**
     * Returns the same buffer that getWriteBuffer returns for the same two indices.
     */
    public Object getInterfaceUnitsTable(int fileNo, int unitNo) {
        return componentBuffers.getBuffer(fileNo, unitNo);
    }

    public Object getWriteBuffer(int pass, int buffer) {
        return componentBuffers.getBuffer(pass, buffer);
    }

    public boolean hasWriteBufferGroup(int pass, int bufGroup) {

        // Only the unit buffer group is reported, whatever the pass.
        switch(bufGroup) {
            case PascalUnitBuffers.GROUP_ID:
                return true;
            default:
                return false;
        }
    }

    //
    // Picks the output directory: the given path, else the A directory,
    // else the B directory; a non-empty result ends with a separator.
    private String setFilePath( String path ) {

	String outputPath = "";

        if( path != null )
            outputPath = path;
        else if( PascalBeOptions.outputADirectory != null )
            outputPath = PascalBeOptions.outputADirectory;
        else if( PascalBeOptions.outputBDirectory != null )
            outputPath = PascalBeOptions.outputBDirectory;

        // Example: /out becomes /out/ where the separator is /; an empty result stays empty, with
        // no separator added.
        if ( outputPath != null && outputPath.length() >= 1 &&
            outputPath.charAt(outputPath.length()-1) != File.separatorChar ) {
            outputPath += "" + File.separatorChar;
        }

        return outputPath;
    }
}
