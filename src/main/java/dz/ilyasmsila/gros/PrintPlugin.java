/*
 * print sends the WebView's current page to the system print dialog and then settles the JS call
 * from inside the same UI-thread task.
 */
package dz.ilyasmsila.gros;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

// Android WebView printing: print(name) prints the current WebView document
// through the system print service on A4 paper.
@CapacitorPlugin(name = "GromlaPrint")
public class PrintPlugin extends Plugin {
  @PluginMethod
  public void print(PluginCall call) {
    // The same name is used for the adapter's document and for the print job, and it defaults to
    // "Gromla".
    String name = call.getString("name", "Gromla");
    // The PrintManager/adapter wants the main thread.
    getActivity().runOnUiThread(() -> {
      try {
        WebView web = getBridge().getWebView();
        PrintManager pm = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter adapter = web.createPrintDocumentAdapter(name);
        pm.print(name, adapter, new PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .build());
        // This resolves once the job is handed to the print service, not when printing finishes,
        // and the user can still cancel in the dialog.
        call.resolve();
      } catch (Exception e) {
        // An exception with no message is reported with the fixed text "print".
        call.reject(e.getMessage() != null ? e.getMessage() : "print");
      }
    });
  }
}
