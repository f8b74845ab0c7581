/*
 * Extends a directory's JNDI schema with the attribute and object class definitions held in the
 * aligned static tables below, then seeds the directory with the fixed entries the naming service
 * works on. create() turns each table row into an Attributes set and passes the name list and the
 * sets to checkDefinition(), which adds only the definitions the schema lacks. It then binds
 * cn=version; if that entry already exists it calls upgradeSchema(), which rewrites matching
 * entries and stores version 2. Finally it creates cn=lookup, cn=NameSpace with cn=ClusterRoot
 * under it, and cn=counter under cn=lookup, treating an entry that already exists as done. All
 * logging goes through the static logger in LOG, which may still be null.
 */
package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.util.VBLogLevel;

import java.lang.reflect.Array;
import java.util.Vector;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 *   JNDISchema
 *   -----------------------
 *   Store information for all Non-Default JNDI Schema.
 *   Note: ** All arrays must be aligned. **
 */

class JNDISchema
{

    //
    // list of object classes (class definition)
    //

    static final String[] ocNames =
    {
        "namingObject",
        "nsValueItem"
    };

    /**
     * Row i lists the schema attribute IDs for object class ocNames[i]; each ID is paired with the
     * entry at the same position in ocValues[i], so both rows must have the same length.
     */
    static final String[][] ocIDs =
    {
        { "NUMERICOID", "NAME",     "SUP",   "STRUCTURAL" },
        { "NUMERICOID", "NAME",     "SUP",   "STRUCTURAL" }
    };

    /**
     * Values for the IDs in ocIDs, matched by position; NAME repeats the class name and SUP names
     * the parent class.
     */
    static final String[][] ocValues =
    {
        { "1.3.6.1.4.1.32473.1.2.1", "namingObject", "top",        "true"  },
        { "1.3.6.1.4.1.32473.1.2.2", "nsValueItem",  "top",        "true"  }
    };

    /**
     * MUST attributes per object class, matched to ocNames by index; an empty row adds no MUST
     * attribute to that class definition.
     */
    static final String[][] ocMustAttr =
    {
        { },
        { "cn", "nsValueInt" }
    };

    /**
     * MAY attributes per object class, matched to ocNames by index; the first class may carry
     * every custom attribute defined below, the second none.
     */
    static final String[][] ocMaybeAttr =
    {
        { "nameid",
          "namekind",
          "ctxtype",
          "parentctxindex",
          "ctxindex",
          "corbaIor",
          "linkref",
          "binding",
          "isroot",
          "deleted",
          "criteriontype"
        },
        { }
    };


    //
    // list of fixed attributes (this is the attribute definition)
    //

    static final String[] attrNames =
    {
        "corbaIor",
        "nameid",
        "namekind",
        "ctxtype",
        "parentctxindex",
        "ctxindex",
        "linkref",
        "binding",
        "isroot",
        "deleted",
        "criteriontype"
    };

    /**
     * ID row for each entry of attrNames, matched by index; only the first row has SINGLE-VALUE,
     * so only corbaIor is declared single-valued, and every ID needs a value at the same position
     * in attrValues.
     */
    static final String[][] attrIDs =
    {
        { "NUMERICOID", "NAME", "EQUALITY",     "SYNTAX",   "SINGLE-VALUE"    },
        { "NUMERICOID", "NAME", "EQUALITY",     "SYNTAX"                      },
        { "NUMERICOID", "NAME", "EQUALITY",     "SYNTAX"                      },
        { "NUMERICOID", "NAME", "EQUALITY",     "SYNTAX"                      },
        { "NUMERICOID", "NAME", "EQUALITY",     "SYNTAX"                      },
        { "NUMERICOID", "NAME", "EQUALITY",     "SYNTAX"                      },
        { "NUMERICOID", "NAME", "EQUALITY",     "SYNTAX"                      },
        { "NUMERICOID", "NAME", "EQUALITY",     "SYNTAX"                      },
        { "NUMERICOID", "NAME", "EQUALITY",     "SYNTAX"                      },
        { "NUMERICOID", "NAME", "EQUALITY",     "SYNTAX"                      },
        { "NUMERICOID", "NAME", "EQUALITY",     "SYNTAX"                      }
    };

    /**
     * Definition values matched to attrIDs position by position; a row may not be shorter than its
     * ID row, or the copy loop in create() indexes past its end.
     */
    static final String[][] attrValues =
    {
        {  "1.3.6.1.4.1.32473.1.1.1", "corbaIor",          "caseExactMatch",       "1.3.6.1.4.1.1466.115.121.1.15",     "true" },
        {  "1.3.6.1.4.1.32473.1.1.2", "nameid",          "caseExactMatch",     "1.3.6.1.4.1.1466.115.121.1.15" },
        {  "1.3.6.1.4.1.32473.1.1.3", "namekind",          "caseExactMatch",     "1.3.6.1.4.1.1466.115.121.1.15" },
        {  "1.3.6.1.4.1.32473.1.1.4", "ctxtype",          "integerMatch",     "1.3.6.1.4.1.1466.115.121.1.27" },
        {  "1.3.6.1.4.1.32473.1.1.5", "parentctxindex",          "integerMatch",     "1.3.6.1.4.1.1466.115.121.1.27" },
        {  "1.3.6.1.4.1.32473.1.1.6", "ctxindex",          "integerMatch",     "1.3.6.1.4.1.1466.115.121.1.27" },
        {  "1.3.6.1.4.1.32473.1.1.7", "linkref",          "integerMatch",     "1.3.6.1.4.1.1466.115.121.1.27" },
        {  "1.3.6.1.4.1.32473.1.1.8", "binding",          "caseExactMatch",     "1.3.6.1.4.1.1466.115.121.1.15" },
        {  "1.3.6.1.4.1.32473.1.1.9", "isroot",          "integerMatch",     "1.3.6.1.4.1.1466.115.121.1.27" },
        {  "1.3.6.1.4.1.32473.1.1.10", "deleted",          "integerMatch",     "1.3.6.1.4.1.1466.115.121.1.27" },
        {  "1.3.6.1.4.1.32473.1.1.11", "criteriontype",          "integerMatch",     "1.3.6.1.4.1.1466.115.121.1.27" }
    };


    /**
     * Throws NamingException from any directory call except the already-bound cases handled below;
     * the schema is extended before any entry is created, because those entries use the
     * nsValueItem class that the tables define.
     */
    public void create( DirContext ctx ) throws NamingException
    {
        // Every log call first checks for a null logger, since LOG._logger stays null until a
        // logger is passed to LOG.updateLogger().
        if ((LOG._logger != null) && 
            LOG._logger.isLoggingAllowed( VBLogLevel.DEBUG ))
        {
            LOG._logger.debug( "JNDISchema" +
                ".create(): Entered." );
        }
        try
        {
            if( (LOG._logger != null) && 
                LOG._logger.isLoggingAllowed( VBLogLevel.DEBUG ))
            {
                LOG._logger.debug( "JNDISchem.create: extending the schema ..." );
            }

            // load the JNDI Schema object
            DirContext schemaCtx = ctx.getSchema( "" );

            //
            // prepare the ATTRIBUTE entries
            //

            Vector atNameVector = new Vector();

            // Collects the attribute names in table order so that checkDefinition() can pair name
            // i with definition set i.
            for( int i = 0; i < Array.getLength( attrNames ); i ++ )
            {
                atNameVector.addElement( attrNames[i] );
            }

            Attributes[] atDefVector = new Attributes[ Array.getLength( attrIDs ) ];
            // Builds one case-insensitive attribute set per definition; for example, row 0 yields
            // NUMERICOID, NAME, EQUALITY, SYNTAX and SINGLE-VALUE=true for corbaIor.
            for( int i = 0; i < Array.getLength( attrIDs ); i++ )
            {
                atDefVector[i] = new BasicAttributes( true );

                for( int j = 0; j < Array.getLength( attrIDs[i] ); j++ )
                {
                    atDefVector[i].put( attrIDs[i][j], attrValues[i][j] );
                }
            }

            //
            // check AttributeDefinition, if new attributes,
            // create new schema else don't do anything
            //

            if ((LOG._logger != null) && 
                LOG._logger.isLoggingAllowed( VBLogLevel.DEBUG  ))
            {
                LOG._logger.debug( "JNDISchema.create(..): Checking whether to add Attributes" );
            }
            // Attribute definitions go in before class definitions, because the first class's MAY
            // list names these attributes.
            checkDefinition( schemaCtx, atNameVector, "AttributeDefinition", atDefVector );

            //
            // prepare the OBJECTCLASS entries
            //

            Vector ocNameVector = new Vector();

            for( int i = 0; i < Array.getLength( ocNames ); i ++ )
            {
                ocNameVector.addElement( ocNames[i] );
            }

            Attributes[] ocDefVector = new Attributes[ Array.getLength( ocIDs ) ];

            // Class definition sets are built the same way; MUST and MAY are added afterwards,
            // once each set exists.
            for( int i = 0; i < Array.getLength( ocIDs ); i++ )
            {
                ocDefVector[i] = new BasicAttributes( true );

                for( int j = 0; j < Array.getLength( ocIDs[i] ); j++ )
                {
                    ocDefVector[i].put( ocIDs[i][j], ocValues[i][j] );
                }
            }

            // Turns each non-empty MUST row into one multi-valued attribute; for example, row 1
            // gives MUST = {cn, nsValueInt}, while row 0 is empty and gets none.
            for( int i = 0; i < Array.getLength( ocMustAttr ); i ++ )
            {
                Attribute theMust = null;

                if( Array.getLength( ocMustAttr[ i ] ) >= 1 )
                {
                    theMust = new BasicAttribute( "MUST", ocMustAttr[ i ][ 0 ] );

                    for( int j = 1; j < Array.getLength( ocMustAttr[ i ] ); j ++ )
                    {
                        theMust.add( ocMustAttr[ i ][ j ] );
                    }

                    ocDefVector[ i ].put( theMust );
                }
            }

            // Same for MAY: row 0 yields one MAY attribute holding all eleven names, and row 1
            // gets none.
            for( int i = 0; i < Array.getLength( ocMaybeAttr ); i++ )
            {
                Attribute theMay = null;

                if( Array.getLength( ocMaybeAttr[ i ] ) >= 1 )
                {
                    theMay = new BasicAttribute( "MAY", ocMaybeAttr[ i ][ 0 ] );

                    for( int j = 1; j < Array.getLength( ocMaybeAttr[ i ] ); j++ )
                    {
                        theMay.add( ocMaybeAttr[ i ][ j ] );
                    }

                    ocDefVector[ i ].put( theMay );
                }
            }

            //
            // check ClassDefinition, if new object classes,
            // create new schema else don't do anything
            //

            if ((LOG._logger != null) && 
                LOG._logger.isLoggingAllowed( VBLogLevel.DEBUG ))
            {
                LOG._logger.debug( "JNDISchema.create(..): Checking whether to add object class" );
            }
            checkDefinition( schemaCtx, ocNameVector, "ClassDefinition", ocDefVector );

             //
             // create the "cn=version" entry if it doesn't exist,
             // otherwise upgrade the existing schema
             //

             Attributes chkVersion = new BasicAttributes( true );

             // The version entry records 2 in nsvalueint; binding it succeeds only when no
             // cn=version exists yet.
             chkVersion.put( new BasicAttribute( "cn", "version" ) );
             chkVersion.put( new BasicAttribute( "objectClass", "nsvalueitem" ));
             chkVersion.put( new BasicAttribute( "nsvalueint", "2" ) );


            try
            {
                ctx.bind( "cn=version", null, chkVersion );
            }

            catch ( NameAlreadyBoundException ex )
            {
            	// An existing cn=version sends every later call through upgradeSchema(), whatever
            	// version is stored; that method logs and absorbs its own NamingExceptions, so
            	// create() continues even if the upgrade fails.
            	upgradeSchema(ctx);
            }

            //
            // create the "cn=lookup" entry
            //

            if ((LOG._logger != null) && 
                LOG._logger.isLoggingAllowed( VBLogLevel.DEBUG ))
            {
                LOG._logger.debug( "JNDISchema.create(..): creating attr for cn=lookup..." );
            }
            Attributes attrLookup = new BasicAttributes( true );
            Attribute attroC = new BasicAttribute( "objectClass", "nsvalueitem" );
            Attribute attrInt = new BasicAttribute( "nsvalueint", "0" );

            attrLookup.put( attroC );
            attrLookup.put( attrInt );
            attrLookup.put( new BasicAttribute( "cn", "lookup" ) );

            if ((LOG._logger != null) &&
                LOG._logger.isLoggingAllowed( VBLogLevel.DEBUG ))
            {
                LOG._logger.debug( "JNDISchema.create: creating cn=lookup..." );
            }

            try
            {
                // An existing cn=lookup is kept as it is; its counter child is created further
                // down either way.
                ctx.createSubcontext( "cn=lookup", attrLookup  );
            }
            catch ( NameAlreadyBoundException ex )
            {
                // nop
            }

            //
            // create the "cn=NameSpace" entry
            //

            Attributes attrNSpace = new BasicAttributes( true );
            Attribute attroC2     = new BasicAttribute( "objectClass", "nsvalueitem" );
            Attribute attrInt2    = new BasicAttribute( "nsvalueint", "0" );

            attrNSpace.put( attroC2 );
            attrNSpace.put( attrInt2 );

            if ((LOG._logger != null) && 
                LOG._logger.isLoggingAllowed( VBLogLevel.DEBUG ))
            {
                LOG._logger.debug( "JNDISchema.create: creating cn=NameSpace..." );
                LOG._logger.debug( "JNDISchema.create: creating cn=ClusterRoot..." );
            }

            try
            {
                attrNSpace.put( new BasicAttribute( "cn", "NameSpace" ) );
                // If cn=NameSpace already exists, the exception also skips the ClusterRoot step,
                // so ClusterRoot is only created together with a new NameSpace.
                DirContext nSpaceCtx = ctx.createSubcontext( "cn=NameSpace", attrNSpace  );
                // The same attribute set is reused: putting a new cn replaces the previous cn
                // value, because put() with an existing ID overwrites it.
                attrNSpace.put( new BasicAttribute( "cn", "ClusterRoot" ) );
                nSpaceCtx.createSubcontext( "cn=ClusterRoot", attrNSpace  );
            }
            catch ( NameAlreadyBoundException ex )
            {
                // nop
            }

            //
            // create the "cn=counter" entry
            //

            Attributes attrCount = new BasicAttributes( true );
            Attribute attroC3     = new BasicAttribute( "objectClass", "nsvalueitem" );
            Attribute attrInt3    = new BasicAttribute( "nsvalueint", "0" );

            attrCount.put( attroC3 );
            attrCount.put( attrInt3 );
            attrCount.put( new BasicAttribute( "cn", "counter" ) );

            try
            {
                // Created below cn=lookup, so this step must follow the cn=lookup step.
                ctx.createSubcontext( "cn=counter,cn=lookup", attrCount  );
            }
            catch ( NameAlreadyBoundException ex )
            {
                // nop
            }

        }
        catch( NamingException ex )
        {
            if ((LOG._logger != null) && 
                LOG._logger.isLoggingAllowed( VBLogLevel.DEBUG  ))
            {
				LOG._logger.debug( "JNDISchema.create: caught NamingException:", ex );
        	}
            // Naming errors are only logged at debug level, then rethrown unchanged to the caller,
            // as are other exceptions below.
            throw ex;
        }
        catch( Exception ex )
        {
            if ((LOG._logger != null) && 
                LOG._logger.isLoggingAllowed( VBLogLevel.DEBUG  ))
            {
				LOG._logger.debug( "JNDISchema.create: caught Exception:", ex );
        	}
            throw ex;
        }

        if ((LOG._logger != null) && 
            LOG._logger.isLoggingAllowed( VBLogLevel.DEBUG ))
        {
            LOG._logger.debug( "JNDISchema.create: Leaving..." );
        }
    }


    //
    // check definitions & add whatever isn't there
    //

    void checkDefinition( DirContext schemaCtx, Vector vec, String defName, Attributes[] vec2 ) throws NamingException
    {
        if ((LOG._logger != null) && 
            LOG._logger.isLoggingAllowed( VBLogLevel.DEBUG ))
        {
            LOG._logger.debug( "JNDISchema.checkDefinition: Entering..." );
        }

        // defName selects a definition container in the schema tree, such as AttributeDefinition
        // or ClassDefinition; each name in vec is looked up there and, if missing, created from
        // vec2 at the same index, so vec2 must be aligned with vec and at least as long.
        DirContext attrs = ( DirContext ) schemaCtx.lookup( defName );
        String name;

        for( int i = 0; i < vec.size(); i++ )
        {
            name = ( String ) vec.elementAt( i );

            try
            {
                // A successful lookup means the definition exists; it is left unchanged even if
                // its attributes differ from the tables.
                attrs.lookup( name );
            }
            catch ( NameNotFoundException ex )
            {
                if( (LOG._logger != null) && 
                    LOG._logger.isLoggingAllowed( VBLogLevel.DEBUG ) )
                {
                    LOG._logger.debug( new StringBuffer( "JNDISchema.checkDefinition(..): Adding ")
                        .append(name).append(" to schema").toString() );
                }
                // NAME is set from the list entry, replacing any NAME already in the set.
                vec2[i].put( new BasicAttribute( "NAME", name ) );
                // Any other NamingException from lookup or create leaves the loop and reaches the
                // caller, so later names are not checked.
                attrs.createSubcontext( name, vec2[i] );
            }
        }

        if ((LOG._logger != null) && 
            LOG._logger.isLoggingAllowed( VBLogLevel.DEBUG ))
        {
            LOG._logger.debug( "JNDISchema.checkDefinition: Leaving..." );
        }
    }

    //
    // upgrade extended schema for a new version
    //
   
    private void upgradeSchema( DirContext ctx ) {

        Attributes attributes;
        ModificationItem[] mods;
        String nameId, binding, name, dupl;
        NamingEnumeration nameEnum;
        SearchResult res;
        SearchControls controls = new SearchControls();
        // The search covers the whole subtree below ctx, not just its direct children.
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        StringBuffer buffer = new StringBuffer(20);

        try {
            // Matches live entries (deleted=0) that have a non-empty nameid but an empty namekind.
            nameEnum = ctx.search(
               "", "(&(!(nameid=))(nameid=*)(namekind=)(deleted=0))", 
               controls);
            // mods[0] is the same for every entry and sets namekind to the marker string; mods[1]
            // is rebuilt for each entry.
            mods = new ModificationItem[2];
            mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
               new BasicAttribute("namekind", "VisiNamingNULL"));
         
            while (nameEnum.hasMore()) {
                res = (SearchResult)nameEnum.next();
                attributes = res.getAttributes();
                nameId = (String)attributes.get("nameid").get();
                binding = (String)attributes.get("binding").get();
                buffer.delete(0, buffer.length());
                buffer.append(binding);
                // Inserts the marker right after the first nameId.length() characters of binding;
                // for example, nameid "ab" and binding "ab.x" give "ab", then the marker, then
                // ".x".
                dupl = buffer.insert(nameId.length(),
                   "VisiNamingNULL").toString();
                name = res.getName();
                buffer.delete(0, buffer.length());
                buffer.append(name);
                // Only the first occurrence of binding in the entry's relative name is replaced by
                // the new binding to form the new name.
                int pr = name.indexOf(binding);
                buffer.replace(pr, pr + binding.length(), dupl);
                // The entry is renamed first, so the following modification must address the new
                // name held in buffer.
                ctx.rename(name, buffer.toString());
                mods[1] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
	           new BasicAttribute("binding", dupl));
                ctx.modifyAttributes(buffer.toString(), mods);
            }

            // The version entry is set to 2 only after every match was handled without an
            // exception.
            mods = new ModificationItem[1];
            mods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
                new BasicAttribute("nsvalueint", "2"));
            ctx.modifyAttributes("cn=version", mods);
        }
        catch (NamingException ex) {
            if ((LOG._logger != null) && 
                LOG._logger.isLoggingAllowed( VBLogLevel.ERR  ))
                {
                    LOG._logger.err(
                    null,
                    "Can't upgrade schema!" );
        	    String msg = ex.getMessage();
                    // The reason line is logged only when the exception carries a non-empty
                    // message.
                    if ((msg != null) && (msg.length() != 0))
		        LOG._logger.err(
		        null,
		        "Reason: \n" + ex.getMessage() );
            }
        }
    }
} // end JNDISchema
