package app.cloud;
import org.junit.Test; import org.junit.runner.RunWith; import org.robolectric.RobolectricTestRunner;
import java.net.*; import java.io.*;
@RunWith(RobolectricTestRunner.class)
public class ZDbgTest { @Test public void t() throws Exception {
  server.ApiServer s = server.ApiServer.start(new File("/tmp/cloud/try/d3"));
  HttpURLConnection c = (HttpURLConnection) new URL(s.baseUrl()+"/v1/events").openConnection();
  System.out.println("DBG class " + c.getClass());
  c.setRequestMethod("POST"); c.setRequestProperty("authorization","Bearer x"); c.setDoOutput(true);
  try (OutputStream o = c.getOutputStream()) { o.write("{}".getBytes()); }
  int st = c.getResponseCode(); InputStream e = c.getErrorStream();
  System.out.println("DBG " + st+" "+(e==null?"null":new String(e.readAllBytes())));
  s.stop();
}}
