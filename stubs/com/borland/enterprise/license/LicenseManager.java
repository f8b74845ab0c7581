package com.borland.enterprise.license;

/**
 * STAND-IN for the outside licence manager, which cannot be had. It always refuses: no edition
 * is ever licensed, so the tools that ask for one stop after Version.showErrorMessage().
 */
public final class LicenseManager {
  private LicenseManager() {
  }

  /** Always false: no client edition is licensed. */
  public static boolean isAtLeastVisiBrokerEditionClient() {
    return false;
  }

  /** Always false: no server edition is licensed. */
  public static boolean isAtLeastVisiBrokerEditionServer() {
    return false;
  }
}
