/*
 * Base for tests that start the real MainActivity under Robolectric and call its plugins through
 * the JavaScript interface, reading each answer from the last script the bridge evaluated in its
 * WebView; subclasses use activity and web once start has run.
 */
package dz.ilyasmsila.gros;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

// Starts MainActivity and calls its plugins the way the page does, through the bridge.
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {
  protected MainActivity activity;
  protected WebView web;

  @Before
  public void start() {
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.google.android.webview";
    webView.versionName = "120.0";
    // Gives Robolectric a current WebView package to report before the activity starts, since the
    // bridge setup may ask for it.
    ShadowWebView.setCurrentWebViewPackage(webView);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    web = activity.getBridge().getWebView();
  }

  // Returns the bridge's answer to the page.
  protected String call(String plugin, String method, String options) {
    ((MessageHandler) shadowOf(web).getJavascriptInterface("androidBridge")).postMessage(
        "{\"callbackId\":\"1\",\"pluginId\":\"" + plugin + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
    // Options are inserted unquoted, so they must be JSON text, and the answer is read only after
    // queued work has run.
    return idle();
  }

  protected String idle() {
    for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
    // The main looper is idled again last because background loopers may have posted results back
    // to it.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(web).getLastEvaluatedJavascript();
  }
}
