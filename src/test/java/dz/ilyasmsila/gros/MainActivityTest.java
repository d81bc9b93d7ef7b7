/*
 * Checks that MainActivity's bridge holds the four plugins under the names the page calls and
 * loads its start page.
 */
package dz.ilyasmsila.gros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.getcapacitor.Bridge;

import org.junit.Test;

public class MainActivityTest extends BridgeTest {
  @Test
  public void startsTheBridgeWithTheFourPlugins() {
    Bridge bridge = activity.getBridge();
    assertTrue(bridge.getPlugin("TripTracker").getInstance() instanceof TripTrackerPlugin);
    assertTrue(bridge.getPlugin("ParcelTracker").getInstance() instanceof ParcelTrackerPlugin);
    assertTrue(bridge.getPlugin("GromlaPrint").getInstance() instanceof PrintPlugin);
    assertTrue(bridge.getPlugin("GromlaShare").getInstance() instanceof SharePlugin);
    // Capacitor's local origin is the first URL the WebView loads.
    assertEquals("https://localhost", shadowOf(web).getLastLoadedUrl());
  }
}
