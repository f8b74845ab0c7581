package com.mivotro.vbroker.compiler.backends.java;
import com.mivotro.vbroker.compiler.ast.ContainedNode;
import com.mivotro.vbroker.compiler.ast.InheritableNode;
import com.mivotro.vbroker.compiler.ast.InterfaceNode;
import com.mivotro.vbroker.compiler.ast.PrimitiveNode;
import com.mivotro.vbroker.compiler.ast.SequenceNode;
import com.mivotro.vbroker.compiler.ast.StringNode;
import com.mivotro.vbroker.compiler.ast.Type;
import com.mivotro.vbroker.compiler.ast.WStringNode;
import com.mivotro.vbroker.compiler.backends.common.CommonOptions;
import com.mivotro.vbroker.compiler.backends.java.ast.JExceptionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JFixedNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JInterfaceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JNativeNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JPrimitiveNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JSequenceNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStringNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JStructNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JUnionNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueBoxNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JValueNode;
import com.mivotro.vbroker.compiler.backends.java.ast.JWStringNode;

public final class JavaBackend extends JavaBase {

/**
 * Each memberTypeCode overload appends a Java expression that yields the member's TypeCode; named
 * constructed types defer to the type() method of their generated helper.
 */
private final void memberTypeCode( final JExceptionNode node) {
	add( node.javaFullHelperName);
	add( ".type()");
}

private final void memberTypeCode( final JFixedNode node) {
	add( ("// Not supported in 4.0"));
}

private final void memberTypeCode( final JInterfaceNode node) {
	add( node.javaFullHelperName);
	add( ".type()");
}

private final void memberTypeCode( final JNativeNode node) {
  add( node.javaFullHelperName);
  add( ".type()");
}

/**
 * Emits, for example, _orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_long) when tkTypeName()
 * returns "long".
 */
private final void memberTypeCode( final JPrimitiveNode node) {
	add( ("_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_"));
	add( (( (((PrimitiveNode)node) ))).tkTypeName());
	add( ((char)')'));
}

/**
 * The element TypeCode is emitted inline as the second argument, so a sequence of sequences
 * becomes nested create_sequence_tc calls.
 */
private final void memberTypeCode( final JSequenceNode node) {
	add( ("_orb().create_sequence_tc("));
	add( (( (((SequenceNode)node)) ))._bound);
	add( (", "));
	memberTypeCode( (Type)( (( ((SequenceNode)node) ))._type ));
	add( ((char)')'));
}

/**
 * In CORBA, a bound of 0 means an unbounded string.
 */
private final void memberTypeCode( final JStringNode node) {
	add( ("_orb().create_string_tc("));
	add( (( (((StringNode)node)) ))._bound);
	add( ((char)')'));
}

private final void memberTypeCode( final JStructNode node) {
	add( node.javaFullHelperName);
	add( ".type()");
}

private final void memberTypeCode( final JUnionNode node) {
	add( node.javaFullHelperName);
	add( ".type()");
}

private final void memberTypeCode( final JValueNode node) {
	add( node.javaFullHelperName);
	add( ".type()");
}

private final void memberTypeCode( final JValueBoxNode node) {
	add( node.javaFullHelperName);
	add( ".type()");
}

private final void memberTypeCode( final JWStringNode node) {
	add( ("_orb().create_wstring_tc("));
	add( (( (((WStringNode)node)) ))._bound);
	add( ((char)')'));
}

/**
 * Writes the BOA-style skeleton base class. It is written only for non-abstract interfaces, and
 * only when both the servant and boa options are set.
 */
private final void oldSkel( final JInterfaceNode node) {
                
	if( node._abstract )       return;
	if( !((CommonOptions)_options)._servant )            return;
	if( !((CommonOptions)_options)._boa )                return;

	useFile( node.javaScope, node.javaImplBaseName);

	indent(); pushConditional();
	add( ("package ")); add( node.javaScope); addln( ((char)';'));
	importDependencies( node); newLine(); newLine();
	popConditional( 11);

	genComments( node); 

	print( ("abstract public class ")); add( node.javaImplBaseName); 

	add( (" extends "));
	// The dynamic option selects the superclass, which also decides whether the name constructor
	// keeps the name itself or passes it to super.
	if( _options._dynamic ) add( ("org.omg.CORBA.DynamicImplementation"));
	else           add( ("com.mivotro.vbroker.CORBA.portable.Skeleton"));

	add( ((char)' '));
	add( ("implements ")); add( (( (((ContainedNode)node) ))._beFullName ));

	// The operations interface is added explicitly only for Java-derived interfaces without their
	// own operations, which matches the case where operations() writes that interface.
	if( (( (( ((InterfaceNode)node) ))._fromJava )) && ! (( (( ((InterfaceNode)node) ))._hasOperations )) ) {
		add( (", ")); add( node.javaFullOperationsName);
	}

	addln( (" {")); Indent++;

	if( ((CommonOptions)_options)._objectWrappers ) {
		print( ("private ")); add( node.javaFullOperationsName); addln( (" _wrapper;"));
	}

	Indent--; newLine();

	Indent++;
	print( ("public ")); add( (( (((ContainedNode)node) ))._beFullName )); addln( (" _this () {"));
	Indent++;
	println( ("return this;"));
	Indent--; println( ((char)'}'));
	repIds( node, false);
	Indent--; newLine(); newLine();

	Indent++;
	if( _options._dynamic ) {
		println( ("private java.lang.String _name;"));
		Indent--; newLine();
		Indent++;
		println( ("public java.lang.String _object_name () {"));
		Indent++;
		println( ("return _name;"));
		Indent--; println( ((char)'}'));
		Indent--; newLine(); newLine();
		Indent++;
	}

	print( ("protected ")); add( node.javaImplBaseName); addln( (" (final java.lang.String name) {"));
	Indent++;
	if( _options._dynamic ) print( ("_name = name;"));
	else { indent();  add( ("super(name);"));   }

	// Both public constructors create the tie around this before any wrapper is built, because the
	// wrapper is created from _tie.
	print( ("this._tie = new ")); add( node.javaFullServantTieName); addln( (("(this);")));
	
	if( ((CommonOptions)_options)._objectWrappers ) {
		print( ("this._wrapper = ")); add( node.javaFullHelperName); add( ((".createServerObjectWrapper((")));
		add( node.javaFullServantTieName); addln( ((")this._tie);")));
	}

	Indent--; println( ((char)'}'));
	Indent--; newLine(); newLine();

	Indent++;
	print( ("public ")); add( node.javaImplBaseName); addln( (" () {"));
	Indent++;

	print( ("this._tie = new ")); add( node.javaFullServantTieName); addln( (("(this);")));
	if( ((CommonOptions)_options)._objectWrappers ) {
		print( ("this._wrapper = ")); add( node.javaFullHelperName); add( ((".createServerObjectWrapper((")));
		add( node.javaFullServantTieName); addln( ((")this._tie);")));
	}

	Indent--; println( ((char)'}'));

	if( ((CommonOptions)_options)._objectWrappers ) {
		Indent--; newLine(); newLine();
		Indent++;
		// This constructor leaves _tie and _wrapper unset.
		print( ("protected ")); add( node.javaImplBaseName); addln( (" (boolean wrapped_flag) {}"));
	}

	// _usesWChar is emitted only when the interface uses wide characters.
	if( (( (( ((InterfaceNode)node) ))._usingWChar )) ) {
		Indent--; newLine(); newLine();
		Indent++;
		println( ("public boolean _usesWChar() {"));
		Indent++;
		println( ("return true;"));
		Indent--;
		println( ((char)'}'));
	}


	Indent--; println( ((char)'}'));

	closeFile();
}

/**
 * The tie class extends the skeleton from oldSkel, so it carries the same preconditions plus the
 * tie option.
 */
private final void oldTie( final JInterfaceNode node) {
	if( node._abstract )       return;
	if( !((CommonOptions)_options)._servant )            return;
	if( !((CommonOptions)_options)._boa )                return;
	if( !((CommonOptions)_options)._tie )                return;

	useFile( node.javaScope, node.javaOldTieName);

	indent(); pushConditional();
	add( ("package ")); add( node.javaScope); addln( ((char)';'));
	importDependencies( node); newLine(); newLine();
	popConditional( 11);

	genComments( node); 
	print( ("public class ")); add( node.javaOldTieName); 
	add( (" extends ")); add( node.javaImplBaseName); 
	addln( (" {")); Indent++;
	print( ("private ")); add( node.javaOperationsName); addln( (" _delegate;"));
	Indent--; newLine();

	Indent++;

	// The constructor that takes a name is generated only when the dynamic option is off.
	if( !_options._dynamic ) {
		print( ("public ")); add( node.javaOldTieName); add( ((" (final ")));
		add( node.javaOperationsName); addln( ((" _delegate, final java.lang.String name) {")));
		Indent++; 
		println( ("super(name);"));
		println( ("this._delegate = _delegate;"));

		Indent--; println( ((char)'}'));
		Indent--; newLine(); newLine();
		Indent++;
	}

	print( ("public ")); add( node.javaOldTieName); add( ((" (final ")));
	add( node.javaOperationsName); addln( (" _delegate) {"));
	Indent++; 
	println( ("this._delegate = _delegate;"));

	Indent--; println( ((char)'}'));
	Indent--; newLine(); newLine();

	Indent++;
	print( ("public ")); add( node.javaOperationsName); addln( (" _delegate () {"));
	Indent++;
	println( ("return this._delegate;"));
	Indent--; println( ((char)'}'));
	Indent--; newLine(); newLine();

	Indent++;
	genMethods( (( (( ((InheritableNode)node) ))._beAllMethods )), 4);
	Indent--; println( ((char)'}'));



	closeFile();
}
                
/**
 * The operations interface is written for non-abstract interfaces, unless they are Java-derived
 * and already have operations. It is also written for abstract IDL entities and for pseudo
 * interfaces.
 */
private final void operations( final JInterfaceNode node) {                

	if( !( ( !node._abstract
	         && ( !(( (( ((InterfaceNode)node) ))._fromJava )) || !(( (( ((InterfaceNode)node) ))._hasOperations )) ) )
	       || ( node._idlEntity && node._abstract )
	       || node._pseudo ) )
		return;

	useFile( node.javaScope, node.javaOperationsName);

	indent(); pushConditional();
	add( ("package ")); add( node.javaScope); addln( ((char)';'));
	importDependencies( node); newLine(); newLine();
	popConditional( 11);

	genComments( node); 
	print( ("public interface ")); add( node.javaOperationsName); pushConditional();
	add( (" extends "));
	// pos is the column after " extends ", so that wrapped base names line up under the first one.
	int pos = _horizPos;
	for( int i = 0; i < node.javaBases.length; ++i) {
		add( node.javaBases[i].javaFullOperationsName); 
		if( (i < node.javaBases.length - 1) ) {
			add( (", ")); 
			// A line break is only considered after a comma, so a single long base name is never
			// split.
			if( _horizPos > _preferredLineWidth ) { newLine(); indentTo( pos); }
		}
	}
	if( (( (( ((InheritableNode)node) ))._abstract)) ) {

		// The comma is emitted only when a base precedes it, so an abstract interface with no
		// bases extends IDLEntity alone.
		if( node.javaBases.length > 0 ) add( ((", ")));
		add( ("org.omg.CORBA.portable.IDLEntity"));

	}
	popConditional( 9);
	addln( (" {")); Indent++;

	genContents( node);
	genMethods( (( (( ((InheritableNode)node) ))._beMethods )), 5);

	Indent--; println( ((char)'}'));
	closeFile();
}

}
