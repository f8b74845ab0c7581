/*
 * Checks that Literal.finalValue converts a constant to its declared IDL type and counts
 * out-of-range values as errors on the reporter. Each test builds a repository from the Java back
 * end's node factory and uses its predefined types as conversion targets.
 */
package com.mivotro.vbroker.compiler.frontends.idl;

import static org.junit.Assert.assertEquals;

import com.mivotro.vbroker.compiler.ast.RepositoryNode;
import com.mivotro.vbroker.compiler.backends.java.JavaBase;
import com.mivotro.vbroker.compiler.util.ErrorReporter;
import com.mivotro.vbroker.compiler.util.FixedValue;
import com.mivotro.vbroker.compiler.util.IntValue;
import com.mivotro.vbroker.compiler.util.PrintER;
import org.junit.Test;

/**
 * Constant values checked against the declared type.
 */
public class LiteralTest {
  @Test
  public void octetAndFixedConstantsKeepTheirValues() {
    ErrorReporter er = new PrintER("com.mivotro.vbroker.compiler.Messages");
    RepositoryNode repo = JavaBase.makeNodeFactory(er)._repository;
    // "const octet o = 200;" then "const long l = o;" and "const octet p = o;"
    Byte o = Byte.valueOf((byte) 200);
    assertEquals(Long.valueOf(200), new Literal(10, o, er).finalValue(repo.LONG_TYPE, "l"));
    assertEquals(o, new Literal(10, o, er).finalValue(repo.OCTET_TYPE, "p"));
    FixedValue f = new FixedValue("1.5d");
    // Converting to fixed with two digits and scale one keeps 1.5 unchanged, because it already
    // fits that shape.
    assertEquals(f, new Literal(30000, f, er).finalValue(repo.getFixed((short) 2, (short) 1), "f"));
    // None of the three conversions above may report anything.
    assertEquals(0, er._numErrors);
  }

  @Test
  public void signedConstantsAboveTheirRangeAreReported() {
    ErrorReporter er = new PrintER("com.mivotro.vbroker.compiler.Messages");
    RepositoryNode repo = JavaBase.makeNodeFactory(er)._repository;
    // "const short s = 40000;" and "const long l = 3000000000;"
    new Literal(3, new IntValue(40000L, false), er).finalValue(repo.SHORT_TYPE, "s");
    assertEquals(1, er._numErrors);
    // 3000000000 is above the IDL long maximum of 2147483647, so the count rises to two.
    new Literal(3, new IntValue(3000000000L, false), er).finalValue(repo.LONG_TYPE, "l");
    assertEquals(2, er._numErrors);
  }
}
