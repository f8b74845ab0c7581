/*
 * Prepares the Java-side names and switch labels for a union when it is finished. finish runs the
 * base finish and sets the package, Helper and Holder names. It then walks the members, mapping
 * each name and type. Each discriminator value becomes a Java expression through createLabel and a
 * switch case label through createCaseLabel. The member at the default index also gets the default
 * value's label after its own. After the loop, the discriminator accessor name is renamed if it
 * clashes, and the discriminator's Java type and access suffix are set.
 */
package com.mivotro.vbroker.compiler.backends.java.ast;

import com.mivotro.vbroker.compiler.ast.EnumNode;
import com.mivotro.vbroker.compiler.ast.Node;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.UnionNode;

import java.util.Vector;

public final class JUnionNode extends UnionNode {

    public transient String javaScope;
    public transient String javaHelperName;
    public transient String javaFullHelperName;
    public transient String javaHolderName;
    public transient String javaFullHolderName;
    public transient String[] javaMemberNames;
    public transient String[] javaMemberTypeNames;
    public transient Type[] javaMemberTypes;
    /**
     * Java expressions for each member's discriminator labels, in the member's label order; for
     * the default member, the default value's label comes last.
     */
    public transient String[][] javaMemberLabels;
    public transient String javaDiscType;
    public transient String javaDefaultValue;
    /**
     * Same shape as javaMemberLabels, holding the forms used as switch case labels.
     */
    public transient String[][] javaMemberCaseLabels;
    /**
     * Total number of labels across all members, counting the default member's extra label.
     */
    public transient int javaNumLabels          = 0;
    public transient String javaDiscSuffix      = "";
    public transient boolean javaHasRecursePotential    = false;
    public transient String javaDiscAccessName          = "discriminator";

    /**
     * For an enum discriminator, an underscore goes before the last dotted segment, so
     * "M.Color.RED" becomes "M.Color._RED". A label with no dot just gets "_" in front. For the
     * boolean primitive, "true" gives "1" and any other text gives "0".
     */
    private String createCaseLabel(String value) {

        if (_discriminator.kind() == Node.ENUM) {

            int i = value.lastIndexOf(".");
            return value.substring(0,i+1) + '_' + value.substring(i+1);

        } else if (_discriminator.kind() == Node.PRIMITIVE) {


               if (((PrimitiveNode)_discriminator)._pkind == PrimitiveNode.BOOLEAN) {

                   return value.equals("true") ? "1" : "0";
               }
        }

        return value;
    }

    /**
     * Builds the Java expression for a discriminator value from the discriminator's own literal
     * text. For an enum, that text is qualified by the enum's full back-end name and a dot.
     */
    protected String createLabel(Object value) {

        if (_discriminator.kind() == Node.ENUM) {

            return ((EnumNode)_discriminator)._beFullName + '.' + _discriminator.toLiteral(value);
        }

        return _discriminator.toLiteral(value);
    }

    public boolean finish(int stage) {

        super.finish(stage);

        JavaMapper rp = (JavaMapper)_repository._mapper;

        javaScope           = rp.mapPackage(this);
        javaHelperName      = _beName + "Helper";
        javaFullHelperName  = rp.fullName(this,javaHelperName);
        javaHolderName      = _beName + "Holder";
        javaFullHolderName  = rp.fullName(this,javaHolderName);

        // Set only when the union has a default value; otherwise the field is left as it was.
        if (_defaultValue != null) {

            javaDefaultValue = createLabel(_defaultValue);
        }

        int size = _memberNames.size();
        // Reset so that the count covers only this call's labels; the loop below adds each
        // member's labels to it.
        javaNumLabels       = 0;
        javaMemberNames     = new String[size];
        javaMemberTypeNames = new String[size];
        javaMemberTypes     = new Type[size];
        javaMemberLabels    = new String[size][];
        javaMemberCaseLabels= new String[size][];

        // Becomes true once any mapped member name equals javaDiscAccessName, which the loop
        // compares before the rename that follows it.
        boolean foundClash  = false;

        _memberTypes.copyInto(javaMemberTypes);

        for (int i = 0; i < size; i++) {

            javaMemberNames[i]      = rp.mapIdentifier((String)_memberNames.elementAt(i));
            javaMemberTypeNames[i]  = rp.map(javaMemberTypes[i],_repository);

            if (!javaHasRecursePotential) {

                javaHasRecursePotential = JavaMapper.canRecurse(javaMemberTypes[i]);
            }

            if (!foundClash) {

                foundClash = javaMemberNames[i].equals(javaDiscAccessName);
            }

            Vector labels   = (Vector)_memberLabels.elementAt(i);
            int numLabels   = labels.size();

            // The default member's arrays get one extra slot at the end for the default value's
            // label, and that label adds one to javaNumLabels. For example, a default member with
            // two explicit labels gets arrays of length 3, with index 2 holding the default label,
            // and adds 3 to the total.
            if (i == _defaultIndex) {

                javaMemberLabels[i]     = new String[numLabels+1];
                javaMemberCaseLabels[i] = new String[numLabels+1];
                javaMemberLabels[i][numLabels] = createLabel(_defaultValue);

                javaMemberCaseLabels[i][numLabels] = createCaseLabel(javaMemberLabels[i][numLabels]);
                javaNumLabels++;

            } else {

                 javaMemberLabels[i]     = new String[numLabels];
                 javaMemberCaseLabels[i] = new String[numLabels];
            }

            for (int j = 0; j < numLabels; j++) {

                javaMemberLabels[i][j] = createLabel(labels.elementAt(j));
                // Each case label is derived from the label just built, so an enum label is
                // qualified first and then gets its underscore before the last segment.
                javaMemberCaseLabels[i][j] = createCaseLabel(javaMemberLabels[i][j]);
            }

            javaNumLabels += numLabels;
        }

        // if a member has the same name as the discriminator accessor, mangle
        // the discriminator's name.

        if (foundClash || _beName.equals(javaDiscAccessName)) {

            // For example, "discriminator" becomes "_discriminator". The rename also happens when
            // the union's own back-end name equals the accessor name.
            javaDiscAccessName = "_" + javaDiscAccessName;
        }

        // set javaDiscType

        javaDiscType    = rp.map(_discriminator,_repository);

        // The suffix keeps the discriminator expression in step with createCaseLabel: an enum
        // reads value(), and the boolean primitive becomes 1 or 0 like its case labels.
        if (_discriminator.kind() == Node.ENUM) {

            javaDiscSuffix = ".value()";

        } else if (_discriminator.kind() == Node.PRIMITIVE) {

            if (((PrimitiveNode)_discriminator)._pkind == PrimitiveNode.BOOLEAN) {

                // The suffix is appended to the discriminator expression, so a boolean
                // discriminator compares as 1 or 0 against the case labels.
                javaDiscSuffix = " ? 1 : 0";
            }
        }

        return true;
    }
}


/////////////////////////////////////////////////// END-OF-FILE
