/*
 * Registers the four native plugins before super.onCreate, so the Capacitor bridge created there
 * can expose them to the web app.
 */
package dz.ilyasmsila.gros;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    registerPlugin(TripTrackerPlugin.class);
    registerPlugin(ParcelTrackerPlugin.class);
    registerPlugin(PrintPlugin.class);
    registerPlugin(SharePlugin.class);
    super.onCreate(savedInstanceState);
  }
}
