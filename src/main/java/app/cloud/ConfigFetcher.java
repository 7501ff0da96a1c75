/*
 * Contract for fetching a config: it takes an EventBuilder and returns an HttpResponse, and may
 * throw file, URL or protocol exceptions.
 */
package app.cloud;

import app.zenbenex.EventBuilder;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

public interface ConfigFetcher {
    HttpResponse fetch(EventBuilder event) throws FileNotFoundException, MalformedURLException, ProtocolException;
}
