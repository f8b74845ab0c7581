package com.mivotro.vbroker.migration.ast;

import java.util.Hashtable;

/**
 * <code>BinaryOperationNode</code> is a node in the Java parse tree
 * which represents a binary operation from the Java language.
 *
 * @see Expression
 * @see Node
 */
public class BinaryOperationNode extends Node implements Expression, BinaryOperationConstants {
  public int        _okind;
  public Type       _type;
  public Expression _left;
  public Expression _right;
  /**
   * Maps binary operation literals to their kinds.
   */
  static final Hashtable _reverseMap = new Hashtable();
  static {
    for (int i = 0; i < _binaryLiterals.length; i++) {
      _reverseMap.put(_binaryLiterals[i], new Integer(i));
    }
  }

  public BinaryOperationNode() {
    super(NodeConstants.BINARY);
  }

  protected BinaryOperationNode(int kind, int okind) {
    super(kind);
    _okind = okind;
  }

  public void finish() {
    super.finish();
    Node.finish(_left);
    Node.finish(_right);
    finishType();
  }

  private final void finishType() {
    if (_type != null)
      return;

    // Kinds 0-11 take the right operand's type. Kinds 12, 13 and 17-22 are boolean. Kinds 14-16
    // and 23-30 take the left operand's type. Any other kind leaves _type null.
    switch (_okind) {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
      {
        _type = _right.getType();
      }
      break;
    case 12:
    case 13:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
      {
        _type = PrimitiveTypeNode.Boolean;
      }
      break;
    case 14:
    case 15:
    case 16:
    case 23:
    case 24:
    case 25:
    case 26:
    case 27:
    case 28:
    case 29:
    case 30:
      {
        _type = _left.getType();
      }
      break;
    }
  }

  /**
   * Converts the string literal representation of a binary
   * operation to its corresponding int kind.
   *
   * @param operationLiteral string to convert
   * @return the int kind of the corresponding binary operation
   */
  public static final int fromLiteral(String operationLiteral) {
    // A null literal makes Hashtable.get throw NullPointerException rather than
    // IllegalArgumentException.
    Integer i = (Integer)_reverseMap.get(operationLiteral);
    if (i == null) {
      throw new IllegalArgumentException("Bad binary operation literal[" + operationLiteral + "]");
    } else {
      return i.intValue();
    }
  }

  public final Instance getResult() { return null; }
  public final Type getType() { return _type; }
  public final void setLeft(Expression l) { _left = l; }
  public final void setRight(Expression r) { _right = r; }
  public final String toLiteral() { return toLiteral(_okind); }

  /**
   * Converts a binary operation int kind to its string literal representation.
   *
   * @param okind the kind to convert
   * @return the string representation
   */
  public static final String toLiteral(int okind) {
    // Only indexes inside _binaryLiterals are accepted. Negative or too-large kinds throw.
    if (okind >= 0 && okind < _binaryLiterals.length) {
      return _binaryLiterals[okind];
    } else {
      throw new IllegalArgumentException("Bad binary operation kind[" + okind + "]");
    }
  }

  /**
   * No spaces are added between the parts, and a null operand prints as "null".
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append(_left);
    sb.append(toLiteral());
    sb.append(_right);
    
    return sb.toString();
  }
}
