package com.mivotro.vbroker.compiler.ast;

import java.util.Vector;

/** 
 * The OperationNode represents an IDL operation.
 */
public  class OperationNode 
      extends ContainedNode
    {
  public  static final    OperationNode ERROR            = new OperationNode();
  public  static final    Byte         PARAM_IN         = new Byte((byte)0);
  public  static final    Byte         PARAM_OUT        = new Byte((byte)1);
  public  static final    Byte         PARAM_INOUT      = new Byte((byte)2);

  public  boolean                      _oneWay;
  public  Type                         _result;
  /**
   * Entry i of _paramModes, _paramTypes and _paramNames describes the same parameter. addParam
   * keeps the three the same length.
   */
  public  Vector                       _paramModes      = new Vector(); // Byte
  public  Vector                       _paramTypes      = new Vector(); // Type
  public  Vector                       _paramNames      = new Vector(); // String
  public  Vector                       _contexts        = new Vector(); // String
  public  Vector                       _exceptions      = new Vector(); // ExceptionNode
  public  String                       _originalName;

  public                  OperationNode()
    {
    super(OPERATION);
    }
  
  /**  
   * Adds a string specifying the context that must be present 
   * when calling this operation.
   */
  public  void             addContext(String name)
    {
    _contexts.addElement(name);
    }

  /**  
   * Defines a parameter to this operation.
   */
  public  void             addParam(Byte mode,Type type,String name)
    {
    // A repeated name is reported and nothing is added. The first declaration stays and the three
    // vectors remain aligned.
    if(_paramNames.contains(name)) {
      error("Comp.AST.duplicateParamName", name);
      return;
      }

    _paramModes.addElement(mode);
    _paramTypes.addElement(type);
    _paramNames.addElement(name);
    }

  /**  
   * Adds a declaration to the list of exceptions raised
   * by this operation.
   */
  public  void             addRaise(ExceptionNode expr)
    {
    // A repeated exception is never added twice. No error is given when the repeat is
    // ExceptionNode.ERROR.
    if(_exceptions.contains(expr)) {
      if(expr!=ExceptionNode.ERROR) 
        error("Comp.AST.duplicateException", expr._name);
      }
    else {
      _exceptions.addElement(expr);
      }
    }
  }
