/*
 * Runs ParcelTrackerPlugin's run end to end: the call starts TrackActivity for a result, the test
 * builds that activity from the captured intent, plays each page load, then returns the result to
 * MainActivity and reads the bridge's answer; it also covers missing or empty items and a cancel
 * by Back.
 */
package dz.ilyasmsila.gros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class ParcelTrackerPluginTest extends BridgeTest {
  private TrackActivity track;

  private Intent open(String options) {
    call("ParcelTracker", "run", options);
    // Robolectric only records the start, so TrackActivity is built here from the same intent.
    Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
    track = Robolectric.buildActivity(TrackActivity.class, intent).setup().get();
    return intent;
  }

  private String handBack(Intent intent) {
    // Delivers TrackActivity's result code and intent to MainActivity as if it had returned, then
    // idles so the plugin answers the call.
    shadowOf(activity).receiveResult(intent, shadowOf(track).getResultCode(), shadowOf(track).getResultIntent());
    return idle();
  }

  // Plays the page's part: it finishes loading and shows the text.
  private void show(WebView view, String text) {
    ShadowWebView page = shadowOf(view);
    page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
    assertEquals("document.body.innerText", page.getLastEvaluatedJavascript());
    page.getLastEvaluatedJavascriptCallback().onReceiveValue(text);
  }

  @Test
  public void looksEachItemUpAndResolvesTheResults() {
    Intent intent = open("{\"url\":\"https://track.test/?q=\",\"items\":[\"A 1\",\"B2\"],\"labels\":{\"title\":\"Parcels\"}}");
    assertEquals("Parcels", track.getTitle().toString());
    WebView view = (WebView) ((ViewGroup) track.findViewById(android.R.id.content)).getChildAt(0);
    // Uri.encode turns the space in "A 1" into %20, and the item is appended directly to url.
    assertEquals("https://track.test/?q=A%201", shadowOf(view).getLastLoadedUrl());
    // evaluateJavascript answers with JSON, so the text is passed as a quoted JSON string.
    show(view, "\"On its way\"");
    assertEquals("https://track.test/?q=B2", shadowOf(view).getLastLoadedUrl());
    show(view, "\"Delivered\"");
    assertTrue(track.isFinishing());
    String answer = handBack(intent);
    assertTrue(answer, answer.contains(
        "{\"results\":[{\"item\":\"A 1\",\"text\":\"On its way\"},{\"item\":\"B2\",\"text\":\"Delivered\"}]}"));
  }

  @Test
  public void rejectsMissingItemsAndResolvesNothingWhenLeft() {
    // A missing items field and an empty array are both rejected with code missing.
    assertTrue(call("ParcelTracker", "run", "{\"url\":\"u\"}").contains("\"code\":\"missing\""));
    assertTrue(call("ParcelTracker", "run", "{\"url\":\"u\",\"items\":[]}").contains("\"code\":\"missing\""));
    Intent intent = open("{\"url\":\"u\",\"items\":[\"A\"]}");
    track.getOnBackPressedDispatcher().onBackPressed();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(track).getResultCode());
    String answer = handBack(intent);
    assertTrue(answer, answer.contains("\"data\":{\"results\":[]}"));
  }
}
