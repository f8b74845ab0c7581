package com.mivotro.vbroker.compiler.preprocessor;

import com.mivotro.vbroker.compiler.preprocessor.ConstExpr.Parser;
import com.mivotro.vbroker.compiler.util.ErrorReporter;

import java.io.StringReader;

public final class ConstExprParserWrapper {
	//	##################################################	//
	//	##################################################	//
	//	#							#	//
	//	#	  C o n s t E x p r P a r s e r W r a p p e r	#	//
	//	#							#	//
	//	##################################################	//
	//	##################################################	//

	//
	//	'true' and 'false' become differentiated at the
	//	terminal level, by interpreting any nonzero
	//	value as 'true', and any 0 value as 'false'.
	//

	private static final boolean	Trace		= false;

	private Parser			parser		= null;

	public  ErrorReporter		_ER;

	//	##################################################	//
	//	#							#	//
	//	#			 e v a l			#	//
	//	#							#	//
	//	##################################################	//

	public final boolean eval(ErrorReporter ER,
				  String expr,
				  String file,
				  long line) {
	    ER.setFile(file);
	    ER._currentLineNumber = line;

	    // the trimmed text is only used for the short-cut checks below;
	    // the parser gets the expression as it was passed in.
	    String trimmed = expr.trim();

	    if (trimmed.length() < 3) {
		if (trimmed.equals("")) {
		    ER.error("Comp.PP.ConstExprParser.empty");
		    return false;
		}
		else if (trimmed.equals("0L") || trimmed.equals("0"))	return false;
		else if (trimmed.equals("1L") || trimmed.equals("1"))	return true;
	    }

	    if (parser == null) load(ER);

	    StringReader expr_reader = new StringReader(expr);

	    parser.ReInit(expr_reader);
	    if (parser.eval(ER, expr) != 0)	return true;
	    else				return false;
	}

	//	##################################################	//
	//	#							#	//
	//	#			 l o a d			#	//
	//	#							#	//
	//	##################################################	//

	private void load(ErrorReporter ER) {
	    try {
		parser = (Parser)
		  Class.forName(	  "com.mivotro.vbroker"
				  + ".compiler"
				  + ".preprocessor"
				  + ".ConstExpr"
				  + "."
				  + "Parser").newInstance();

		if (parser == null) {
		    ER.fatal("Comp.PP.ConstExprParser.uninstantiable");
		}
	    } catch (ClassNotFoundException exception) {
		ER.fatal("Comp.PP.ConstExprParser.notFound");
	    } catch (IllegalAccessException exception) {
		ER.fatal("Comp.PP.ConstExprParser.inaccessible");
	    } catch (InstantiationException exception) {
		ER.fatal("Comp.PP.ConstExprParser.uninstantiable");
	    } catch (ExceptionInInitializerError error) {
		ER.internalError("exception caught in initializer"
				 + " while trying"
				 + " to instantiate the constant parser");
	    }
	}

}	// end of 'ConstExprParserWrapper'
