/*
 * Builds the migrator's syntax tree nodes by node kind and hands out shared predefined type nodes.
 * The constructor first creates the root unit node, and every later node is tied to that root
 * through init. getNode uses the kind number directly as an index into the _nodes class table and
 * makes a new instance with the class's no-argument constructor. getExpression adds a kind check
 * and, for unary and binary operations, stores the operator kind. getPrimitive returns shared
 * static type objects rather than new ones, and re-initializes them against this factory's root on
 * each call.
 */
package com.mivotro.vbroker.migration.ast;

import com.mivotro.vbroker.compiler.util.Options;
import com.mivotro.vbroker.migration.MigratorOptions;

/**
 * Node factory class.
 * Creates AST nodes and holds the predefined
 * primitive and object type nodes.
 *
 */
public class NodeFactory
  implements
    NodeConstants,
    PrimitiveTypeConstants,
    UnaryOperationConstants,
    BinaryOperationConstants
{
  // node classes, indexed by node kind.
  final Class[] _nodes = {
    namedNodeClass                      != null ? namedNodeClass                      : (namedNodeClass                       = loadClass("com.mivotro.vbroker.migration.ast.NamedNode"))                       ,
    unitNodeClass                       != null ? unitNodeClass                       : (unitNodeClass                        = loadClass("com.mivotro.vbroker.migration.ast.UnitNode"))                        ,
    classNodeClass                      != null ? classNodeClass                      : (classNodeClass                       = loadClass("com.mivotro.vbroker.migration.ast.ClassNode"))                       ,
    instanceNodeClass                   != null ? instanceNodeClass                   : (instanceNodeClass                    = loadClass("com.mivotro.vbroker.migration.ast.InstanceNode"))                    ,
    literalNodeClass                    != null ? literalNodeClass                    : (literalNodeClass                     = loadClass("com.mivotro.vbroker.migration.ast.LiteralNode"))                     ,
    primitiveTypeNodeClass              != null ? primitiveTypeNodeClass              : (primitiveTypeNodeClass               = loadClass("com.mivotro.vbroker.migration.ast.PrimitiveTypeNode"))               ,
    objectTypeNodeClass                 != null ? objectTypeNodeClass                 : (objectTypeNodeClass                  = loadClass("com.mivotro.vbroker.migration.ast.ObjectTypeNode"))                  ,
    arrayTypeNodeClass                  != null ? arrayTypeNodeClass                  : (arrayTypeNodeClass                   = loadClass("com.mivotro.vbroker.migration.ast.ArrayTypeNode"))                   ,
    fieldNodeClass                      != null ? fieldNodeClass                      : (fieldNodeClass                       = loadClass("com.mivotro.vbroker.migration.ast.FieldNode"))                       ,
    methodNodeClass                     != null ? methodNodeClass                     : (methodNodeClass                      = loadClass("com.mivotro.vbroker.migration.ast.MethodNode"))                      ,
    unaryOperationNodeClass             != null ? unaryOperationNodeClass             : (unaryOperationNodeClass              = loadClass("com.mivotro.vbroker.migration.ast.UnaryOperationNode"))              ,
    instanceOfOperationNodeClass        != null ? instanceOfOperationNodeClass        : (instanceOfOperationNodeClass         = loadClass("com.mivotro.vbroker.migration.ast.InstanceOfOperationNode"))         ,
    typecastOperationNodeClass          != null ? typecastOperationNodeClass          : (typecastOperationNodeClass           = loadClass("com.mivotro.vbroker.migration.ast.TypecastOperationNode"))           ,
    binaryOperationNodeClass            != null ? binaryOperationNodeClass            : (binaryOperationNodeClass             = loadClass("com.mivotro.vbroker.migration.ast.BinaryOperationNode"))             ,
    conditionalOperationNodeClass       != null ? conditionalOperationNodeClass       : (conditionalOperationNodeClass        = loadClass("com.mivotro.vbroker.migration.ast.ConditionalOperationNode"))        ,
    allocationOperationNodeClass        != null ? allocationOperationNodeClass        : (allocationOperationNodeClass         = loadClass("com.mivotro.vbroker.migration.ast.AllocationOperationNode"))         ,
    selectOperationNodeClass            != null ? selectOperationNodeClass            : (selectOperationNodeClass             = loadClass("com.mivotro.vbroker.migration.ast.SelectOperationNode"))             ,
    indexOperationNodeClass             != null ? indexOperationNodeClass             : (indexOperationNodeClass              = loadClass("com.mivotro.vbroker.migration.ast.IndexOperationNode"))              ,
    callOperationNodeClass              != null ? callOperationNodeClass              : (callOperationNodeClass               = loadClass("com.mivotro.vbroker.migration.ast.CallOperationNode"))               ,
    arrayInitializerExpressionNodeClass != null ? arrayInitializerExpressionNodeClass : (arrayInitializerExpressionNodeClass  = loadClass("com.mivotro.vbroker.migration.ast.ArrayInitializerExpressionNode")) ,
    braceOperationNodeClass             != null ? braceOperationNodeClass             : (braceOperationNodeClass              = loadClass("com.mivotro.vbroker.migration.ast.BraceOperationNode"))              ,
    emptyStatementNodeClass             != null ? emptyStatementNodeClass             : (emptyStatementNodeClass              = loadClass("com.mivotro.vbroker.migration.ast.EmptyStatementNode"))              ,
    blockStatementNodeClass             != null ? blockStatementNodeClass             : (blockStatementNodeClass              = loadClass("com.mivotro.vbroker.migration.ast.BlockStatementNode"))              ,
    statementExpressionNodeClass        != null ? statementExpressionNodeClass        : (statementExpressionNodeClass         = loadClass("com.mivotro.vbroker.migration.ast.StatementExpressionNode"))         ,
    switchStatementNodeClass            != null ? switchStatementNodeClass            : (switchStatementNodeClass             = loadClass("com.mivotro.vbroker.migration.ast.SwitchStatementNode"))             ,
    ifStatementNodeClass                != null ? ifStatementNodeClass                : (ifStatementNodeClass                 = loadClass("com.mivotro.vbroker.migration.ast.IfStatementNode"))                 ,
    whileStatementNodeClass             != null ? whileStatementNodeClass             : (whileStatementNodeClass              = loadClass("com.mivotro.vbroker.migration.ast.WhileStatementNode"))              ,
    doStatementNodeClass                != null ? doStatementNodeClass                : (doStatementNodeClass                 = loadClass("com.mivotro.vbroker.migration.ast.DoStatementNode"))                 ,
    forStatementNodeClass               != null ? forStatementNodeClass               : (forStatementNodeClass                = loadClass("com.mivotro.vbroker.migration.ast.ForStatementNode"))                ,
    goStatementNodeClass                != null ? goStatementNodeClass                : (goStatementNodeClass                 = loadClass("com.mivotro.vbroker.migration.ast.GoStatementNode"))                 ,
    synchronizedStatementNodeClass      != null ? synchronizedStatementNodeClass      : (synchronizedStatementNodeClass       = loadClass("com.mivotro.vbroker.migration.ast.SynchronizedStatementNode"))       ,
    tryStatementNodeClass               != null ? tryStatementNodeClass               : (tryStatementNodeClass                = loadClass("com.mivotro.vbroker.migration.ast.TryStatementNode"))                ,
    variableDeclarationNodeClass        != null ? variableDeclarationNodeClass        : (variableDeclarationNodeClass         = loadClass("com.mivotro.vbroker.migration.ast.VariableDeclarationNode"))         ,
    fieldDeclarationNodeClass           != null ? fieldDeclarationNodeClass           : (fieldDeclarationNodeClass            = loadClass("com.mivotro.vbroker.migration.ast.FieldDeclarationNode"))            ,
  };
  /**
   * Indexes 0 to 8 are the primitive singletons, built with _pkind 0 to 8, so the index equals
   * _pkind: index 5 gives PrimitiveTypeNode.Int, whose literal is "int". Indexes 9, 10 and 11 are
   * the Object, Class and String object types, for 12 entries in all.
   */
  final Type[] _primitives = {
    PrimitiveTypeNode.Void,
    PrimitiveTypeNode.Boolean,
    PrimitiveTypeNode.Char,
    PrimitiveTypeNode.Byte,
    PrimitiveTypeNode.Short,
    PrimitiveTypeNode.Int,
    PrimitiveTypeNode.Long,
    PrimitiveTypeNode.Float,
    PrimitiveTypeNode.Double,
    ObjectTypeNode.Object,
    ObjectTypeNode.Class,
    ObjectTypeNode.String,
  };
  /**
   * Cast to Options wherever errors are reported, so the instance passed in must also be an
   * Options or those casts throw ClassCastException.
   */
  public MigratorOptions _options;  // java migration options instance.
  /**
   * Created in the constructor; init copies it into every node made afterward as that node's
   * _unit.
   */
  public UnitNode _repository;      // root node for the AST.
  // lazily loaded node classes.
  static Class namedNodeClass;
  /**
   * These statics are shared by all factories: the first NodeFactory fills each one through
   * loadClass in the _nodes initializer, and later factories reuse the cached Class without
   * loading it again.
   */
  static Class unitNodeClass;
  static Class classNodeClass;
  static Class instanceNodeClass;
  static Class literalNodeClass;
  static Class primitiveTypeNodeClass;
  static Class objectTypeNodeClass;
  static Class arrayTypeNodeClass;
  static Class fieldNodeClass;
  static Class methodNodeClass;
  static Class unaryOperationNodeClass;
  static Class instanceOfOperationNodeClass;
  static Class typecastOperationNodeClass;
  static Class binaryOperationNodeClass;
  static Class conditionalOperationNodeClass;
  static Class allocationOperationNodeClass;
  static Class selectOperationNodeClass;
  static Class indexOperationNodeClass;
  static Class callOperationNodeClass;
  static Class arrayInitializerExpressionNodeClass;
  static Class braceOperationNodeClass;
  static Class emptyStatementNodeClass;
  static Class blockStatementNodeClass;
  static Class statementExpressionNodeClass;
  static Class switchStatementNodeClass;
  static Class ifStatementNodeClass;
  static Class whileStatementNodeClass;
  static Class doStatementNodeClass;
  static Class forStatementNodeClass;
  static Class goStatementNodeClass;
  static Class synchronizedStatementNodeClass;
  static Class tryStatementNodeClass;
  static Class variableDeclarationNodeClass;
  static Class fieldDeclarationNodeClass;

  /**
   * Wraps the checked ClassNotFoundException in the unchecked NoClassDefFoundError, so the field
   * initializer expressions can call this without the constructors having to declare a checked
   * exception.
   */
  static Class loadClass(String name){
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());  // Rare case.
    }
  }
  // Constructor.
  public NodeFactory(MigratorOptions options) {
    // Field initializers, including _nodes, have already run at this point, so getNode can index
    // the class table.
    _options = options;
    // init sets node._unit = _repository while _repository is still null, so the root's _unit is
    // only correct after the last line of this constructor.
    _repository = (UnitNode)getNode(NodeConstants.UNIT);  // unit node kind
    _repository._options = _options;
    _repository._factory = this;
    // Reads the verbose flag from the error reporter held by the options.
    _repository._verbose = ((Options)_options)._ER._verbose;
    // Points the root at itself, replacing the null that init stored when the root was created.
    _repository._unit = _repository;
  }
  // Creates a new expression.
  public final Expression getExpression(int kind) {
    // The kind is reported but not rejected here; the cast below still decides whether the created
    // node is an Expression.
    if (!Node.isExpression(kind)) {
      ((Options)_options)._ER.internalError("Bad kind to create operation["+kind+"]");
    }
    return (Expression)getNode(kind);
  }
  // Creates a new operation.
  // Extended version.
  public final Expression getExpression(int kind, int okind) {
    // For example, getExpression(NodeConstants.BINARY, op) creates a BinaryOperationNode through
    // getNode and then writes op into its _okind.
    Expression expr = getExpression(kind);
    // Only UNARY and BINARY operations store an operator kind. For any other kind okind
    // is ignored.
    switch(kind) {
    // The casts are safe only if the classes at the UNARY and BINARY slots of _nodes are
    // UnaryOperationNode and BinaryOperationNode.
    case NodeConstants.UNARY:{  // unary operation
      ((UnaryOperationNode)expr)._okind = okind;
      break;
    }
    case NodeConstants.BINARY:{  // binary operation
      ((BinaryOperationNode)expr)._okind = okind;
      break;
    }
    } // switch
    return expr;
  }
  /**
   * Instantiates types[index] with its public no-argument constructor. An out-of-range index, a
   * missing constructor or an exception thrown by the constructor is caught as a Throwable and
   * passed to the error reporter.
   */
  final Object getInstance(Class[] types, int index) {
    try{
      return types[index].newInstance();
    }
    catch(Throwable e){
      ((Options)_options)._ER.internalError(e);
      // Reached only if internalError returns normally.
      return null; // to satisfy the java compiler.
    }
  }
  // Creates a new node.
  public final Node getNode(int kind) {
    // The kind is the array index, so each NodeConstants node kind must equal the position of its
    // class in _nodes. Every call returns a new node.
    return init((Node)getInstance(_nodes, kind));
  }
  // Returns a predefined type.
  public final Type getPrimitive(int index) {
    // Valid indexes are 0 to 11, matching the _primitives length.
    if (index < 0 || index >= _primitives.length) {
      ((Options)_options)._ER.internalError("Bad primitive kind["+index+"]");
    }
    // No copy is made: the same static node is returned to every caller and every factory, and
    // init rebinds its _unit to this factory's root on each call.
    return (Type)init((Node)_primitives[index]);
  }
  // Initializes node after creation.
  final Node init(Node node) {
    // Assigned before node.init() so that the node's own init can already reach the root unit.
    node._unit = _repository;
    node.init();
    return node;
  }
}
