package com.mivotro.vbroker.compiler.backends.depsolver;

import com.mivotro.vbroker.compiler.ast.AliasNode;
import com.mivotro.vbroker.compiler.ast.ArrayNode;
import com.mivotro.vbroker.compiler.ast.AttributeNode;
import com.mivotro.vbroker.compiler.ast.ConstantNode;
import com.mivotro.vbroker.compiler.ast.ContainedContainerNode;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.ContainerNode;
import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.ExceptionNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.ModuleNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.OperationNode;
import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.ast.SequenceNode;
import com.mivotro.vbroker.compiler.ast.StructNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.UnionNode;
import com.mivotro.vbroker.compiler.ast.ValueBoxNode;
import com.mivotro.vbroker.compiler.ast.ValueMemberNode;
import com.mivotro.vbroker.compiler.ast.ValueNode;
import com.mivotro.vbroker.compiler.util.ErrorReporter;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Answers queries about dependencies using:
 *  (1) Standard IDL specification,
 *  (2) A set of options (i.e., "external knowledge")
 *
 *  The principal functions of this class are:
 *  (1)	building a dependency graph from the IDL
 *      definitions, given certain constraints (e.g.,
 *      "modules are breakable") and in the presence of
 *      certain dependencies (e.g., "interfaces can be
 *      forward-declared").
 *  (2) solveIt -- compute the (one) solution for the graph,
 *      if one exists.
 *
 *  Output(s):
 *	(1) 	A vector of all Dependency nodes (i.e., DepNodes).
 *  (2) 	A complete solution to the dependency problem, given:
 *		(a) the constraints imposed by the IDL specification, and
 *      (b) the knowledge that the receiver possesses.
 */
public final class DepSolver implements DepSolverDefs {
	private boolean      Trace     = false;
	public  ErrorReporter _ER;
	private boolean		 Toplevel  = false;

	// Facts about the applicable rules:
	private       DependencySpec DepSpec;

	// The solution (as a flat sequence of declarations & definitions):
	public ContainedNode[] _definitions;
	public int        _numDefinitions;
	public int[]      _codes;

	// The graph of visitable nodes and their interdependencies:
	private Vector       DepNodes = new Vector(100);

	// A mapping from each IDL Node to either:
	//    (A) a corresponding DepNode (i.e., the "definition" node); or
	//    (B) an ARRAY of TWO DepNodes:
	//          * element[0] is the declaring node;
	//          * element[1] is the "definition twin".
	public        Hashtable IdlNode2DepNodeMap;

	// Shared with the subgraphs:
	private Vector NodesInCycle;

	// Working state of the cleanup methods and of addDependency():
	private ModuleNode currentModule;
	private int        currentModuleIndex;
	private Vector     _v=new Vector();
	private ContainedNode[] _tmpDefinitions;
	private int[]      _tmpCodes;
	private Hashtable  modulesSeen=new Hashtable();

	public DepSolver(DependencySpec depSpec, ContainerNode startPoint) {
	  // The toplevel solver owns a new shared map and cycle vector. Every subgraph built below it
	  // reuses them, so lookups reach nodes in any subgraph.
	  this(depSpec, startPoint, new Hashtable(200), new Vector(), true);

	  // Do the entire solution right now (don't bother waiting)
      solveIt();
	}

	DepSolver(DependencySpec depSpec, ContainerNode startPoint,
              Hashtable idlNode2depNodeMap, Vector nodesInCycle,
              boolean isToplevel) {
	  _ER=startPoint.ER();
	  DepSpec         		    = depSpec;
	  IdlNode2DepNodeMap  = idlNode2depNodeMap;
	  NodesInCycle        = nodesInCycle;
	  Toplevel 			  = isToplevel;

	  createDependencyNodes(startPoint);

	  // Allocate space for the solution: twice the number of contents for
	  // modules (kind 6) and the repository (kind 17), otherwise once:
	  switch (startPoint.kind()) {
		  // Modules (6) and the repository (17) get two slots per content item, and other
		  // containers get one. recordVisit writes without a bounds check, so this must cover
		  // every recorded visit, declaration twins included.
		  case Node.MODULE:
			  _definitions = new ContainedNode[2*(((ContainedContainerNode)startPoint)._contents.size())];
              _codes       = new int[2*(((ContainedContainerNode)startPoint)._contents.size())];
			  break;
		  case Node.REPOSITORY:
			  _definitions = new ContainedNode[2*((RepositoryNode)startPoint).numObjects()];
              _codes       = new int[2*((RepositoryNode)startPoint).numObjects()];
			  break;
		  default:
			  _definitions = new ContainedNode[((ContainedContainerNode)startPoint)._contents.size()];
              _codes       = new int[((ContainedContainerNode)startPoint)._contents.size()];
			  break;
	  }
	}

	// Utility method:  answer whether nodes with the given kind are
	//					allowed to be arbitrarily broken up / re-ordered.
	private boolean breakable(int kind) {
	  switch(kind) {
		// Only modules are breakable:
		case Node.MODULE:
		  return DepSpec._modulesAreBreakable;

		default:
		  return false;
	  }
  }

	// Utility method:  answer whether nodes with the given kind are
	//					allowed to be arbitrarily broken up / re-ordered.
	public boolean breakable(ContainerNode node) {
		switch (node.kind()) {
			// Only modules are breakable:
			case Node.MODULE:
			  return DepSpec._modulesAreBreakable;

			default:
			  return false;
	  }
  }

  // Predicate function:  answer whether the given dependency can be broken
  // by adding a forward declaration for the depended-upon node.
  private boolean canForwardDeclare(DepNode me,int depIndex) {
	// Only interfaces (5) and values (20) can be forward declared, and only when DepSpec allows
	// it. On success slot depIndex points at the declaration node.
	DepNode target=(DepNode)(me.DependsOnDecl.elementAt(depIndex));
	Node    defn=target.IDLDefn;	// Quick look-up

	// The different rules, based on type:
	switch (defn._kind) {
	  case Node.INTERFACE:
		if (!DepSpec._inheritablesCanBeForwardDeclared) {
		  if (Trace) System.err.println(target.name() + " cannot be forward declared because *no* interfaces can be.");
		  return false;
		}
		break;

	  case Node.VALUE:
		if (!DepSpec._inheritablesCanBeForwardDeclared) {
		  if (Trace) System.err.println(target.name() + " cannot be forward declared because *no* values can be.");
		  return false;
		}
		break;

	  default: {
		if (Trace) System.err.println(target.name() + " cannot be forward declared because it is neither an interface nor a value.");
	    return false;
	  }
	}

	// If we've made it this far, we were able to forward-declare it.
	// But, has another node already done so?
	Object val=IdlNode2DepNodeMap.get(defn);
	// Only one declaration twin exists per IDL node. Later cycles through the same node share it
	// instead of adding a second DECLARE entry.
	if (val instanceof DepNode[]) {
	  // Yes; just reuse the existing declaration as if we'd created one:
	  me.DependsOnDecl.setElementAt(((DepNode[])val)[0],depIndex);

	  if (Trace) System.err.println("Declaration for " + target.name() + " already exists; switching to it.");

	  return true;
	}

	// No; so we must create the duplicated declarations,
	//	   store them in the hashtable, and carry on...
	// The new declaration also depends on the target's module (if any).
	DepNode[] tmpArr=new DepNode[2];

	// Twin layout: element 0 is a new declaration node (IsDefn false), element 1 is the existing
	// definition node. From now on idlDefn2DepNode(defn,false) returns the declaration. The twin
	// is never added to DepNodes, so it is reached only through edges.
	tmpArr[0]=new DepNode(target.IDLDefn,false);
	tmpArr[1]=target;

		 ModuleNode tmpMod;
	  // The declaration's container is the module, so addDependency takes its direct path and adds
	  // a definition edge to the module's node.
	  if ((tmpMod=moduleOf(target.IDLDefn))!=null)
	  tmpArr[0].addDependency(idlDefn2DepNode(tmpMod,true),true);

	// Replacing the single DepNode with the array changes what isForwardDeclared and
	// idlDefn2DepNode answer for this node everywhere, because the map is shared with all
	// subgraphs.
	IdlNode2DepNodeMap.put(target.IDLDefn,tmpArr);	// Remember this new one forever!
	me.DependsOnDecl.setElementAt(tmpArr[0],depIndex);

	if (Trace) System.err.println("Creating declaration for " + target.name() +
				  " and switching " + me.name() + "'s edge to it.");

	return true;
	}

	/**
	 * Runs only for breakable modules. Their entries were never recorded, so each entry's
	 * enclosing module is found and the OPEN and CLOSE entries are inserted around it.
	 */
	private void cleanupSolutionTrace() {
	  // Second pass over _definitions, after the solution is complete:
	  // inserts the module OPEN/CLOSE actions around the entries and
	  // copies the result back into _definitions/_codes.

	  _tmpDefinitions=new ContainedNode[_numDefinitions*4];
	  // This initial capacity is only a guess. expandTmpArrays doubles it whenever an OPEN, CLOSE
	  // or copied entry would overflow.
	  _tmpCodes=new int[_numDefinitions*4];

	// The expansion loop:
	for (int i=0;i<_numDefinitions;i++) {
	  // See if we need to close or open a module:
	  ModuleNode itsModule=moduleOf(_definitions[i]);

	  if (itsModule!=currentModule) {
		if (currentModule==null)
		  // Start at the outer scope and work our way in:
		  openModule(itsModule);
		else
		  if (itsModule==null)
		 // Streamlined case in which we just close and never re-open.
		 closeModule(null);	// To repository scope, i.e., none
		  else {
			// Close current modules until we're compatible
			//   with the new node:
			closeModule(itsModule);

			// closeModule stops at the common ancestor. Only the modules below it on the new
			// node's path still need opening.
			if (currentModule!=itsModule)
			  // Then there's also some modules we need to open-up
			  openModule(itsModule);
		  }
	  }

	  // Handle any expansion needed due to the last phase:
	  if (currentModuleIndex==_tmpDefinitions.length)
		expandTmpArrays();	// Doubles lengths of each array

	  // Now just apply the defining node/code:
	  _tmpDefinitions[currentModuleIndex]=_definitions[i];
	  _tmpCodes[currentModuleIndex]=_codes[i];
	  currentModuleIndex++;
	}
	// Close everything that is still open:
	if (currentModule!=null)
	  closeModule(currentModule);

	// Going backwards, the last entry of each opened module gets the END (3) code:
	for (int i=currentModuleIndex-1;i>=0;i--) {
	  Node defn=_tmpDefinitions[i];

	  if (defn._kind==Node.MODULE) {
		// is this the FIRST one we've seen in this direction?
		ModuleNode modDefn=(ModuleNode)(defn);

		// Scanning backwards, the first module entry met is the module's final CLOSE. It is turned
		// into END (3), and the flag flips to FALSE so earlier entries keep their codes. Example:
		// BEGIN M, CLOSE M, OPEN M, CLOSE M ends as BEGIN M, CLOSE M, OPEN M, END M.
		if (modulesSeen.get(modDefn)==Boolean.TRUE) {
		  modulesSeen.put(modDefn,Boolean.FALSE);
		  _tmpCodes[i]=END;
		}
      }
	}

	// Set up the "real" arrays to mimic what we've got so far:
	_numDefinitions=currentModuleIndex;
	_definitions=new ContainedNode[_numDefinitions];
	_codes=new int[_numDefinitions];

	// Crude, but just copy'em over, now:
	System.arraycopy(_tmpDefinitions,0,_definitions,0,_numDefinitions);
	System.arraycopy(_tmpCodes,0,_codes,0,_numDefinitions);

	// Get rid of any excess baggage we were carrying:
	_tmpDefinitions=null;
	_tmpCodes=null;
	}


	/**
	 * Runs only when modules are unbreakable. Each module entry recorded by visit is replaced with
	 * a BEGIN and END pair.
	 */
	private void cleanupSolutionTraceForUnbreakableModules() {

		// Deal with the "unbreakable modules" issue:  need to scan the definitions
		// for modules (if any) and count 'em up to figure out how many extra actions
		// we need to insert after the definitions vector is known to be "complete":

		int numModulesPresent = 0;

		for (int i = 0; i < _numDefinitions; i++) {
			if (_definitions[i]._kind == Node.MODULE) {
				numModulesPresent++;
			}
		}

		// With no modules, the arrays keep their original capacity, and only the first
		// _numDefinitions entries are filled.
		if (numModulesPresent == 0) {
			// Nothing to do; no modules in the solution...

			return;
		}

		// Each module entry becomes two actions; compute enough
		// space to store all our work:
		_tmpDefinitions = new ContainedNode[_numDefinitions + numModulesPresent];
		_tmpCodes       = new int[_numDefinitions + numModulesPresent];

		int tmpIndex = 0;

		for (int i=0;i<_numDefinitions;i++) {
			// With unbreakable modules, each module entry is replaced by a BEGIN (2) and END (3)
			// pair. Its contents stay in the module's own subgraph arrays and are cleaned
			// recursively.
			if (_definitions[i]._kind == Node.MODULE) {
				// Need this sequence: BEGIN (2), END (3)
				_tmpDefinitions[tmpIndex] = _definitions[i];
				_tmpCodes[tmpIndex++]     = BEGIN;

				_tmpDefinitions[tmpIndex] = _definitions[i];
				_tmpCodes[tmpIndex++]     = END;

				// Need to find the sub-DepNode in order to recursively do more work (!):
				ContainerDepNode subDep    = (ContainerDepNode)
						 idlDefn2DepNode(_definitions[i],true);

				subDep.Subgraph.cleanupSolutionTraceForUnbreakableModules();
			} else {
				// Non-modules need only copying over:
				_tmpDefinitions[tmpIndex] = _definitions[i];
				_tmpCodes[tmpIndex++]     = _codes[i];
			}
	  }

	  // The new arrays are sized exactly, so after this their length equals _numDefinitions.
	  _definitions    = _tmpDefinitions;
	  _codes          = _tmpCodes;
	  _numDefinitions = _tmpDefinitions.length;
	}

	// Utility method:  close the current module
	private void closeModule(ModuleNode closeBoundary) {
	  // Close modules, starting from the current one, until the common
      // ancestor with closeBoundary is reached:
	  ContainerNode commonAncestor=lca(currentModule,closeBoundary);

	  // This is a do-while, so at least one CLOSE (5) for the current module is always emitted
	  // before the boundary is tested.
	  do {
		// Grow the working arrays when full:
		if (currentModuleIndex==_tmpDefinitions.length)
		expandTmpArrays();	// Doubles lengths of each array

		_tmpDefinitions[currentModuleIndex]=currentModule;
		_tmpCodes[currentModuleIndex]=CLOSE;
		currentModuleIndex++;

		// Leaving the outermost module sets currentModule to null, meaning repository scope.
		if (!((currentModule._container) instanceof ModuleNode)) {
		currentModule=null;		// Reached the outermost module
		break;
		}

		currentModule=(ModuleNode)(currentModule._container);
	  } while (currentModule!=commonAncestor);
	}

	// Utility method:  create all the dependency edges in
	//					the graph that belong to each DepNode.
	private void createDependencyEdges() {
	  // Recurses into every subgraph, so one toplevel call wires the whole tree.
	  if (Trace) System.err.println("createDependencyEdges invoked.");

	  for (int i=0,tmpSize=DepNodes.size();i<tmpSize;i++) {
		DepNode tmp=(DepNode)(DepNodes.elementAt(i));

		createEdgesFor(tmp);

		// Also, then call ourselves recursively for all the Subgraphs:
		if (tmp instanceof ContainerDepNode)
		  ((ContainerDepNode)tmp).Subgraph.createDependencyEdges();
	  }
	}

	/**
	 * Enum-name nodes are skipped entirely.
	 */
	private void createDependencyNodes(ContainerNode parent) {
	  if (Trace) System.err.println("createDependencyNodes invoked.");

	  // For each of the nodes in the tree of "parent"'s descendants, create a
      // DependencyNode for them; unbreakable containers get their own Subgraph:

	  Vector c = parent.contents();

	  for (int i=0;i<c.size();i++) {
		Node     sub=(Node)(c.elementAt(i));
		int      subKind=sub._kind;

		// Enum-name nodes get no dependency node:
		if (subKind==Node.ENUMNAME) continue;

		// Native entries named "TypeCode" or "Principal" get no DepNode.
		if (subKind==Node.NATIVE) {
		  if (
			(((ContainedNode)sub)._name).equals("TypeCode")
			||
			(((ContainedNode)sub)._name).equals("Principal")
		   )
			continue;
		}

		// An unbreakable container gets a ContainerDepNode whose constructor builds its contents
		// into a separate subgraph. A breakable module's contents are added to this graph before
		// the module's own node.
		DepNode newNodePair = null;

		// Decide what sort of entry to make:
		if (Node.isContainer(subKind)&&(!breakable(subKind))) {
		  // Unbreakable container: solved as its own subgraph
		  newNodePair=
			new ContainerDepNode((ContainerNode)(c.elementAt(i)));

		  if (Trace) System.err.println("Creating (unbreakable) container node for " +
						((ContainedNode)(c.elementAt(i)))._name + ".");
	    }
	    else {
		  // Vanilla case; create just one non-container dependency
		  // node for it:
		  newNodePair=new DepNode((ContainedNode)c.elementAt(i),true);

		  // Also, if it *IS* a container, we'd better make sure that
          //	 its children get nodes in this same graph as well:
		  if (Node.isContainer(subKind)) createDependencyNodes((ContainerNode)(c.elementAt(i)));

		  if (Trace) System.err.println("Creating node for " +
			((ContainedNode)(c.elementAt(i)))._name + ".");
		}

		// Until a forward declaration is made, every IDL node maps to a single DepNode here.
		IdlNode2DepNodeMap.put(c.elementAt(i),newNodePair);
        DepNodes.addElement(newNodePair);
      }
    }

  /**
   * Creates the dependency edges (if any) for the given DepNode,
   * according to the kind of its IDL definition.
   */
  private void createEdgesFor(DepNode me){
    int kind = me.IDLDefn._kind;

    switch (me.IDLDefn._kind) {
      case Node.INTERFACE:
        if(Trace) System.err.println("Creating edges for interface " + me.name() + ".");

		recordDependencyOnContainer(me);

        // Let the edges from base to current indicate the inheritance:
		Vector v = ((InterfaceNode)(me.IDLDefn))._bases;

    		// Whether a base needs its definition or only a declaration is set by
    		// _inheritablesDefineFully.
    		for (int index = 0; index < v.size(); index++)
		  me.addDependency(
			idlDefn2DepNode((InterfaceNode)(v.elementAt(index)),
					  DepSpec._inheritablesDefineFully),
			DepSpec._inheritablesDefineFully
		);
        break;

  		case Node.VALUE:
			if(Trace) System.err.println("Creating edges for value " + me.name() + ".");

			recordDependencyOnContainer(me);

			ValueNode		node=(ValueNode)(me.IDLDefn);
			recordDependencyOnSuperValues(me);
			recordDependencyOnSuperInterfaces(me);

			// Scan the initializer parameter types:
			v = node._initParamTypes;

			for(int i=0; i<v.size(); i++){
				Vector t=(Vector)(v.elementAt(i));

				for(int j=0; j<t.size(); j++){
					recordTypeDependenciesFor(me,(Type)(t.elementAt(j)),false);
				}
			}
			break;

		case Node.VALUEBOX:
			if(Trace) System.err.println("Creating edges for value box " + me.name() + ".");

			recordDependencyOnContainer(me);
			recordTypeDependenciesFor(me,((ValueBoxNode)me.IDLDefn)._type,false);
			break;

		case Node.VALUEMEMBER:
			if(Trace) System.err.println("Creating edges for value member " + me.name() + ".");

			recordDependencyOnContainer(me);
			recordTypeDependenciesFor(me,((ValueMemberNode)me.IDLDefn)._type,false);
			break;

    	case Node.CONSTANT:
      		if(Trace) System.err.println("Creating edges for constant " + me.name() + ".");
      		recordDependencyOnContainer(me);
      		recordTypeDependenciesFor(me,((ConstantNode)me.IDLDefn)._type,false);
      		break;

    	case Node.ATTRIBUTE:
      		if(Trace) System.err.println("Creating edges for attribute " + me.name() + ".");
      		recordDependencyOnContainer(me);
      		recordTypeDependenciesFor(me,((AttributeNode)me.IDLDefn)._type,false);
      		break;

    	case Node.OPERATION:
      		if(Trace) System.err.println("Creating edges for operation " + me.name() + ".");
      		recordDependenciesForOperation(me);
      		break;

    	case Node.EXCEPTION: {
      		if(Trace) System.err.println("Creating edges for exception " + me.name() + ".");
      		recordDependencyOnContainer(me);

      		ExceptionNode exception = (ExceptionNode)me.IDLDefn;
      		v = exception._memberTypes;
      		int count = v.size();

      		for(int i=0;i<count;++i) {
        		recordTypeDependenciesFor(me,(Type)v.elementAt(i),false);
      		}
      		break;
    	}

    	case Node.STRUCT: {
      		if(Trace) System.err.println("Creating edges for struct " + me.name() + ".");
      		recordDependencyOnContainer(me);
      		StructNode struct = (StructNode)me.IDLDefn;
      		v = struct._memberTypes;
      		int count = v.size();

      		for(int i=0;i<count;++i) {
        		recordTypeDependenciesFor(me,(Type)v.elementAt(i),false);
      		}
      		break;
    	}

    	case Node.UNION: {
      		if(Trace) System.err.println("Creating edges for union " + me.name() + ".");
      		recordDependencyOnContainer(me);
      		Type cnt = ((UnionNode)me.IDLDefn)._discriminator;

      		// An enum declared inside the union itself is one of the union's own contents, so no
      		// edge is made to it.
      		if(cnt instanceof EnumNode && ((EnumNode)cnt)._container == me.IDLDefn){
        		// An enum defined inside the union itself needs no edge.
      		}
      		else {
        		recordTypeDependenciesFor(me,cnt,false);
        	}

      		UnionNode union = (UnionNode)me.IDLDefn;
      		v = union._memberTypes;
      		int count = v.size();

      		for(int i=0;i<count;++i){
        		recordTypeDependenciesFor(me,(Type)v.elementAt(i),false);
      		}
      		break;
    	}

    	case Node.ALIAS:
      		if(Trace) System.err.println("Creating edges for alias " + me.name() + ".");
      		recordDependencyOnContainer(me);
      		recordTypeDependenciesFor(me,((AliasNode)me.IDLDefn)._type,false);
      		break;

    	case Node.MODULE:
    	case Node.ENUM:
    	case Node.NATIVE:
      		// Only the dependency on the container:
      		recordDependencyOnContainer(me);
      		break;

    	default:
      		_ER.fatal("Comp.VerboseInternal", new Object[]{"unknown or invalid IDL type " + Node.typeName(kind) + " (" + kind + ")"});
      		break;
    	}
	}

	/**
	 * Only strict ancestors below the repository count, so passing the repository as region gives
	 * false.
	 */
	private static boolean definedWithin(ContainedNode defnNode,ContainerNode region) {
	  // Terminate once we reach the repository:
	  ContainerNode container=defnNode._container;

	  while(container!=null&&!(container instanceof RepositoryNode)) {

		if (container==region) return true;

		// Otherwise, go up one...
		container=((ContainedNode)container)._container;
	  }

	  return false;
	}

	// Utility method:  expand the working arrays by a factor of 2.
	private void expandTmpArrays() {
	  // Doubling needs a non-zero length. Callers reach this only after at least one entry exists.
	  ContainedNode[] grownDefinitions=new ContainedNode[_tmpDefinitions.length*2];
	  int[] grownCodes                =new int[_tmpDefinitions.length*2];

	  System.arraycopy(_tmpDefinitions,0,grownDefinitions,0,_tmpDefinitions.length);
	  System.arraycopy(_tmpCodes,0,grownCodes,0,_tmpDefinitions.length);

	  _tmpDefinitions=grownDefinitions;
	  _tmpCodes=grownCodes;
	}

	/**
	 * With a twin pair, defn chooses the definition (true) or the declaration (false). A plain
	 * entry is returned whatever defn is, and an unknown node gives null.
	 */
	public DepNode idlDefn2DepNode(Node idlDefn,boolean defn) {
	  Object val=IdlNode2DepNodeMap.get(idlDefn);

	  if (val==null) return null;

	  if (val instanceof DepNode[]) return ((DepNode[])val)[defn?1:0];
					else	            return ((DepNode)val);
	}

	private String indent(int n){
		String	result="";
		for(int i=0; i<n; i++){
			result=result + " ";
		}
		return result;
	}

	/**
	 * This is true only after canForwardDeclare has made a twin. A node with no DepNode at all is
	 * fatal.
	 */
	public boolean isForwardDeclared(InheritableNode id) {
	// Answer whether somebody else has already forward declared this node
	Object val=IdlNode2DepNodeMap.get(id);

	if (val==null)
	  _ER.fatal("Comp.VerboseInternal",new Object[]{"no dependency node found for "+id._fullName});

		return (val instanceof DepNode[]);
	}

	private static ContainerNode lca(ModuleNode s, ModuleNode v)
	{
		// A null argument means repository scope, and the answer is null.
		if ((s==null)||(v==null)) return null;

		Vector s_path = new Vector(10);
		Vector v_path = new Vector(10);

		// Build up the s path...
		ContainerNode s_node=s;
		while (s_node!=null) {
			s_path.addElement(s_node);

			if ((s_node instanceof ModuleNode))
				s_node= ((ModuleNode)s_node)._container;
			else
				s_node=null;
		}

		// Build up the v path...
		ContainerNode v_node=v;
		while (v_node!=null) {
			v_path.addElement(v_node);

			if ((v_node instanceof ModuleNode))
				v_node= ((ModuleNode)v_node)._container;
			else
				v_node=null;
		}

		// Both paths end at the outermost scope, so they are compared from that end. The result is
		// the last shared entry. Example: A::B::C and A::D give A.
		int s_pos=s_path.size()-1;
		int v_pos=v_path.size()-1;

		int result_index=s_pos;

		while ((s_pos>=0)&&(v_pos>=0)&&(s_path.elementAt(s_pos)==v_path.elementAt(v_pos))) {
			result_index=s_pos;
			s_pos--;
			v_pos--;
		}

		return (ContainerNode)(s_path.elementAt(result_index));
	}

	/**
	 * Returns the nearest enclosing module, or null at repository scope.
	 */
	private ModuleNode moduleOf(ContainedNode n) {
	  ContainerNode tmp=n._container;

	  while (tmp!=null) {
		if (tmp instanceof ModuleNode) return (ModuleNode)tmp;
        if (tmp instanceof RepositoryNode) return null;	// Quick exit

		tmp=((ContainedNode)tmp)._container;
	  }

	  return null;
	}

	private void openModule(ModuleNode target) {
	  // Open all modules between the ones currently opened (if any) and this one:
	  openModule(target,lca(currentModule,target));

	  currentModule=target;
	}

	/**
	 * Emits the OPEN or BEGIN entries for target and its unopened ancestors, outermost first.
	 */
	private void openModule(ModuleNode target,ContainerNode commonAncestor) {

		// Outer modules are opened first. The recursion stops at the repository or at the common
		// ancestor, which is already open.
		if ((target._container!=target._repository) &&
		  (target._container!=commonAncestor))
		  // Recurse as needed, but process lowest-to-highest on the way out:
		  openModule((ModuleNode)(target._container),commonAncestor);

		// Grow the working arrays when full:
		if (currentModuleIndex==_tmpDefinitions.length)
		  expandTmpArrays();	// Doubles lengths of each array

		// First opening gets code 2, any later one code 4:
		_tmpDefinitions[currentModuleIndex]=target;
		// BEGIN (2) is used only the first time a module is opened. Any reopening gets OPEN (4).
		// The TRUE mark is what the END pass above looks for.
		_tmpCodes[currentModuleIndex]=(modulesSeen.get(target)==null ?
						 BEGIN :
						 OPEN);
		currentModuleIndex++;

		modulesSeen.put(target,Boolean.TRUE);
	}

  /**
   * Utility method:  print the dependency graph as created by createDependencyEdges.
   */
  private void printGraph(int indentLevel){
    for (int i=0,tmpSize=DepNodes.size();i<tmpSize;i++) {
      DepNode depNode=(DepNode)(DepNodes.elementAt(i));
      System.err.print(indent(indentLevel) + "Dependency node " +
                        depNode.name());

      if (depNode instanceof ContainerDepNode)
        System.err.println(indent(indentLevel) + " (an unbreakable container):");
      else
        System.err.println(indent(indentLevel) + " (a normal node):");

		// Now print the edges for it:
		System.err.println(indent(indentLevel) + "IsDefn:" + depNode.IsDefn );
		if (depNode.DependsOnDefn.size() > 0) 
		{
		System.err.println(indent(indentLevel) + "Definition Edges:");
		for (int j=0;j<depNode.DependsOnDefn.size();j++)
		  System.err.println(indent(indentLevel) + "  " + ((DepNode)(depNode.DependsOnDefn.elementAt(j))).name());
		}
		else
		{
		System.err.println(indent(indentLevel) + "Definition Edges: " + "<none>");
		}
		
		if (depNode.DependsOnDecl.size() > 0)
		{
	    System.err.println(indent(indentLevel) + "Declaration Edges:");
    	for (int j=0;j<depNode.DependsOnDecl.size();j++)
     		System.err.println(indent(indentLevel) + "  " + ((DepNode)(depNode.DependsOnDecl.elementAt(j))).name());
		}
		else
		{
		  System.err.println(indent(indentLevel) + "Declaration Edges: " + "<none>");
 		}

      // If it was an unbreakable container, print the sub-graph:
      if (depNode instanceof ContainerDepNode) {
        System.err.println(indent(indentLevel) + "SubDependency Graph:");
        ((ContainerDepNode)depNode).Subgraph.printGraph(indentLevel+2);
      }

      System.err.println("\n");
    }
  }
  
  /**
   * Print a solution that has already been computed.
   */
	private void printSolution(String indentTxt,int solutionLen)
	{
    	String tmp;

		for (int i=0,tmpLen=solutionLen;i<tmpLen;i++)
		{
      		System.err.print("[" + indentTxt + i + "]\t ");

      		switch(_codes[i])
			{
      			case DEFINE: tmp = "DEFINE  "; break;
      			case DECLARE: tmp = "DECLARE "; break;
      			case BEGIN: tmp = "BEGIN   "; break;
      			case END: tmp = "END     "; break;

			  	case OPEN: tmp = "OPEN    "; break;
			  	case CLOSE: tmp = "CLOSE   "; break;
		
      			default                  : tmp = "??????? "; break;
      		}

			System.err.print(tmp);
			ContainedNode nxt=_definitions[i];

			if (nxt==null)
				System.err.println("ERROR!  node in position " + i + " was null; cannot print it.");
			else
			{
  				System.err.println(nxt.typeName() + " " + nxt._name);
		
				// Recurses into a subgraph for defined containers, and for BEGIN entries when
				// modules are unbreakable.
				if ((nxt.isContainer()&&(_codes[i]==DEFINE)) ||
					(nxt._kind==Node.MODULE && _codes[i]==BEGIN && (!DepSpec._modulesAreBreakable)))
				{
  					ContainerDepNode tmpNode=(ContainerDepNode)idlDefn2DepNode(nxt,true);
	
  					tmpNode.Subgraph.printSolution(indentTxt + i + ".",
	    					     tmpNode.Subgraph._numDefinitions);
				}// if(isContainer...)			
			}//else		
		}// for(i...)		
	}// printSolution()

  /**
   * Utility method called as a section of createEdgesFor nodes
   * of type "operation".
   */
	private void recordDependenciesForOperation(DepNode me)
	{
		// Operations can depend on:
		//	(1) the result type;
		//	(2) the parameter types;
		//	(3) the exceptions raised.

		recordDependencyOnContainer(me);

		OperationNode		op=((OperationNode)me.IDLDefn);
		Vector paramTypes = op._paramTypes;
		Vector paramModes = op._paramModes;

		// All three parameter modes record the same dependency.
		for(int i=0;i<paramTypes.size();++i){
			// i checks each parameter, and its type:
			if (paramModes.elementAt(i)==OperationNode.PARAM_IN){
				recordTypeDependenciesFor(me,(Type)paramTypes.elementAt(i),false);
			}// if(paramModes...)

			else if (paramModes.elementAt(i)==OperationNode.PARAM_OUT){
				recordTypeDependenciesFor(me,(Type)paramTypes.elementAt(i),false);
			}// else if(paramModes..)

			else{
				// PARAM_INOUT
				recordTypeDependenciesFor(me,(Type)paramTypes.elementAt(i),false);
			}
		}// for(i...)

		// Result type:
		recordTypeDependenciesFor(me,op._result,false);

		// Exceptions:
		Vector exceptions=op._exceptions;

		// Raised exceptions always need a full definition.
		for(int i=0;i<exceptions.size();i++){
			me.addDependency(idlDefn2DepNode(
			(Node)exceptions.elementAt(i), true), true
			);
		}
	}

	private void recordDependencyOnContainer(DepNode me)
	{
	  if (Trace) {
		ContainedNode tmp=me.IDLDefn;

		System.err.print("recordDependencyOnContainer invoked for " + me.name() + " (container is ");
		if (tmp._container==tmp._repository)
		  System.err.println("the repository)");
		else
		  System.err.println(((ContainedNode)(tmp._container))._beName + ").");
		}

	  ContainerNode container=me.IDLDefn._container;
	  // Members of modules or of the repository get no edge to their container. Nesting for those
	  // is rebuilt by the cleanup passes.
	  int kind=container.kind();

	  // No dependency is added when the container is the repository (17)
       // or a module (6):
	  if (kind!=Node.REPOSITORY&&kind!=Node.MODULE)
		me.addDependency(idlDefn2DepNode((Node)container,true),
				 true);
	}

	private void recordDependencyOnSuperInterfaces(DepNode me){
	// Helper method of: createEdgesFor(value)
	ValueNode valueNode=(ValueNode)(me.IDLDefn);

	// let the edges from base to current indicate the inheritance.
	InterfaceNode iface=valueNode._supportedInterface;

	if(iface!=null){
	  me.addDependency(idlDefn2DepNode(iface,DepSpec._inheritablesDefineFully),DepSpec._inheritablesDefineFully);
	}// if(iface..)

	Vector iv=valueNode._abstractInterfaces;

	for(int ifCount=0; ifCount<iv.size(); ifCount++){
	  me.addDependency(
	idlDefn2DepNode(
	  (InterfaceNode)(iv.elementAt(ifCount)),
	  DepSpec._inheritablesDefineFully
	), DepSpec._inheritablesDefineFully
	  );
	}
  }

	private void recordDependencyOnSuperValues(DepNode me){
	// Helper method of: createEdgesFor(value)
	ValueNode 	valueNode=(ValueNode)(me.IDLDefn);
	ValueNode	vBase=valueNode._concreteBase;

	// Let the edges from base to current indicate the inheritance
	if(vBase!=null){
		me.addDependency(idlDefn2DepNode(vBase,DepSpec._inheritablesDefineFully),DepSpec._inheritablesDefineFully);
	}// if(vBase..)

	Vector	vv=valueNode._abstractBases;

	for(int vvCount=0; vvCount<vv.size(); vvCount++){
	  me.addDependency(
	idlDefn2DepNode(
	  (ValueNode)(vv.elementAt(vvCount)),
	  DepSpec._inheritablesDefineFully
	), DepSpec._inheritablesDefineFully
	  );
	}
  }

  /**
   * Utility method called as a section of createEdgesFor
   * for *any* nodes containing variable instances of a type..
   * Tries to make a dependency edge from "me" to the
   * type used by me.
   *
   * We recursively "bury" ourselves into sequence and array element types.
   */
	private void recordTypeDependenciesFor(DepNode   me,
					   Type      inType,
					   boolean   isDefn) {
	  Node type=(Node)inType;

	  int kind;
	  switch(kind=type._kind) {

	  	// These kinds need no ordering edge.
	  	case Node.PRIMITIVE:              // Done; no link needed
    	case Node.STRING:
    	case Node.WSTRING:
    	case Node.FIXED:
      		return;

		// Type uses pass isDefn false, so they start as declaration edges. addDependency may turn
		// them into definition edges to a proxy.
		case Node.EXCEPTION:
		case Node.INTERFACE:
		case Node.ALIAS:
		case Node.STRUCT:
		case Node.UNION:
		case Node.ENUM:
		case Node.VALUE:
		case Node.VALUEBOX:
		case Node.NATIVE:
      		// Link to the contained node:
      		ContainedNode contained = (ContainedNode)type;

      		if(Trace)System.err.println("Adding dependency edge to contained node " + contained._fullName);
      		me.addDependency(idlDefn2DepNode(contained,isDefn),isDefn);
      		return;

      	case Node.ARRAY:            // array: link to the element type
      		recordTypeDependenciesFor(me,((ArrayNode)type)._type,isDefn);
      		return;

      	case Node.SEQUENCE:           // sequence: link to the element type
        	// A sequence whose element is this very node gets no edge, which lets a type hold a
        	// sequence of itself.
        	Type element_type=((SequenceNode)type)._type;

        	// A sequence of the node itself needs no edge:
        	if (element_type!=me.IDLDefn)
          		recordTypeDependenciesFor(me,element_type,isDefn);
        	return;

		default:
			_ER.fatal("Comp.VerboseInternal",new Object[]{"unknown or invalid IDL type " + type.typeName() + " (" + kind + ")"});
		}
	}

	private void recordVisit(DepNode me) {
	  // Registers a logical visit to the node by appending it to _definitions,
	  // unless it is of a kind that is left out of the output.

	  if (Trace) System.err.println("Recording the visit to node "+me.name());

	  // Breakable modules are not recorded:
	  if (DepSpec._modulesAreBreakable &&
	  (me.IDLDefn._kind==Node.MODULE))
	  return;

	  // Operations (7) and attributes (2) produce entries only when _showMethods is set. Recorded
	  // entries get DEFINE (6) for definitions and DECLARE (1) for declaration twins.
	  if ((me.IDLDefn._kind==Node.OPERATION)||
	(me.IDLDefn._kind==Node.ATTRIBUTE)
	)
	  {
	  // Operations and attributes are only recorded when methods are shown:
	  if (DepSpec._showMethods) {
		_definitions[_numDefinitions]=me.IDLDefn;
		_codes[_numDefinitions++]=(me.IsDefn ?
		DEFINE : DECLARE);
	 }
	 return;
	}

	  _definitions[_numDefinitions]=me.IDLDefn;
	  _codes[_numDefinitions++]=(me.IsDefn ?
	  DEFINE : DECLARE);

	}

	/**
	 * Edges are created only at the toplevel, after the constructors have built every DepNode in
	 * every subgraph, because edges look targets up across the shared map.
	 */
	public boolean solveIt() {
	// All DepNodes have been created; for each one we examine:
	//	(1) its visited status;
	//	(2) the visited status of each dependency, and take all appropriate actions.

	if (Trace) System.err.println((Toplevel ? "[toplevel]" : "") + "solveIt invoked.");

	// Create all the dependency edges; recursively expand from the
	//	   toplevel dependency graph
	if (Toplevel) createDependencyEdges();

	/* Print out the complete dependency graph: */
	if (Trace && Toplevel) {
	  System.err.println("\n----------Dependency Graph:---------------");
	  printGraph(0);
	  System.err.println("------------------------------------------\n");
	}

	// Every unvisited node is used as a root in DepNodes order, so without dependencies the output
	// follows declaration order. A failed root is fatal.
	for (int i=0,tmpLen=DepNodes.size();i<tmpLen;i++) {
	  DepNode tmp=(DepNode)(DepNodes.elementAt(i));

	  if (!(tmp.Visited)) {

	if (visit(tmp)!=true)
	  _ER.fatal("Comp.VerboseInternal",new Object[]{"circularity detected in dependency graph "
		  +"involving " +
           tmp.IDLDefn._fullName});
	  }// if(!...)
	}

	if (Trace && Toplevel) {
	  System.err.println("SOLUTION BEFORE CLEANUP:");
	  printSolution("",_numDefinitions);
	  System.err.println("\n");
	}

	  // Once the solution is done, clean IT up too:
	  if (Toplevel)
		if (DepSpec._modulesAreBreakable)
		  // Nice and easy:
		  cleanupSolutionTrace();
		else
		  // A little (bit) more delicacy and recursion required:
		  cleanupSolutionTraceForUnbreakableModules();

  	if (Trace && Toplevel) {
	  System.err.println("SOLUTION AFTER CLEANUP:");
	  printSolution("",_definitions.length);
	  System.err.println("\n");
	}

	return true;
    }

	  /**
	   * A depth-first visit. Definition edges are followed first, then declaration edges, and the
	   * node is recorded only after all of its targets.
	   */
	  private boolean visit(DepNode me) {
	// Marks the node properly, and returns its success.  We need
	// to take care of the following cases:
	//		(1) revisit			(internal error);
	//		(2) cyclic visit	(unbreakable cycle detected; return failure).

	if (me.Visited)
	  _ER.fatal("Comp.VerboseInternal",new Object[]{"node " + me.IDLDefn._name + " visited twice"});

	me.Visited=true;
	me.OnStack=true;

		if (Trace) System.err.println("Visiting " +
				(me.IsDefn ? "definition" : "declaration") +
				" of " + me.IDLDefn._name);

	  // Now, recurse through each definition edge:
	  for (int i=0,siz=me.DependsOnDefn.size();i<siz;i++) {
		DepNode nxt=(DepNode)(me.DependsOnDefn.elementAt(i));

		if (Trace) System.err.println("Checking definition edge from " + me.IDLDefn._name +
						  " to " + nxt.IDLDefn._name);

		if (nxt.OnStack) {
		// A definition edge back up the stack cannot be broken:
		if (Trace) System.err.println("...circularity detected; failing");

		// Both flags are reset on every failure path, so a caller higher up can retry the same
		// node through a forward declaration.
		me.OnStack=false;	   // So other visits can re-examine
		me.Visited=false;

		return false;
	  }

		  if (!(nxt.Visited)) {
			if (!visit(nxt)) {
				if (Trace) System.err.println("...circularity detected; failing");

			me.OnStack=false;
			me.Visited=false;

			return false;		   // i.e., a directed cycle
		  }
	}

	if (Trace) System.err.println("(resume checks for " + me.IDLDefn._name + ")");
	  }

	  // Once that looks square, recurse into the declarations.
	  for (int i=0,siz=me.DependsOnDecl.size();i<siz;i++) {
		DepNode nxt=(DepNode)(me.DependsOnDecl.elementAt(i));

		if (Trace) System.err.println("Checking declaration edge from " + me.IDLDefn._name +
					  " to " + nxt.IDLDefn._name);

		// A declaration edge back onto the stack can still be broken. canForwardDeclare repoints
		// slot i at a declaration twin, which is fresh or already visited, so the visit below goes
		// to it instead.
		if (nxt.OnStack) {
		  // We can STILL forward declare this node,
		  //  depending on the rules in DepSpec:
		  if (canForwardDeclare(me,i)) {
		// The edge now points to the declaration node; use it instead:
		nxt=(DepNode)(me.DependsOnDecl.elementAt(i));
			}
		else {
		  if (Trace) System.err.println("...circularity detected; failing");

		  me.OnStack=false;	   // So other visits can re-examine
		  me.Visited=false;

		  return false;
		}
	  }

		  if (!nxt.Visited) {
			if (!visit(nxt)) {
			  if (canForwardDeclare(me,i)) {
							 // The slot now holds the declaration twin. If it was reused and is
							 // already visited, it is taken as satisfied without another visit.
							 DepNode tmp=(DepNode)(me.DependsOnDecl.elementAt(i));

				if (Trace) System.err.println("Re-trying visit of " + tmp.name() +
							  " after (presumably) creating-or-switching-to its declaration");

			// Did this work?
			if (!tmp.Visited && !visit(tmp)) {
				  if (Trace) System.err.println("...circularity detected " +
								"(the forward declaration didn't help!); failing");

			  me.OnStack=false;	   // So other visits can re-examine
			  me.Visited=false;

			  return false;
				}
			  }
			  else {
				if (Trace) System.err.println("...circularity detected; failing");

			  me.OnStack=false;	   // So other visits can re-examine
			  me.Visited=false;

			  return false;
				}
			}
		}

		if (Trace) System.err.println("(resume checks for " + me.IDLDefn._name + ")");
	  }

	  // Now we know BOTH that all our edges have had a visit, and that none
	  // were back up the stack (else we'd have been caught above)...
	  recordVisit(me);
	  // OnStack is cleared before the subgraph is solved. Members of this container have
	  // definition edges back to it, and those must find it visited but off the stack, not as a
	  // cycle.
	  me.OnStack=false;

	  // A subgraph is solved only after its container has been recorded, so the container's entry
	  // always comes before its contents are ordered. Subgraphs skip edge creation and cleanup,
	  // which the toplevel solver does for the whole tree.
	  if (me instanceof ContainerDepNode) {
		if (Trace) System.err.println("This node is also a container; recursively solving that now.");

		( (ContainerDepNode)me).Subgraph.solveIt();
	  }

	  if (Trace) System.err.println("Leaving node "+me.IDLDefn._name);

	  return true;
	}

	/**
	* A node of the dependency graph, standing for either the definition
	*	or the declaration of an IDL node.
	*/
	public class DepNode {
	  public final ContainedNode IDLDefn;
	  /**
	   * This is false only for declaration twins made by canForwardDeclare.
	   */
	  final boolean	    	     IsDefn;	// Else, a declaration

	  boolean Visited=false;
	  boolean OnStack=false;

	  // Other dependencies:
	  public Vector DependsOnDefn=new Vector();
	  public Vector DependsOnDecl=new Vector();

	  // Dependencies involving the repository scope:
	  public Vector GlobalDeps;

	  public DepNode(ContainedNode idlDefn,boolean isDefn) {
		IDLDefn=idlDefn;
		IsDefn=isDefn;
	  }

	  String name() { return IDLDefn._name; }

	  /**
	   * Edges crossing unbreakable containers are moved up to the containers, because members are
	   * ordered inside their own subgraph.
	   */
	  void addDependency(DepNode nxt,boolean edgeIsDefn) {
		// Handle the case when the target of this new dependence has a different
		// container from us: the edge is then placed between "proxy" nodes, i.e.
		// the outermost unbreakable containers below the common ancestor.

		if (Trace) System.err.println("Requesting dependency edge from IDLDefn "+IDLDefn._name 
				+" to "+nxt.name()+".");

			ContainerNode myContainer=IDLDefn._container;
			ContainerNode hisContainer=nxt.IDLDefn._container;
		RepositoryNode repository=IDLDefn._repository;

		// Possibility: we've just discovered a dependency to something inside
		// the repository that we didn't previously have:
		if ((myContainer!=repository)&&(hisContainer==repository)) {
			// Targets at repository scope are also remembered in GlobalDeps, unless this node is
			// itself at repository scope.
			if (GlobalDeps==null) GlobalDeps=new Vector(5);

			GlobalDeps.addElement(nxt.IDLDefn);

			if (Trace) System.err.println("(registering this edge as a `global target' dependency)");
		}

		// A dependency on a sibling, or on my own container, is kept as is, with no proxy.
		if ((myContainer==hisContainer)||(myContainer==nxt.IDLDefn)) {
		  // Easiest case; no proxies needed:
		  if (edgeIsDefn)
			DependsOnDefn.addElement(nxt);
		  else
			DependsOnDecl.addElement(nxt);

		  return;
    		}

		// If we made it here, it's a little (bit) more complicated...
		ContainerNode lca;

		if (Trace) {
		  System.err.println("Target was not my own container, nor did it share my container.");
		  System.err.println( "Begin searching for the LCA, in order to compute the proxy node(s) for this edge.");
		}

	// Find the LCA of my storage context and the context of target:
	_v.setSize(0);

	// Collect my enclosing scopes:
	ContainerNode sp=myContainer;

	while (sp!=repository) {
			_v.addElement(sp);

			// Go up one scope:
			sp=((ContainedNode)sp)._container;
		}

	// The first of his enclosing scopes that is also one of mine is the LCA:
	lca=repository;
			int sz=_v.size();
			ContainerNode tmp=hisContainer;

			OUTER: while (tmp!=repository) {
				for (int i=0;i<sz;i++) {
					ContainerNode elt=(ContainerNode)(_v.elementAt(i));

					if (elt==tmp) {
						lca=elt;
						break OUTER;
					}
	  }

	  tmp=((ContainedNode)tmp)._container;
	}

		ContainedNode proxy_me=IDLDefn;

		// Walk up from MY container:
		tmp=myContainer;

		// The walk stops at the repository, at the LCA or at a breakable module. The proxy is
		// therefore the outermost unbreakable container below the LCA, or the node itself. A
		// breakable module is never a proxy, because its contents share this graph.
		while ((tmp!=repository)&&(tmp!=lca)&&(!breakable(tmp))) {
		  proxy_me=(ContainedNode)tmp;

		  tmp=((ContainedNode)tmp)._container;
		}

		ContainedNode proxy_him=nxt.IDLDefn;

		// A REALLY similar search to the one above, using "his" container:
		tmp=hisContainer;

		while ((tmp!=repository)&&(tmp!=lca)&&(!breakable(tmp))) {
		  proxy_him=(ContainedNode)tmp;

		  tmp=((ContainedNode)tmp)._container;
		}

		if (Trace) {
		  if (proxy_me!=IDLDefn) System.err.println("Assigning \"from\" proxy of " + proxy_me._name);
		  if (proxy_him!=nxt.IDLDefn) System.err.println("Assigning \"to\"   proxy of " + proxy_him._name);
		}

		// Now, apply the dependency between the proxies:
		DepNode from=(proxy_me==IDLDefn   ? this       : idlDefn2DepNode(proxy_me,true));
    		DepNode to  =(proxy_him==nxt.IDLDefn ? nxt : idlDefn2DepNode(proxy_him,true));

		// When both ends fall inside the same outer container, that container would depend on
		// itself, so the edge is dropped.
		if (proxy_me==proxy_him) {
		  if (Trace) System.err.println("Dropping this dependency edge: would be circular");

		  return;
	}

		// An edge that lands on a container proxy must be a definition edge, since the whole
		// container has to come first. Only an undiverted declaration edge stays a declaration.
		if (!edgeIsDefn&&(proxy_him==nxt.IDLDefn))
		  // Only a declaration edge straight to the target stays a declaration:
		  from.DependsOnDecl.addElement(to);
		else
		  from.DependsOnDefn.addElement(to);
	 }
	}

	/**
	 * DepNode for an unbreakable container, which is solved as its own subgraph.
	 */
	public class ContainerDepNode extends DepNode {
		public DepSolver Subgraph;	// The subgraph from *this* node.

		ContainerDepNode(ContainerNode containerNode) {
		  // The container gets only a definition node. Its declaration exists only through a twin.
		  super((ContainedNode)containerNode,true);	// Represents its definition ONLY!
		  Subgraph=new DepSolver(DepSpec,containerNode,IdlNode2DepNodeMap,
				 NodesInCycle,false);
		}
	}
}
