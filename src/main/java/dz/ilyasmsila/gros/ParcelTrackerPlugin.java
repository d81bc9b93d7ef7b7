/*
 * The two methods work as a pair: run checks the JS arguments and passes them to the screen as
 * string extras, and done turns whatever the screen returns into the call's result.
 */
package dz.ilyasmsila.gros;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

// Opens TrackActivity with the given url, items and labels, and hands the
// activity's "results" JSON array back to JS in done().
@CapacitorPlugin(name = "ParcelTracker")
public class ParcelTrackerPlugin extends Plugin {

  @PluginMethod
  public void run(PluginCall call) {
    String url = call.getString("url");
    JSArray items = call.getArray("items");
    // An empty items array is rejected the same way as a missing one, with the code "missing".
    if (url == null || items == null || items.length() == 0) {
      call.reject("url and items are needed", "missing");
      return;
    }
    JSObject labels = call.getObject("labels", new JSObject());
    Intent intent = new Intent(getContext(), TrackActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("items", items.toString());
    // labels defaults to an empty object, so the activity always receives three JSON strings, with
    // "{}" when there are no labels.
    intent.putExtra("labels", labels == null ? "{}" : labels.toString());
    // The string "done" must match the name of the @ActivityCallback method below, or the result
    // never reaches JS.
    startActivityForResult(call, intent, "done");
  }

  @ActivityCallback
  private void done(PluginCall call, ActivityResult result) {
    if (call == null) return;
    Intent data = result.getData();
    String json = data == null ? null : data.getStringExtra("results");
    JSObject out = new JSObject();
    try {
      // A cancelled screen, or one that sets no "results" extra, gives an empty list, and
      // unparseable JSON also falls back to an empty list, so the call always resolves.
      out.put("results", new JSArray(json == null ? "[]" : json));
    } catch (Exception e) {
      out.put("results", new JSArray());
    }
    call.resolve(out);
  }
}
