package com.mivotro.vbroker.URLNaming;

/**
 * Reads and writes the text at a URL for the .NET resolver (DotnetResolver); the .NET runtime's
 * implementation is loaded by name (DotnetURLIntAdapter).
 */
public interface URLHandler {

    String FetchString(String url) throws InvalidURL, CommFailure, ReqFailure;

    void PostString(String url, String text) throws InvalidURL, CommFailure, ReqFailure;

    String[] GetSupportedProtocols();
}
