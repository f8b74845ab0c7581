package com.mivotro.vbroker.compiler.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeywordAvoiderTest
{
	@Test
	public void caseInsensitiveKeywordKeepsCallersSpelling()
	{
		KeywordAvoider avoider = new KeywordAvoider();
		avoider.caseSensitive( false );
		avoider.avoid( "module" );
		assertEquals( "_Module", avoider.convertSimpleName( "Module" ) );
		assertEquals( "other", avoider.convertSimpleName( "other" ) );
	}

	@Test
	public void explicitReplacementWins()
	{
		KeywordAvoider avoider = new KeywordAvoider();
		avoider.avoid( "class", "klass" );
		assertEquals( "klass", avoider.convertSimpleName( "class" ) );
		assertEquals( "Class", avoider.convertSimpleName( "Class" ) );
	}
}
