/*
 * Holds one operand of an IDL constant expression as a kind code from PrimitiveNode plus a value
 * whose Java class follows that kind. Literals are built from raw values, declared constants or
 * enum names. The operator methods then fold an expression by overwriting the left operand with
 * the result and sending operand errors to the shared reporter. finalValue is the last step: it
 * checks the folded value against the declared target type and returns either the value or a
 * fallback suited to that type. The static predicates classify kind codes for the operators and
 * for finalValue.
 */
package com.mivotro.vbroker.compiler.frontends.idl;

import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.util.FixedValue;
import com.mivotro.vbroker.compiler.util.IntValue;

final class Literal {
    /**
     * Kind code from PrimitiveNode, including ENUMNAME, STRING, WSTRING and FIXED; every operator
     * picks its cast of _value from this code, so the two must stay in step.
     */
    int                _type;
    /**
     * IntValue for the six integral kinds, Double after float arithmetic, FixedValue for FIXED,
     * String for strings, or an EnumNameNode for enum names; finalValue may replace it with a
     * fallback of the target type.
     */
    Object             _value;
    /**
     * Receives every diagnostic raised while building, folding or checking this literal.
     */
    com.mivotro.vbroker.compiler.util.ErrorReporter _ER;

    /**
     * Stores the pair as given, so the caller must supply a value class that matches the kind;
     * otherwise a later operator cast throws ClassCastException.
     */
    Literal(int type, Object value, com.mivotro.vbroker.compiler.util.ErrorReporter ER) {
        _type = type;
        _value = value;
        _ER = ER;
    }

    /**
     * The reporter is taken from the node first so that errors raised by the kind switch below
     * reach it.
     */
    Literal(com.mivotro.vbroker.compiler.ast.ConstantNode node) {
        _ER = node.ER();
        // Returning before the switches means the error type's kind is never examined; any later
        // arithmetic on this literal then reports a non-numeric operand instead of casting.
        if (node._type == InterfaceNode.ERROR) {
            //We could not have parsed type and value
            _type = PrimitiveNode.STRING;
            _value = "";
            return;
        }
	
        // Turns the node's type kind into a literal kind code: ENUM becomes ENUMNAME, and
        // PRIMITIVE uses the primitive's own _pkind.
        switch (node._type.kind()) {
            case Node.ENUM:
                _type = PrimitiveNode.ENUMNAME;
                break;

            case Node.PRIMITIVE:
                _type = ((com.mivotro.vbroker.compiler.ast.PrimitiveNode) node._type)._pkind;
                break;
	
            case Node.STRING:
                _type = PrimitiveNode.STRING;
                break;
	
            case Node.WSTRING:
                _type = PrimitiveNode.WSTRING;
                break;
	
            case Node.FIXED:
                _type = PrimitiveNode.FIXED;
                break;
		
            default:
                // An unknown kind is reported as an internal error, and construction still goes on
                // to the value switch.
                _ER.internalError("Literal(ConstantNode): attempt to construct " +
                                  "from unexpected ConstantNode type " +
                                  ((com.mivotro.vbroker.compiler.ast.Node)node._type).typeName());
                break;
        }
	
        // integral kinds are held as IntValue, flagged unsigned for the unsigned kinds
        switch (_type) {
            case PrimitiveNode.SHORT:
            case PrimitiveNode.LONG:
            case PrimitiveNode.LONGLONG:
                // node._value must be a Long for these kinds; a const short of -5 becomes
                // IntValue(-5, signed).
                _value = new IntValue(((Long) node._value).longValue(), false);
                break;
	    
            case PrimitiveNode.USHORT:
            case PrimitiveNode.ULONG:
            case PrimitiveNode.ULONGLONG:
                // The unsigned flag is what lets finalValue skip the signed wrap path for SHORT
                // and LONG targets.
                _value = new IntValue(((Long) node._value).longValue(), true);
                break;	    
	    
            default:
                // All other kinds keep the node's value object unchanged.
                _value = node._value;
                break;
        }      
    }

    /**
     * The node itself is the value, so finalValue can compare its _definingEnum with the target
     * enum.
     */
    Literal(com.mivotro.vbroker.compiler.ast.EnumNameNode node) {
        _type = PrimitiveNode.ENUMNAME;
        _value = node;
        _ER = node.ER();
    }

    void add(Literal other) {
        // Short-circuit: when this operand is not numeric, other is never checked, so only one
        // error is reported.
        if (!anumber(this) || !anumber(other)) {
            return;  // error already output by anumber()
        }
        // Kinds are never promoted across families: short + double reports integralOperandMismatch
        // and leaves this literal as it was.
        if (integralType(_type)) {
            if (integralType(other)) {
                try {
                    ((IntValue) _value).add((IntValue) other._value);
                } catch (ArithmeticException e) {
                    // IntValue signals overflow by throwing ArithmeticException, which becomes an
                    // overflow diagnostic here.
                    _ER.error("Comp.FE.IDL.overflow", "+");
                }
            } else {
                _ER.error("Comp.FE.IDL.integralOperandMismatch", "+");
            }
        } else if (floatType(_type)) {
            if (floatType(other._type)) {
                // The sum is boxed as a new Double even when _type is FLOAT; _type itself is not
                // changed.
                _value = new Double(((Double) _value).doubleValue() + ((Double) other._value).doubleValue());
            } else {
                _ER.error("Comp.FE.IDL.floatOperandMismatch", "+");
            }
        } else if(other._type==PrimitiveNode.FIXED) {
            ((FixedValue)_value).add((FixedValue)other._value);
        } else {
            // Reached when this literal is FIXED, the only numeric kind left, and other is not
            // FIXED.
            _ER.error("Comp.FE.IDL.fixedOperandMismatch", "+");
        }
    }

    /**
     * Reports the failure through the failing operand's own reporter and names its kind.
     */
    private static boolean anumber(Literal value) {
        if (numericType(value._type)) {
            return true;
        }
        value._ER.error("Comp.FE.IDL.expectedNumericLiteralButGot",
                        com.mivotro.vbroker.compiler.ast.PrimitiveNode.typeName(value._type));
        return false;
    }

    /**
     * Joins adjacent string literal parts; _type is not checked, so a non-String _value throws
     * ClassCastException.
     */
    void append(String other) {
        _value = ((String) _value) + other;
    }

    /**
     * Only integral kinds qualify; OCTET, float and fixed operands are reported instead.
     */
    void bitNot() {
        if (integralType(this)) {
            ((IntValue) _value).bitNot();
        } else {
            _ER.error("Comp.FE.IDL.needsIntegralOperand", "!");
        }
    }

    /**
     * A single error is reported when either side is not integral; this literal then keeps its
     * value.
     */
    void bitand(Literal other) {
        if (!integralType(this) || !integralType(other)) {
            _ER.error("Comp.FE.IDL.needsIntegralOperands", "&");	    
        } else {
            ((IntValue) _value).bitand((IntValue) other._value);
	}	
    }

    /**
     * Same rule as bitand, applied to "|".
     */
    void bitor(Literal other) {
        if (!integralType(this) || !integralType(other)) {
            _ER.error("Comp.FE.IDL.needsIntegralOperands", "|");
        } else {
            ((IntValue) _value).bitor((IntValue) other._value);
	}
    }

    /**
     * Same rule as bitand, applied to "^".
     */
    void bitxor(Literal other) {
        if (!integralType(this) || !integralType(other)) {
            _ER.error("Comp.FE.IDL.needsIntegralOperands", "^");
        } else {
            ((IntValue) _value).bitxor((IntValue) other._value);
	}
    }

    /**
     * Follows the same family rules as add; integral division by zero surfaces from IntValue as
     * ArithmeticException.
     */
    void div(Literal other) {
        if (!anumber(this) || !anumber(other)) {
            return;  // error already output by anumber()
        }
        if (integralType(_type)) {
            if (integralType(other)) {
                try {
                    ((IntValue) _value).div((IntValue) other._value);
                } catch (ArithmeticException e) {
                    _ER.error("Comp.FE.IDL.divideByZero");
                }
            } else {
                _ER.error("Comp.FE.IDL.integralOperandMismatch", "/");
            }
        } else if (floatType(_type)) {
            if (floatType(other._type)) {
                // Double division follows IEEE rules, so dividing by 0.0 yields infinity or NaN
                // and reports nothing.
                _value = new Double(((Double) _value).doubleValue() / ((Double) other._value).doubleValue());
            } else {
                _ER.error("Comp.FE.IDL.floatOperandMismatch", "/");
            }
        } else if(other._type==PrimitiveNode.FIXED) {
            ((FixedValue)_value).div((FixedValue)other._value);
        } else {
            // Reached when this literal is FIXED and the divisor is not.
            _ER.error("Comp.FE.IDL.fixedOperandMismatch", "/");
        }
    }

    /**
     * Used where a size is needed; every error path returns 1, so the caller gets a positive int
     * even after a reported error.
     */
    int ensurePositiveInteger() {
        if (!integralType(_type)) {
            _ER.error("Comp.FE.IDL.expectedIntegralTypeButGot",
                      com.mivotro.vbroker.compiler.ast.PrimitiveNode.typeName(_type));
            return 1;
        }

        long value = ((IntValue)_value)._val;

        if (value <= 0) {
            _ER.error("Comp.FE.IDL.expectedPositiveIntegerButGotValue"
		      , new Object[]{new Long(value)});
            return 1;
        }
	
        // Rejects values that do not fit an int: 3000000000 casts to -1294967296, which differs,
        // so an error is reported and 1 is returned.
        if ((int)value != value) {
            _ER.error("Comp.FE.IDL.positiveIntegerOutOfRange"
		      , new Object[]{new Long(value)});
            return 1;
        }

        return(int)value;
    }

    /**
     * Chooses the named or unnamed message key depending on whether name is null.
     */
    private void enumMismatch(String name, String typeName, String valueName) {
        if (name == null) {
            _ER.error("Comp.FE.IDL.unnamedConstantEnumNameMismatch", new Object[]{typeName, valueName});
        } else {
            _ER.error("Comp.FE.IDL.constantEnumNameMismatch", new Object[]{name, typeName, valueName});
        }
    }

    /**
     * Determine correct value from combination of the given type and this object's
     * current type and value.  If the current value is plausible, it is returned
     * (as a wrapper where needed).  Otherwise, the value is set to a "safe" value
     * appropriate for the type.
     *
     * @param type the given type
     * @param name name of the constant or case label for named values and errors
     * ({@code null} if the value is unnamed)
     * @return the resulting value (a type wrapper for the primitive or string
     * types)
     */
    Object finalValue(com.mivotro.vbroker.compiler.ast.Type type,
                      String name) {
        // The case order matters: a non-ERROR INTERFACE falls through into default, and both then
        // reach the typeMismatch after the switch.
        switch (type.kind()) {

            case Node.INTERFACE:
                if (type == InterfaceNode.ERROR) {
                    // The error interface type yields null and reports nothing further.
                    return null;
                }
                // fall through

            default:
                // After the internal error, control breaks to the shared typeMismatch and returns
                // _value unchanged.
                _ER.internalError("Literal.finalValue(Type,String): invalid type " + ((com.mivotro.vbroker.compiler.ast.Node)type).typeName());
                break;

            case Node.ENUM:
                if (_value instanceof com.mivotro.vbroker.compiler.ast.EnumNameNode) {
                    com.mivotro.vbroker.compiler.ast.EnumNameNode node = (com.mivotro.vbroker.compiler.ast.EnumNameNode) _value;
                    com.mivotro.vbroker.compiler.ast.EnumNode enumNode = (com.mivotro.vbroker.compiler.ast.EnumNode) type;
                    // Identity comparison: the name must come from this exact enum node, not just
                    // an enum with the same member.
                    if (node._definingEnum != enumNode) {
                        enumMismatch(name, enumNode._fullName, node._name);
                        // On a mismatch the result is the first member's name as a String, whereas
                        // a match returns the EnumNameNode, so callers can receive either class.
                        return _value = (String) enumNode._memberNames.elementAt(0);
                    }
                    return _value;
                }
                // A value that is not an enum name is also replaced by the first member name, then
                // reported as a type mismatch after the switch.
                _value = (String) ((com.mivotro.vbroker.compiler.ast.EnumNode) type)._memberNames.elementAt(0);
                break;
	    
            case Node.PRIMITIVE: {
                int kind = ((com.mivotro.vbroker.compiler.ast.PrimitiveNode) type)._pkind;
                switch (kind) {

                    case PrimitiveNode.SHORT:
                    case PrimitiveNode.LONG:
                    case PrimitiveNode.USHORT:
                    case PrimitiveNode.ULONG:
                    case PrimitiveNode.LONGLONG:
                    case PrimitiveNode.ULONGLONG:
                        if (_value instanceof Byte) {
                            // An octet value is read unsigned: byte -1 gives 255, with no range
                            // check and _value left as a Byte.
                            return new Long(((Byte) _value).byteValue() & 0xFF);
                        } else if (_value instanceof IntValue) {
		    
                            long value = ((IntValue)_value)._val;
                            boolean unsigned = ((IntValue)_value)._unsigned;
			    
                            switch(kind) {
				
                                case PrimitiveNode.SHORT:
                                    // Signed overflow path: 40000 is reported, then becomes
                                    // -((40000-1)/2) = -19999, which is written back and passes
                                    // the next check; 70000 becomes -34999 and is reported a
                                    // second time.
                                    if (value > 32767 && !unsigned) {
                                        outOfRange(name, type, new Long(value));
                                        value = -((value-1)/2);
                                        ((IntValue)_value)._val = value;
                                    }
                                    // Catches values below -32768 and unsigned-flagged values
                                    // above 32767: unsigned 40000 casts to -25536, so it is
                                    // reported once and left unadjusted.
                                    if ((short)value != value) {
                                        outOfRange(name, type, new Long(value));
                                    }
                                    break;
				
                                case PrimitiveNode.LONG:
                                    // Same two-step check as SHORT, using the int limits.
                                    if (value > 2147483647L && !unsigned) {
                                        outOfRange(name, type, new Long(value));
                                        value = -((value-1)/2);
                                        ((IntValue)_value)._val = value;
                                    }
				    
                                    if ((int)value != value) {
                                        outOfRange(name, type, new Long(value));                                        
				    }
				    
                                    break;
				
                                case PrimitiveNode.USHORT:
                                    // USHORT accepts 0 to 65535 and ULONG below accepts 0 to
                                    // 4294967295; no value is adjusted for either.
                                    if (value < 0 || value > 65535L) {
                                        outOfRange(name, type, new Long(value));
                                    }
                                    break;
				
                                case PrimitiveNode.ULONG:
                                    if (value < 0 || value > 4294967295L) {
                                        outOfRange(name, type, new Long(value));
                                    }
                                    break;

                                // LONGLONG and ULONGLONG get no range check here.
                                default:
                                    break;
                            }
                            // The possibly adjusted value is returned even after a range error, as
                            // a new Long rather than the IntValue.
                            return new Long(value);
                        } else {
                            // A non-integral value such as a Double is replaced by 0 and reported
                            // as a type mismatch after the inner switch.
                            _value = new Long(0);
                        }
                        break;

                    case PrimitiveNode.FLOAT:
                        if (_value instanceof Float) {
                            // A Float value is returned unchanged.
                            return _value;
                        } else if (_value instanceof Double) {
                            double value = ((Double) _value).doubleValue();
                            /*
                             * The Float.MIN_VALUE is not the minimum negative then we have
                             * to check its absolute value.
                             */
                            if (value < -Float.MAX_VALUE || value > Float.MAX_VALUE) {
                                // For example, 1e39 lies beyond Float.MAX_VALUE (about 3.4e38) and
                                // is reported, yet the Double is still returned as it is.
                                _ER.error("Comp.FE.IDL.floatOutOfRange", "" + value);
                            }
                            return _value;
                        } else {
                            // Fallback for a value that is neither Float nor Double.
                            _value = new Float(0.0);
                        }
                        break;

                    case PrimitiveNode.DOUBLE:
                        if (_value instanceof Double) {
                            return _value;
                        } else {
                            _value = new Double(0.0);
                        }
                        break;

                    case PrimitiveNode.BOOLEAN:
                        if (_value instanceof Boolean) {
                            return _value;
                        } else {
                            _value = Boolean.FALSE;
                        }
                        break;

                    case PrimitiveNode.CHAR:
                    case PrimitiveNode.WCHAR: // char and wchar
                        if (_value instanceof Character) {
                            return _value;
                        } else {
                            _value = new Character('\0');
                        }
                        break;
			
                    case PrimitiveNode.OCTET:
                        // A literal that is already OCTET is returned as stored.
                        if (_type == PrimitiveNode.OCTET) {
                            return _value;
                        }  else if (_value instanceof IntValue) {
                            long value = ((IntValue)_value)._val;
                            // The value is narrowed after the check: 300 is reported and returns
                            // (byte)300 = 44, and 255 is accepted but becomes byte -1.
                            if (value < 0 || value > 255) {
                                outOfRange(name, type, new Long(value));
                            }
                            return new Byte((byte)value);
                        } else {
                            _value = new Byte((byte) 0);
                        }
                        break;

                    case PrimitiveNode.STRING:
                    case PrimitiveNode.WSTRING: { // string and wstring
                        if (_value instanceof String) {
                            return _value;
                        } else {
                            _value = "";
                        }
                        break;
                    }

                    // Long double values are carried as Double.
                    case PrimitiveNode.LONGDOUBLE:
                        if (_value instanceof Double) {
                            return _value;
                        } else {
                            _value = new Double(0.0);
                        }
                        break;

                    default:
                        // An unknown primitive kind is reported internally and also ends in the
                        // type-mismatch report below.
                        _ER.internalError("Literal.finalValue(Type,String): invalid primitive type " + ((com.mivotro.vbroker.compiler.ast.PrimitiveNode)type).typeName());
                        break;
                }
		
                // Every inner case that breaks instead of returning lands here: the fallback is
                // already in _value, so the mismatch is reported and the fallback returned.
                typeMismatch(name, type);
                return _value;
            }
		
            case Node.STRING:
            case Node.WSTRING: { // string and wstring
                if (_value instanceof String) {
                    String stringValue = (String) _value;
                    // The bound is read from the matching bounded node class.
                    int bound = (type.kind() == Node.STRING)
			? ((com.mivotro.vbroker.compiler.ast.StringNode) type)._bound
			: ((com.mivotro.vbroker.compiler.ast.WStringNode) type)._bound;
                    // Only a string longer than the bound fails: with bound 3, "abc" is accepted
                    // but "abcd" is reported and replaced by "".
                    if (stringValue.length() > bound) {
                        stringOverrun(name, new Long(bound), stringValue);
                        _value = "";
                        return "";
                    }
                    return _value;
                }
                _value = "";
                break;
            }

            case Node.FIXED:
                // A FixedValue is returned as is; anything else becomes a zero FixedValue and is
                // reported below.
                if(_value instanceof FixedValue) {
                    return _value;
                }
                _value = new FixedValue( 0, 0, (short) 0); 
                break;  
        }
        // Reached by ENUM values that are not enum names, non-string STRING values, non-fixed
        // FIXED values and the internal-error kinds.
        typeMismatch(name, type);
        return _value;
    }

    /**
     * FLOAT, DOUBLE and LONGDOUBLE; these are the kinds the float branches cast to Double.
     */
    public static boolean floatType(int type) {
        switch (type) {
            case PrimitiveNode.FLOAT:
            case PrimitiveNode.DOUBLE:
            case PrimitiveNode.LONGDOUBLE:
                return true;
            default:
                return false;
        }
    }

    /**
     * OCTET is not counted, so bitwise operators, shifts, mod and ensurePositiveInteger all reject
     * octet literals.
     */
    public static boolean integralType(int type) {
        switch (type) {
            case PrimitiveNode.SHORT:
            case PrimitiveNode.LONG:
            case PrimitiveNode.USHORT:	    	    
            case PrimitiveNode.ULONG:
	    case PrimitiveNode.LONGLONG:
	    case PrimitiveNode.ULONGLONG:
                return true;
            default:
                return false;
        }
    }

    /**
     * Convenience overload that reads the literal's own kind.
     */
    public static boolean integralType(Literal literal) {
        return integralType(literal._type);
    }

    void lshift(Literal other) {
        if (integralType(_type) && integralType(other)) {
            long shiftCount = ((IntValue) other._value)._val;
            // The shift count must lie in 0 to 63 before IntValue is called; 1 << 64 is reported
            // and this literal keeps its value.
            if ((shiftCount < 0) || (shiftCount >= 64)) {
                _ER.error("Comp.FE.IDL.operandOutOfRange", new Object[]{"<<", new Long(shiftCount)});
            } else {
                ((IntValue) _value).lshift((IntValue) other._value);
            }
        } else {
            _ER.error("Comp.FE.IDL.needsIntegralOperands", "<<");	    
        }
    }

    /**
     * Unlike the arithmetic operators, this does not call anumber, so a non-numeric operand gets
     * needsIntegralOperands.
     */
    void mod(Literal other) {
        if (!integralType(this) || !integralType(other)) {
            _ER.error("Comp.FE.IDL.needsIntegralOperands", "%");
        } else {
            try {
                ((IntValue) _value).mod((IntValue) other._value);
            } catch (ArithmeticException e) {
                // A zero divisor surfaces from IntValue as ArithmeticException.
                _ER.error("Comp.FE.IDL.divideByZero");
            }
        }
    }

    /**
     * Same family rules and error paths as add, applied to "*".
     */
    void mul(Literal other) {
        if (!anumber(this) || !anumber(other)) {
            return;  // error already output by anumber()
        }
        if (integralType(_type)) {
            if (integralType(other)) {
                try {
                    ((IntValue) _value).mul((IntValue) other._value);
                } catch (ArithmeticException e) {
                    _ER.error("Comp.FE.IDL.overflow", "*");
                }
            } else {
                _ER.error("Comp.FE.IDL.integralOperandMismatch", "*");
            }
        } else if (floatType(_type)) {
            if (floatType(other._type)) {
                _value = new Double(((Double) _value).doubleValue() * ((Double) other._value).doubleValue());
            } else {
                _ER.error("Comp.FE.IDL.floatOperandMismatch", "*");
            }
        } else if(other._type==PrimitiveNode.FIXED) {
            ((FixedValue)_value).mul((FixedValue)other._value);
        } else {
            _ER.error("Comp.FE.IDL.fixedOperandMismatch", "*");
        }
    }

    /**
     * The integral and float kinds plus FIXED; anumber uses this as the gate for the arithmetic
     * operators.
     */
    public static boolean numericType(int type) {
        switch (type) {
            case PrimitiveNode.SHORT:
            case PrimitiveNode.LONG:
            case PrimitiveNode.USHORT:	    	    
            case PrimitiveNode.ULONG:
            case PrimitiveNode.FLOAT:
            case PrimitiveNode.DOUBLE:
            case PrimitiveNode.LONGLONG:
            case PrimitiveNode.ULONGLONG:
            case PrimitiveNode.LONGDOUBLE:
	    case PrimitiveNode.FIXED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Called by finalValue with the value before narrowing, so the message shows what the source
     * expression produced.
     */
    private void outOfRange(String name, Type type, Long value) {
        if (name == null) {
            _ER.error("Comp.FE.IDL.unnamedConstantValueOutOfRange", new Object[]{((com.mivotro.vbroker.compiler.ast.Node)type).typeName(), value});
        } else {
            _ER.error("Comp.FE.IDL.constantValueOutOfRange", new Object[]{name,
                                                                          ((com.mivotro.vbroker.compiler.ast.Node)type).typeName(),
                                                                          value});
        }
    }

    /**
     * Same shift-count rule as lshift, then delegates to rshift_pad_zero.
     */
    void rshift(Literal other) {
        if (integralType(_type) && integralType(other._type)) {
            long shiftCount = ((IntValue) other._value)._val;
            if ((shiftCount < 0) || (shiftCount >= 64)) {
                _ER.error("Comp.FE.IDL.operandOutOfRange", new Object[]{">>", new Long(shiftCount)});
            } else {
	 	((IntValue) _value).rshift_pad_zero((IntValue) other._value);
            }
        } else {
            _ER.error("Comp.FE.IDL.needsIntegralOperands", ">>");	    
        }
    }

    /**
     * Named and unnamed forms both include the bound and the rejected string.
     */
    private void stringOverrun(String name, Long bound, String value) {
        if (name == null) {
            _ER.error("Comp.FE.IDL.unnamedConstantStringExceedsBound", new Object[]{bound, value});
        } else {
            _ER.error("Comp.FE.IDL.constantStringExceedsBound",
                      new Object[]{name, bound, value});
        }
    }

    /**
     * Same family rules and error paths as add, applied to "-".
     */
    void sub(Literal other) {
        if (!anumber(this) || !anumber(other)) {
            return;  // error already output by anumber()
        }
        if (integralType(_type)) {
            if (integralType(other)) {
                try {
                    ((IntValue) _value).sub((IntValue) other._value);
                } catch (ArithmeticException e) {
                    _ER.error("Comp.FE.IDL.overflow", "-");
                }
            } else {
                _ER.error("Comp.FE.IDL.integralOperandMismatch", "-");
            }
        } else if (floatType(_type)) {
            if (floatType(other._type)) {
                _value = new Double(((Double) _value).doubleValue() - ((Double) other._value).doubleValue());
            } else {
                _ER.error("Comp.FE.IDL.floatOperandMismatch", "-");
            }
        } else if(other._type==PrimitiveNode.FIXED) {
            ((FixedValue)_value).sub((FixedValue)other._value);
        } else {
            _ER.error("Comp.FE.IDL.fixedOperandMismatch", "-");
        }
    }


    /**
     * The shared tail of finalValue's fallback paths; it picks the named or unnamed message key by
     * whether name is null.
     */
    private void typeMismatch(String name, Type type) {
        if (name == null) {
            _ER.error("Comp.FE.IDL.unnnamedConstantTypeValueMismatch", new Object[]
		{((com.mivotro.vbroker.compiler.ast.Node)type).typeName()});
        } else {
            _ER.error("Comp.FE.IDL.constantTypeValueMismatch", new Object[]
		{name, ((com.mivotro.vbroker.compiler.ast.Node)type).typeName()});
        }
    }

    /**
     * When neither the integral nor the float branch applies, the last branch handles FIXED, since
     * anumber has already passed.
     */
    void unaryMinus() {
        if (!anumber(this)) {
            return;  // error already output by anumber()
        }
        if (integralType(_type)) {
            ((IntValue) _value).unaryMinus();
        } else if (floatType(_type)) {
            _value = new Double(-((Double) _value).doubleValue());
        } else {
            ((FixedValue)_value).unaryMinus();
        }
    }

}
