package com.example.library;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library at work: MockWebServer stands in for the back end and Robolectric for the Android
 * host. Run it with `mvn -B test -Dtest=Example`; it prints each request that the back end got.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
  @Test
  public void run() throws Exception {
    MockWebServer server = new MockWebServer();
    server.start();
    MateballLib lib = new MateballLib(RuntimeEnvironment.getApplication(),
        "http://" + server.getHostName() + ":" + server.getPort());
    lib.execute("RegisterDevice", new JSONArray().put("my-app-key").put("my-campaign").put("firebase-token").put("adv-id").put("+15550100"));
    lib.execute("UpdateFid", new JSONArray().put("new-firebase-token").put("new-adv-id"));
    lib.execute("AddAnalytics", new JSONArray().put("https://example.com/home").put("42"));
    for (int i = 0; i < 3; i++) {
      RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
      System.out.println(request.getPath() + " " + request.getBody().readUtf8());
    }
    server.shutdown();
  }
}
