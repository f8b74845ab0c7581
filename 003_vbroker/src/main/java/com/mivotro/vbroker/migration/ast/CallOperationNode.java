package com.mivotro.vbroker.migration.ast;

import java.util.Vector;

/**
 * <code>CallOperationNode</code> is a node in the Java parse tree which
 * represents a call operation from the Java language.
 * <br>(method)([expression[,expression]*])?
 *
 * @see Instance
 * @see Node
 */
public class CallOperationNode
  extends PrimaryOperationNode
{
  public Vector               _args = new Vector();

  public CallOperationNode() {
    super(NodeConstants.CALL);
  }

  protected CallOperationNode(int kind) {
    super(kind);
  }

  public final void addArgument(Expression expr) {
    _args.addElement(expr);
  }

  public void finish() {
    _finished = true;
    Node.finish(_args);
    finishType();
    super.finish();
  }


  private final void finishType() {
    if (_type != null)
      return;

    // For INSTANCE and FIELD, the return type comes from the first METHOD node with the callee's name.
    // Argument types are not compared, and a miss gives Void. ALLOCATION uses the allocation's own
    // type.
    switch (_instance.kind()) {
    case NodeConstants.INSTANCE:
    case NodeConstants.FIELD:
      {
        InstanceNode mdn = ((InstanceNode)_instance);
        MethodNode mn = (MethodNode)_container.lookup(NodeConstants.METHOD, mdn._name, false);
        _type = (mn != null) ? mn._type : PrimitiveTypeNode.Void;
      }
      break;
    case NodeConstants.ALLOCATION:
      _type = _instance.getType();
      break;
    default:
      _type = PrimitiveTypeNode.Void;
    }
  }

  public final void printBody(StringBuffer sb) {
    // Arguments are printed separated by ", ".
    sb.append('(');
    Node.printContents(_args, sb, ", ", false);
    sb.append(')');
  }
}
