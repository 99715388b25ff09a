/*
 * Checks MateballLib's actions against a MockWebServer under Robolectric. Each test aims a new
 * library at a freshly started server, calls execute with an action name and a JSONArray of
 * arguments, then reads the recorded POST bodies by path. The update and analytics tests call
 * register first because they expect the app and campaign keys given at registration in their
 * bodies, and one test checks that without registration nothing reaches the server.
 */
package com.example.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MateballLibTest {
  /**
   * Started in setUp and shut down in tearDown, so each test sees only its own requests.
   */
  private final MockWebServer server = new MockWebServer();
  private MateballLib lib;

  @Before
  public void setUp() throws Exception {
    server.start();
    // The base URL is the mock's host and port, so every path the library posts to lands on this
    // server.
    lib = new MateballLib(RuntimeEnvironment.getApplication(),
        "http://" + server.getHostName() + ":" + server.getPort());
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  /** The next count requests' bodies by path, since OkHttp may send them in any order. */
  private Map<String, JSONObject> received(int count) throws Exception {
    Map<String, JSONObject> bodies = new HashMap<>();
    for (int i = 0; i < count; i++) {
      // On a 5 second timeout this returns null and the next line throws, failing the test; a
      // repeated path keeps only the last body.
      RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
      assertEquals("POST", request.getMethod());
      bodies.put(request.getPath(), new JSONObject(request.getBody().readUtf8()));
    }
    return bodies;
  }

  private void register() {
    // Arguments in order: app key, campaign key, Firebase token, advertising id, phone number.
    assertTrue(lib.execute("RegisterDevice", new JSONArray().put("app").put("camp").put("fb").put("adv").put("555")));
  }

  @Test
  public void registerDevicePostsDeviceDetails() throws Exception {
    register();
    JSONObject body = received(1).get("/api/deviceregister");
    // A second PushData reads the same stored Uuid, so it must equal the one sent.
    assertEquals(new PushData(RuntimeEnvironment.getApplication(), null).getGuid(), body.getString("Uuid"));
    assertEquals("app", body.getString("AppKey"));
    assertEquals("camp", body.getString("CampaignKey"));
    assertEquals("fb", body.getString("FirebaseToken"));
    assertEquals("adv", body.getString("AdvId"));
    assertEquals("555", body.getString("PhoneNum"));
    for (String key : new String[] {"Brand", "Model", "CountryISO", "Lang", "TimeZone"}) {
      assertTrue(key, body.has(key));
    }
  }

  @Test
  public void updateFidSendsRegisteredKeysWithNewToken() throws Exception {
    register();
    assertTrue(lib.execute("UpdateFid", new JSONArray().put("fb2").put("adv2")));
    // Two requests are read because registration also posts; for example the map holds both
    // /api/deviceregister and this path.
    JSONObject body = received(2).get("/api/deviceupdate/");
    assertEquals("app", body.getString("AppKey"));
    assertEquals("camp", body.getString("CampaignKey"));
    assertEquals("fb2", body.getString("FirebaseToken"));
    assertEquals("adv2", body.getString("AdvId"));
  }

  @Test
  public void addAnalyticsPostsUrlAndTimeSpent() throws Exception {
    register();
    assertTrue(lib.execute("AddAnalytics", new JSONArray().put("/home").put("12")));
    JSONObject body = received(2).get("/api/deviceanalyticsadd");
    assertEquals("camp", body.getString("CampaignKey"));
    assertEquals("/home", body.getString("Url"));
    assertEquals("12", body.getString("TimeSpend"));
  }

  /** A page view's response is closed, so its connection goes back to the pool for the next. */
  @Test
  public void addAnalyticsReleasesItsConnection() throws Exception {
    // Each request, registration included, gets a queued "ok" body as its reply.
    server.enqueue(new MockResponse().setBody("ok"));
    register();
    received(1);
    for (int i = 0; i < 20; i++) {
      server.enqueue(new MockResponse().setBody("ok"));
      lib.execute("AddAnalytics", new JSONArray().put("/home").put("12"));
      // A sequence number above zero means the request went over a connection already used, so the
      // test passes.
      if (server.takeRequest(5, TimeUnit.SECONDS).getSequenceNumber() > 0) {
        return;
      }
      // The pause lets the previous exchange finish before the next page view is sent.
      Thread.sleep(100);
    }
    fail("each page view opened a new connection");
  }

  @Test
  public void fewerArgsSendMissingOptionalFieldsEmpty() throws Exception {
    // Only the two required keys; the three missing fields are expected as empty strings.
    lib.execute("RegisterDevice", new JSONArray().put("app").put("camp"));
    JSONObject body = received(1).get("/api/deviceregister");
    assertEquals("", body.getString("FirebaseToken"));
    assertEquals("", body.getString("AdvId"));
    assertEquals("", body.getString("PhoneNum"));
  }

  @Test
  public void nothingIsSentWithoutRegisteredKeys() throws Exception {
    lib.execute("UpdateFid", new JSONArray().put("fb").put("adv"));
    lib.execute("AddAnalytics", new JSONArray().put("/home").put("12"));
    lib.execute("RegisterDevice", new JSONArray().put("app"));
    // ShadowLog keeps the messages in call order: the two calls before registration, then
    // RegisterDevice with no campaign key.
    List<ShadowLog.LogItem> errors = ShadowLog.getLogsForTag("errorr");
    assertTrue(errors.get(0).msg.contains("You need to call RegisterDevice first."));
    assertTrue(errors.get(1).msg.contains("You need to call RegisterDevice first."));
    assertTrue(errors.get(2).msg.contains("Please provide CampaignKey."));
    // Null after one second shows none of the three calls reached the server.
    assertNull(server.takeRequest(1, TimeUnit.SECONDS));
  }

  @Test
  public void unknownActionReturnsFalse() {
    assertFalse(lib.execute("Unknown", new JSONArray()));
  }
}
