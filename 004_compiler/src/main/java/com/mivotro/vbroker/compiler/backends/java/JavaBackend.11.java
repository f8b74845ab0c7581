package com.mivotro.vbroker.compiler.backends.java;
import com.mivotro.vbroker.compiler.backends.java.ast.JUnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueMemberNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueNode;

public final class JavaBackend extends JavaBase {

	// ====[ [BEGIN] UNION GENERATION ]================
	
	private final void main (JUnionNode node) {
		useFile (node.javaScope, node._beName);
		indent();
		pushConditional();
			add ("package "); add (node.javaScope); addln (';');
			importDependencies(node);
			newLine();
			newLine();
		popConditional(11);
		genComments (node);
		
		print ("public final class "); add (node._beName); addln (" implements org.omg.CORBA.portable.IDLEntity {");
		
		//Members
		Indent++;
			println ("private java.lang.Object _object;");
			print ("private "); add (node.javaDiscType); addln (" _disc;");
			// A union with an explicit or implicit default starts in the default state, since
			// _disc is not set by the no-arg constructor.
			print ("boolean _defaultState = ");
				if (node._explicitDefault || node._implicitDefault)
					add ("true");
				else
					add ("false");
			addln (';');
		Indent--;
		newLine();
		newLine();
		
		
		/*___________Default Constructor*/
		Indent++;
			print ("public "); add (node._beName); addln ("() {");
			println ('}');
		Indent--;
		newLine();
		newLine();
		
		/*___________discriminant() - Method which Returns the discriminant*/
		Indent++;
			print ("public ");
			add (node.javaDiscType); add (' ');
			add (node.javaDiscAccessName);  addln ("() {");
			Indent++;
				println ("return _disc;");
			Indent--;
			println ('}');
		Indent--;
		newLine();
		newLine();
		
		/*___________default Accessors - In this Section all methods pertaining to default added*/
		Indent++;
		// The __default setters are only generated for an implicit default, where no member owns
		// the default branch.
		if (node._implicitDefault) {
			/*__________________________void default()*/
			println ("public void __default() {");
			Indent++;
				print ("_disc = "); add (node.javaDefaultValue); addln (';');
				println ("_object = null;");
				println ("_defaultState = true;");
			Indent--;
			println ('}');
		
			Indent--;
			newLine();
			newLine();
			Indent++;
		
			/*__________________________void __default(DiscriminantType)*/
			print ("public void __default(final ");
			add (node.javaDiscType); addln (" _disc) {");
			Indent++;
				print ("switch (_disc");
				add   (node.javaDiscSuffix); addln (") {");
				Indent++;
				
				// Each member's labels become case labels that fall through to one shared throw,
				// so __default(disc) rejects any discriminant that selects a named branch and
				// accepts every other value.
				for (int i = 0; i < node.javaMemberTypes.length; i++) {
					Indent--;
					// The case labels sit one level left of the switch body and the throw sits
					// deeper. The Indent steps around this keep the net level unchanged per
					// member.
					String[] labels = node.javaMemberCaseLabels[i];//case labels for the member
					Indent++;
					indent();
					// Later labels of the same member are aligned under the first one's column.
					int wantpos = _horizPos;
					for (int j = 0; j < labels.length; j++) {
						add ("case "); add (labels[j]); add (": ");
						if (j < labels.length - 1) {
							newLine();
							indentTo (wantpos);
						}
					}
					newLine();
				}
				// Adding 3 here and then removing 4 leaves the level one below the switch body, so
				// the closing brace lines up with the switch.
				Indent += 3;
				println ("throw new org.omg.CORBA.BAD_OPERATION(\"__default\");"); 
				Indent -= 4;
				println ('}');
				println ("this._disc = _disc;");
				println ("this._object = null;");
				println ("_defaultState = true;");
			Indent--;
			println ('}');
		
			Indent--;
			newLine();
			newLine();
			Indent++;
		}
		
		/*____________<name>() - Method(s) which return the branch value*/
		for (int i = 0; i < node.javaMemberNames.length; i++) {
			genComments (node, i);
			print ("public "); add (node.javaMemberTypeNames[i]); add (' ');
			add (node.javaMemberNames[i]);  addln ("() {");
			Indent++;
			// A non-default member's getter returns only when _disc equals one of that member's
			// labels. Otherwise execution falls through to the BAD_OPERATION throw.
			if (i != node._defaultIndex) { //not for default
				// Only the j == i pass emits anything, so exactly one if block is written.
				for (int j= 0; j < node.javaMemberTypes.length; j++) { //iterate all members
					if (j == i) { //looking for the member?
						String[] labels = node.javaMemberLabels[j];//get its labels
						print ("if (");
						int wantpos = _horizPos;
						for (int k=0; k < labels.length; k++) { //add all discriminant values in labels for the member
							add ("_disc == "); add (labels[k]);
							if (k < labels.length - 1) {
								add (" ||");
								newLine();
								indentTo (wantpos);
							}
						}
						addln (") {");
						Indent++;
							print ("return ");
							typeObjectToNative (node.javaMemberTypes[i], "_object");
							addln (';');
						Indent--;
						println ('}');
					}
				}
			} else if (node._explicitDefault) { //this is a member and explicit default
				println ("if (_defaultState) {");
						Indent++;
							print ("return ");
							typeObjectToNative (node.javaMemberTypes[node._defaultIndex], "_object");
							addln (';');
						Indent--;
						println ('}');
			}
			Indent -= 2;
			newLine();
			Indent +=2;
			print ("throw new org.omg.CORBA.BAD_OPERATION(\"");
			add (node.javaMemberNames[i]); addln ("\");");
			Indent--;
			println ('}');
			Indent--;
			newLine();
			newLine();
			Indent++;
			
			/*____________void <name>(MemberType)*/
			genComments (node, i);
			print ("public void "); add (node.javaMemberNames[i]);
			add ('('); add (node.javaMemberTypeNames[i]); addln (" _vis_value) {");
			Indent++;
				// The one-argument setter always takes the member's first label as the
				// discriminant.
				print ("_disc = "); add (node.javaMemberLabels[i][0]); addln (';');
				print ("_object = ");
				typeNativeToObject (node.javaMemberTypes[i], "_vis_value");
				addln (';');
				print ("_defaultState = ");
				if ( i == node._defaultIndex )
					add ("true");
				else
					add ("false");
				addln (';');
			Indent--;
			println ('}');
			Indent--;
			newLine();
			newLine();
			Indent++;

			/*______________void <name>(DisType,MemType)*/
			//described by several labels or the member is the default then generate the method
			if (node.javaMemberLabels[i].length > 1 || node._defaultIndex == i) {
				genComments (node, i);
				print ("public void "); add (node.javaMemberNames[i]);
				add ('('); add (node.javaDiscType); add (" disc, ");
				add (node.javaMemberTypeNames[i]); addln (" _vis_value) {");
				Indent++;
					println ("_disc = disc;");
					print ("_object = ");
					typeNativeToObject (node.javaMemberTypes[i], "_vis_value");
					addln (';');
					print ("_defaultState = ");
					if ( i == node._defaultIndex )
						add ("true");
					else
						add ("false");
					addln (';');
				Indent--;
				println ('}');
				Indent--;
				newLine();
				newLine();
				Indent++;
			}
		} //end of for that iterates all the members

		//toString() method is generated
		toString (node);
		Indent--;
		newLine();
		
		Indent++;
		//equals() method is generated
		equals (node);
		Indent--;
		println ('}');
		
		closeFile();
		genContents (node);
	}

	// ====[   [END] UNION GENERATION ]================

    // ====[ [BEGIN] VALUE BOX GENERATION ]====

    private final void main(JValueBoxNode node) {
        // Value boxes that need no generated class produce no file.
        if (!node.needsMain()) {
            return;
        }

        useFile(node.javaScope, node._beName);
        indent();
        pushConditional();
        add("package ");
        add(node.javaScope);
        addln(';');
        importDependencies(node);
        newLine();
        newLine();
        popConditional(11);

        genComments(node);

        print("public class ");
        add(node._beName);
        addln(" implements /*org.omg.CORBA.portable.ValueBase*/java.io.Serializable {");
        Indent++;

        print("public ");
        add(node.javaFullTypeName);
        addln(" value;");
        Indent--;
        newLine();

        Indent++;
        print("public ");
        add(node._beName);
        add(" (final ");
        add(node.javaFullTypeName);
        addln(" _vis_value) {");
        Indent++;
        println("this.value = _vis_value;");
        Indent--;
        println('}');
        Indent--;
        newLine();

        Indent++;
        toString(node);
        Indent--;
        newLine();

        Indent++;
        equals(node);
        Indent--;
        println('}');

        closeFile();
    }

    // ====[   [END] VALUE BOX GENERATION ]====

    // ====[ [BEGIN] VALUE MEMBER GENERATION ]====

    private final void main(JValueMemberNode node) {
        // members are only emitted when the containing value is an IDL entity
        if (!((JValueNode) node._container)._idlEntity) {
            return;
        }
        genComments(node);

        indent();
        // Visibility and its trailing space are wrapped in a conditional so they can be dropped
        // while the type and name are still written.
        pushConditional();
        add(node.javaVisibility);
        add(' ');
        popConditional(1);
        add(node.javaTypeName);
        add(' ');
        add(node._beName);
        addln(';');
    }

}
