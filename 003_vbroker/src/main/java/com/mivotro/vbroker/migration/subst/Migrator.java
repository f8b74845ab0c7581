/*
 * Rewrites a parsed Java source by walking its syntax tree, collecting replacement elements, and
 * splicing their text into a copy of the original source. doMigration(Node) walks the tree through
 * the overloaded migrate methods, which mark each node _migrated so it is visited once. At name,
 * call and type nodes, those methods ask NameElement, MethodElement or ClassElement to look the
 * name up in _substTable, and addMigration queues each hit in _migration. The queue is sorted by
 * start position into _table, and generate then streams the source, copying text up to each
 * element, writing its replacement and skipping the replaced span. All working state is static, so
 * one migration must finish before another begins, and generate must follow doMigration(Node) for
 * the same tree.
 */
package com.mivotro.vbroker.migration.subst;

import com.mivotro.vbroker.compiler.util.BufferWriter;
import com.mivotro.vbroker.migration.ASCII_UCodeESC_CharStream;
import com.mivotro.vbroker.migration.Java;
import com.mivotro.vbroker.migration.MigratorOptions;
import com.mivotro.vbroker.migration.ast.AllocationOperationNode;
import com.mivotro.vbroker.migration.ast.ArrayInitializerExpressionNode;
import com.mivotro.vbroker.migration.ast.ArrayTypeNode;
import com.mivotro.vbroker.migration.ast.BinaryOperationNode;
import com.mivotro.vbroker.migration.ast.BlockNode;
import com.mivotro.vbroker.migration.ast.BlockStatementNode;
import com.mivotro.vbroker.migration.ast.BraceOperationNode;
import com.mivotro.vbroker.migration.ast.CallOperationNode;
import com.mivotro.vbroker.migration.ast.ClassNode;
import com.mivotro.vbroker.migration.ast.ConditionalOperationNode;
import com.mivotro.vbroker.migration.ast.EmptyStatementNode;
import com.mivotro.vbroker.migration.ast.GoStatementNode;
import com.mivotro.vbroker.migration.ast.IfStatementNode;
import com.mivotro.vbroker.migration.ast.IndexOperationNode;
import com.mivotro.vbroker.migration.ast.InstanceNode;
import com.mivotro.vbroker.migration.ast.InstanceOfOperationNode;
import com.mivotro.vbroker.migration.ast.LiteralNode;
import com.mivotro.vbroker.migration.ast.MethodNode;
import com.mivotro.vbroker.migration.ast.NamedNode;
import com.mivotro.vbroker.migration.ast.Node;
import com.mivotro.vbroker.migration.ast.NodeConstants;
import com.mivotro.vbroker.migration.ast.ObjectTypeNode;
import com.mivotro.vbroker.migration.ast.PrimaryOperationNode;
import com.mivotro.vbroker.migration.ast.PrimitiveTypeNode;
import com.mivotro.vbroker.migration.ast.SelectOperationNode;
import com.mivotro.vbroker.migration.ast.StatementExpressionNode;
import com.mivotro.vbroker.migration.ast.SwitchStatementNode;
import com.mivotro.vbroker.migration.ast.TryStatementNode;
import com.mivotro.vbroker.migration.ast.TypecastOperationNode;
import com.mivotro.vbroker.migration.ast.UnaryOperationNode;
import com.mivotro.vbroker.migration.ast.UnitNode;
import com.mivotro.vbroker.migration.ast.VariableDeclarationNode;
import com.mivotro.vbroker.migration.ast.WhileStatementNode;
import com.mivotro.vbroker.util.Comparator;
import com.mivotro.vbroker.util.QuickSort;
import com.mivotro.vbroker.util.SimpleStringBuffer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class Migrator
{

    public Migrator()
    {
    }

    // Drops every queued element overlapping the new one, then queues it.
    private static final void addMigration(MigrationElement m)
    {
        if(m._node == null)
            throw new IllegalArgumentException("Cannot re-migrate without node set");
        // Each pass removes at most one overlapping element and rescans from the start, because
        // removal shifts indices. The loop ends when a full scan reaches i == j. For example, with
        // queue [A, B] where both intersect m, the first pass removes A, the second removes B, and
        // the third finds nothing. The newest element therefore wins over any earlier one it
        // overlaps.
        do
        {
            int i = 0;
            int j = _migration.size();
            for(; i < j; i++)
            {
                MigrationElement n = (MigrationElement)_migration.elementAt(i);
                if(!m._node.intersects(n._node))
                    continue;
                _migration.removeElementAt(i);
                break;
            }

            if(i >= j)
                break;
        } while(true);
        // The element is appended unsorted; doMigration(Node) orders the queue afterwards.
        _migration.addElement(m);
    }

    private static final boolean checkValidOrVisited(Node n)
    {
        // Returns true for a node that exists and has not been visited yet, so callers proceed
        // only on true.
        return n != null && !n._migrated;
    }

    // Reads up to the given position, writing the consumed text to out if it is set.
    static final void copyUntil(ASCII_UCodeESC_CharStream in, Writer out, long line, long column)
        throws IOException
    {
        StringBuffer buffer = new StringBuffer();
        try
        {
            // Position is tested after each read. The character at the target position is
            // therefore consumed but not appended, and everything before it is copied.
            for(char ch = in.readChar(); in.getEndLine() != line || in.getEndColumn() != column; ch = in.readChar())
                buffer.append(ch);

        }
        catch(IOException ioexception) { }
        if(out != null)
            out.write(buffer.toString());
    }

    public static final void doMigration(Java j, String fileName, String source, BufferWriter w)
    {
        _debug = j._repository._verbose;
        try
        {
            // Builds _table from the whole repository tree before generate reads it.
            doMigration(j._repository);
            if(_debug)
                System.out.println("Migration table has " + (_table == null ? 0 : _table.length) + " elements");
            // The source text passed in is re-read, not the file on disk.
            StringReader sr = new StringReader(source);
            StringWriter sw = new StringWriter();
            generate(j, sr, sw);
            sr.close();
            sw.close();
            String outName = getOutName(fileName, j._repository._options);
            if(j._repository._options._listFiles)
                System.out.println(outName);
            w.write(outName, new SimpleStringBuffer(sw.toString()), true, null, true);
        }
        catch(Throwable t)
        {
            // Any failure during migration or writing is reported through the repository's error
            // handler instead of propagating.
            j._repository.ER().internalError(t);
        }
    }

    /**
     * Returns whether anything was queued. Otherwise _table is left null, so the previous file's
     * elements are not applied again. The pooled vector is cleared and returned to the pool either
     * way.
     */
    public static final boolean doMigration(Node node)
    {
        // Borrows a pooled vector to serve as the queue that addMigration appends to during the
        // walk.
        _migration = getTable();
        migrate(node);
        boolean migrated = _migration.size() > 0;
        _table = null;
        if(migrated)
        {
            _table = new MigrationElement[_migration.size()];
            _migration.copyInto(_table);
            // Orders by begin line, then column. Because addMigration already removed overlaps,
            // the elements end up disjoint and in source order, which generate relies on.
            sorter.quicksort(_table, 0, _table.length - 1);
        }
        reuseTable(_migration);
        return migrated;
    }

    public static final void generate(Java j, Reader r, Writer w)
        throws IOException
    {
        ASCII_UCodeESC_CharStream in = Java.getInputStream();
        in.ReInit(r, 1, 1);
        int i = 0;
        for(int n = _table != null ? _table.length : 0; i < n; i++)
        {
            MigrationElement migrationelement = _table[i];
            copyUntil(in, w, migrationelement._node._beginLine, migrationelement._node._beginColumn);
            w.write(migrationelement.toMigratedString());
            // A one-character span was consumed whole by the copy up to its begin.
            if(migrationelement._node._endLine != migrationelement._node._beginLine || migrationelement._node._endColumn != migrationelement._node._beginColumn)
                copyUntil(in, null, migrationelement._node._endLine, migrationelement._node._endColumn);
        }

        // Maximal positions are never reached, so this copies all remaining text until the stream
        // signals end of input.
        copyUntil(in, w, 0x7fffffffffffffffL, 0x7fffffffffffffffL);
    }

    private static final String getOutName(String fileName, MigratorOptions options)
    {
        String name;
        // An explicit output name overrides everything, including _srcExt.
        if(options._outName != null)
            return options._outName;
        else
        if(options._srcDir != null)
            name = options._srcDir + (options._srcDir.endsWith(File.separator) ? "" : File.separator) + fileName.substring(fileName.lastIndexOf(File.separator) + 1);
        else
            name = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
        if(options._srcExt != null)
            name = name + "." + options._srcExt.substring(options._srcExt.lastIndexOf('.') + 1);
        return name;
    }

    private static final Vector getTable()
    {
        // Reuses a cleared vector when one is pooled; otherwise it allocates a new one.
        return !_pool.empty() ? (Vector)_pool.pop() : new Vector();
    }

    private static final void migrate(AllocationOperationNode n)
    {
        if(!checkValidOrVisited(n))
            return;
        // Allocation nodes are handled exactly like instance nodes.
        migrate((InstanceNode)n);
    }

    private static final void migrate(ArrayInitializerExpressionNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            // The node is marked before its children are walked, so a node reached again by
            // another path is skipped.
            n._migrated = true;
            migrate(n._initializers);
            return;
        }
    }

    private static final void migrate(ArrayTypeNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            return;
        }
    }

    private static final void migrate(BinaryOperationNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            migrate(((Node) (n._left)));
            migrate(((Node) (n._right)));
            return;
        }
    }

    private static final void migrate(BlockNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            migrate(n._imports);
            migrate(n._statements);
            return;
        }
    }

    private static final void migrate(BlockStatementNode n)
    {
        if(!checkValidOrVisited(n))
            return;
        // Block statements share the plain block walk, which marks the node.
        migrate((BlockNode)n);
    }

    private static final void migrate(BraceOperationNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            migrate(((Node) (n._expression)));
            migrate(((Node) (n._rightAttr)));
            return;
        }
    }

    private static final void migrate(CallOperationNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            if(_debug)
                System.out.println("TRACE> Migrator.migrate(CallOperationNode)> migrating:" + n);
            // Keeps the argument vector from before the rewrite so the code can detect whether
            // MethodElement replaced the arguments.
            Vector origArgs = n._args;
            MethodElement me=new MethodElement(n);
            if(me.migrate(_substTable))
            {
                // The call element is queued first, then its method name and cast parts. Because
                // addMigration drops earlier overlapping entries, a later part that overlaps an
                // earlier one replaces it.
                addMigration(me);
                if(_debug)
                    System.out.println("TRACE> Migrator.migrate(CallOperationNode)> Added node:" + me.toMigratedString());
                if(me._method != null)
                {
                    addMigration(me._method);
                    if(_debug)
                        System.out.println("TRACE> Migrator.migrate(CallOperationNode)> Added name:" + me._method.toMigratedString());
                }
                if(me._cast != null)
                {
                    addMigration(me._cast);
                    if(_debug)
                        System.out.println("TRACE> Migrator.migrate(CallOperationNode)> Added cast:" + me._cast.toMigratedString());
                }
            }
            // Replaced arguments are only walked to mark them visited, without recording migrations.
            if(!origArgs.equals(n._args))
                simulateMigration(origArgs);
            else
                migrate(n._args);
            // Walks the right-hand attribute chain and marks the call visited; until this line the
            // call node is still unmarked.
            migrate(((PrimaryOperationNode) (n)));
            return;
        }
    }

    private static final void migrate(ClassNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            // The class node stays unmarked while its base class and interfaces are walked. It is
            // marked only by the ObjectTypeNode call, which also checks the class name as a
            // ClassElement.
            migrate(n._baseClass);
            migrate(n._baseInterfaces);
            migrate(((ObjectTypeNode) (n)));
            migrate(n._delegate);
            return;
        }
    }

    private static final void migrate(ConditionalOperationNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            migrate(((Node) (n._condition)));
            migrate(((Node) (n._trueExpr)));
            migrate(((Node) (n._falseExpr)));
            return;
        }
    }

    private static final void migrate(EmptyStatementNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            return;
        }
    }

    private static final void migrate(GoStatementNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            migrate(((Node) (n._result)));
            return;
        }
    }

    private static final void migrate(IfStatementNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            // The condition is walked first; the block walk then marks the node and visits its
            // statements.
            migrate(((Node) (n._condition)));
            migrate(((BlockNode) (n)));
            return;
        }
    }

    private static final void migrate(IndexOperationNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            migrate(n._indecies);
            migrate(((PrimaryOperationNode) (n)));
            return;
        }
    }

    private static final void migrate(InstanceNode n)
    {
        if(!checkValidOrVisited(n))
            return;
        // Only names containing a dot after the first character go through the substitution
        // lookup: "java.util.Vector" is looked up, while "count" is just marked.
        if(n._fullName.indexOf('.') > 0)
            migrate(((NamedNode) (n)));
        else
            n._migrated = true;
        // Initializers and the attribute chain are walked whether or not the name was substituted.
        migrate(n._initializers);
        migrate(((Node) (n._rightAttr)));
    }

    private static final void migrate(InstanceOfOperationNode n)
    {
        if(!checkValidOrVisited(n))
            return;
        migrate(((UnaryOperationNode) (n)));
    }

    private static final void migrate(LiteralNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            return;
        }
    }

    private static final void migrate(MethodNode n)
    {
        if(!checkValidOrVisited(n))
            return;
        // Applies the same dotted-name rule as for instance nodes before the parameters are
        // walked.
        if(n._fullName.indexOf('.') > 0)
            migrate(((NamedNode) (n)));
        else
            n._migrated = true;

        migrate(n._params);
        migrate(n._delegate);
    }

    private static final void migrate(NamedNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            if(_debug)
                System.out.println("TRACE> Migrator.migrate(NamedNode)> migrating:" + n);
            // Marked before the lookup, so a failed lookup is not retried for this node.
            n._migrated = true;
            NameElement e=new NameElement(n);
            if(e.migrate(_substTable))
            {
                addMigration(e);
                if(_debug)
                    System.out.println("TRACE> Migrator.migrate(NamedNode)> Added node:" + e.toMigratedString());
            }
            return;
        }
    }

    private static final void migrate(Node n)
    {
        if(n == null)
            return;
        // Kinds not listed here are ignored. Several kinds share one walker: FIELD with INSTANCE,
        // SYNCHRONIZED with BLOCK, and DO and FOR with WHILE.
        switch(n._kind)
        {
        case NodeConstants.NAMED:
            migrate(((NamedNode) (n)));
            break;
        case NodeConstants.UNIT:
            migrate(((UnitNode) (n)));
            break;
        case NodeConstants.CLASS:
            migrate(((ClassNode) (n)));
            break;
        case NodeConstants.INSTANCE:
        case NodeConstants.FIELD:
            migrate(((InstanceNode) (n)));
            break;
        case NodeConstants.LITERAL:
            migrate(((LiteralNode) (n)));
            break;
        case NodeConstants.PRIMITIVE:
            migrate(((PrimitiveTypeNode) (n)));
            break;
        case NodeConstants.OBJECT:
            migrate(((ObjectTypeNode) (n)));
            break;
        case NodeConstants.ARRAY:
            migrate(((ArrayTypeNode) (n)));
            break;
        case NodeConstants.METHOD:
            migrate(((MethodNode) (n)));
            break;
        case NodeConstants.UNARY:
            migrate(((UnaryOperationNode) (n)));
            break;
        case NodeConstants.INSTANCEOF:
            migrate(((InstanceOfOperationNode) (n)));
            break;
        case NodeConstants.TYPECAST:
            migrate(((TypecastOperationNode) (n)));
            break;
        case NodeConstants.BINARY:
            migrate(((BinaryOperationNode) (n)));
            break;
        case NodeConstants.CONDITIONAL:
            migrate(((ConditionalOperationNode) (n)));
            break;
        case NodeConstants.ALLOCATION:
            migrate(((AllocationOperationNode) (n)));
            break;
        case NodeConstants.SELECT:
            migrate(((SelectOperationNode) (n)));
            break;
        case NodeConstants.INDEX:
            migrate(((IndexOperationNode) (n)));
            break;
        case NodeConstants.CALL:
            migrate(((CallOperationNode) (n)));
            break;
        case NodeConstants.ARRAYINIT:
            migrate(((ArrayInitializerExpressionNode) (n)));
            break;
        case NodeConstants.BRACE:
            migrate(((BraceOperationNode) (n)));
            break;
        case NodeConstants.EMPTY:
            migrate(((EmptyStatementNode) (n)));
            break;
        case NodeConstants.EXPRESSION:
            migrate(((StatementExpressionNode) (n)));
            break;
        case NodeConstants.BLOCK:
        case NodeConstants.SYNCHRONIZED:
            migrate(((BlockStatementNode) (n)));
            break;
        case NodeConstants.SWITCH:
            migrate(((SwitchStatementNode) (n)));
            break;
        case NodeConstants.IF:
            migrate(((IfStatementNode) (n)));
            break;
        case NodeConstants.WHILE:
        case NodeConstants.DO:
        case NodeConstants.FOR:
            migrate(((WhileStatementNode) (n)));
            break;
        case NodeConstants.GO:
            migrate(((GoStatementNode) (n)));
            break;
        case NodeConstants.TRY:
            migrate(((TryStatementNode) (n)));
            break;
        case NodeConstants.VARDECL:
            migrate(((VariableDeclarationNode) (n)));
            break;
        case NodeConstants.FIELDDECL:
            migrate(((VariableDeclarationNode) (n)));
            break;
        }
    }

    private static final void migrate(ObjectTypeNode n)
    {
        if(!checkValidOrVisited(n))
            return;
        if(_debug)
            System.out.println("TRACE> Migrator.migrate(ObjectTypeNode)> migrating:" + n);
        // The type node is marked before the lookup, so the type is checked only once even if it
        // is reached from several places.
        n._migrated = true;
        ClassElement me=new ClassElement(n);
        if(me.migrate(_substTable))
        {
            addMigration(me);
            if(_debug)
                System.out.println("TRACE> Migrator.migrate(ObjectTypeNode)> Added node:" + me.toMigratedString());
        }
    }

    private static final void migrate(PrimaryOperationNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            migrate(((Node) (n._rightAttr)));
            return;
        }
    }

    private static final void migrate(PrimitiveTypeNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            return;
        }
    }

    private static final void migrate(SelectOperationNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            // The selector is walked before the chain walk marks this node.
            migrate(((Node) (n._selector)));
            migrate(((PrimaryOperationNode) (n)));
            return;
        }
    }

    private static final void migrate(StatementExpressionNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            migrate(((Node) (n._expression)));
            return;
        }
    }

    private static final void migrate(SwitchStatementNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            migrate(((Node) (n._condition)));
            // _caseLabels is indexed in step with _caseBlocks, so it needs at least as many
            // entries.
            for(int i = 0; i < n._caseBlocks.size(); i++)
            {
                migrate((Vector)n._caseLabels.elementAt(i));
                migrate(((Node) (n._caseBlocks.elementAt(i))));
            }

            return;
        }
    }

    private static final void migrate(TryStatementNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            // The protected block is walked first, then each node in _methods.
            migrate(((BlockStatementNode) (n)));
            migrate(n._methods);
            return;
        }
    }

    private static final void migrate(TypecastOperationNode n)
    {
        if(!checkValidOrVisited(n))
            return;
        migrate(((UnaryOperationNode) (n)));
    }

    private static final void migrate(UnaryOperationNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            migrate(((Node) (n._operand)));
            return;
        }
    }

    private static final void migrate(UnitNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            // The unit's own name is looked up, and the unit is marked, before its imports and
            // contents are walked.
            migrate(((NamedNode) (n)));
            migrate(n._imports);
            migrate(n._contents);
            return;
        }
    }

    private static final void migrate(VariableDeclarationNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            n._migrated = true;
            migrate(n._variables);
            return;
        }
    }

    private static final void migrate(WhileStatementNode n)
    {
        if(!checkValidOrVisited(n))
        {
            return;
        } else
        {
            migrate(((Node) (n._condition)));
            migrate(((BlockNode) (n)));
            return;
        }
    }

    private static final void migrate(Hashtable ht)
    {
        if(ht == null)
            return;
        // Each value is a Vector of nodes. Hashtable enumeration order does not matter because
        // _table is sorted later.
        for(Enumeration e = ht.elements(); e.hasMoreElements(); migrate((Vector)e.nextElement()));
    }

    private static final void migrate(Vector v)
    {
        if(v == null)
            return;
        int i = 0;
        for(int n = v.size(); i < n; i++)
            migrate(((Node) (v.elementAt(i))));

    }

    private static final void reuseTable(Vector t)
    {
        // Cleared before pooling so the next borrower starts with an empty queue.
        t.clear();
        _pool.push(t);
    }

    private static final void simulateMigration(Node n)
    {
        // Swaps in a scratch queue, walks, then discards whatever was queued and restores the
        // outer queue. Walked nodes stay marked, so later walks skip them.
        Vector __temp = _migration;
        _migration = getTable();
        migrate(n);
        reuseTable(_migration);
        _migration = __temp;
    }

    private static final void simulateMigration(Vector n)
    {
        Vector __temp = _migration;
        _migration = getTable();
        migrate(n);
        reuseTable(_migration);
        _migration = __temp;
    }

    /**
     * Set for each file from the repository's verbose flag; it enables the TRACE output.
     */
    private static boolean _debug = false;
    /**
     * The substitution map consulted by every element's migrate call.
     */
    public static final Hashtable _substTable = new SubstitutionTable();
    /**
     * The queue currently being filled; simulateMigration temporarily swaps it.
     */
    public static Vector _migration;
    /**
     * Holds cleared queue vectors for reuse by getTable.
     */
    private static final Stack _pool = new Stack();
    /**
     * The sorted, non-overlapping elements read by generate; it is null when nothing was queued.
     */
    public static MigrationElement _table[];
    public static final Comparator cmp = new Comparator() {

        public final int compare(Object a, Object b)
        {
            Node na = ((MigrationElement)a)._node;
            Node nb = ((MigrationElement)b)._node;
            // Positions (3,5) and (3,9) give 0 for the line, then -4 for the column, so (3,5)
            // sorts first.
            int i = na._beginLine - nb._beginLine;
            if(i == 0)
                i = na._beginColumn - nb._beginColumn;
            return i;
        }

    }
;
    public static final QuickSort sorter;

    static 
    {
        sorter = new QuickSort(cmp);
    }
}
