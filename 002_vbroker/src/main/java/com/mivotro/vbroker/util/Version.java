package com.mivotro.vbroker.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The version of the tools, and the checks of an evaluation stamp and of the licence.
 * An evaluation stamp is empty (no evaluation limit) or the last day of use as yyyy-MM-dd.
 */
public final class Version {
  public static final String VERSION = "1.0";

  private Version() {
  }

  /**
   * Stops the tool (exit 1) when a non-empty evaluation stamp has run out or cannot be read.
   */
  public static void checkLicense(String evalStamp) {
    if (evalStamp == null || evalStamp.length() == 0)
      return;
    if (expired(evalStamp, new Date())) {
      System.err.println("The evaluation period of this tool ended on " + evalStamp + ".");
      showErrorMessage();
      System.exit(1);
    }
  }

  static boolean expired(String evalStamp, Date now) {
    try {
      SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
      f.setLenient(false);
      Date last = f.parse(evalStamp);
      return now.getTime() >= last.getTime() + 24L * 60 * 60 * 1000;
    } catch (ParseException e) {
      return true;
    }
  }

  public static String getVersion(String evalStamp) {
    if (evalStamp == null || evalStamp.length() == 0)
      return VERSION;
    return VERSION + " (evaluation until " + evalStamp + ")";
  }

  public static String java() {
    return "Java " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")";
  }

  public static String platform() {
    return System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
      + System.getProperty("os.arch") + ")";
  }

  /**
   * Says that no licence for this edition of the tools was found.
   */
  public static void showErrorMessage() {
    System.err.println("No valid licence for this edition of the tools was found; the tool cannot run.");
  }
}
