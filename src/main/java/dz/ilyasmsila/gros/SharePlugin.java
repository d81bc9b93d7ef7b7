/*
 * share turns a base64 PDF from JS into a file in the cache, wraps it in a content URI and
 * launches a send intent, resolving with the route it took. The file name comes from clean, and
 * the folder is pruned on each call. installed decides which WhatsApp packages get their own
 * targeted copy of the intent. If the launch throws, the plain chooser is tried before the call is
 * rejected.
 */
package dz.ilyasmsila.gros;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Native PDF share. We write the PDF to cache/shared (files older than a day
// are cleaned up) and open the system share sheet, pre-targeted at WhatsApp
// when it's installed and requested. The file is shared as a content:// URI
// with FLAG_GRANT_READ_URI_PERMISSION.
@CapacitorPlugin(name = "GromlaShare")
public class SharePlugin extends Plugin {

    /**
     * The age limit is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private static final long KEPT_MS = 24 * 60 * 60 * 1000L;
    /**
     * Both are checked in this order, and each one that is installed gets its own targeted intent.
     */
    private static final String[] WHATSAPP = { "com.whatsapp", "com.whatsapp.w4b" };

    @PluginMethod
    public void share(PluginCall call) {
        // The chooser title defaults to the cleaned name, including its ".pdf".
        final String name = clean(call.getString("name", ""));
        final String text = call.getString("text", "");
        final String chooserTitle = call.getString("title", name);
        // Only digits are kept, so "+213 555-12" becomes "21355512".
        final String phone = call.getString("phone", "").replaceAll("[^0-9]", "");
        // Boolean.TRUE.equals turns a null result into false instead of throwing on unboxing.
        final boolean preferWhatsApp = Boolean.TRUE.equals(call.getBoolean("whatsapp", false));

        final Uri uri;
        try {
            // Malformed base64 throws here and is caught below with the code "file".
            byte[] bytes = Base64.decode(call.getString("data", ""), Base64.DEFAULT);
            // An empty or missing data string decodes to zero bytes and is rejected as "empty".
            if (bytes.length == 0) {
                call.reject("no file", "empty");
                return;
            }
            File dir = new File(getContext().getCacheDir(), "shared");
            // mkdirs is only tried when the folder is missing, and if it fails the call is
            // rejected with "folder".
            if (!dir.isDirectory() && !dir.mkdirs()) {
                call.reject("no folder", "folder");
                return;
            }
            File[] old = dir.listFiles();
            // Files last changed more than a day ago are deleted before the new file is written,
            // so this call never removes its own file.
            if (old != null)
                for (File f : old) if (System.currentTimeMillis() - f.lastModified() > KEPT_MS) f.delete();
            // A file with the same cleaned name is overwritten.
            File out = new File(dir, name);
            try (FileOutputStream stream = new FileOutputStream(out)) {
                stream.write(bytes);
            }
            // The authority must match the FileProvider declared as package name plus
            // ".fileprovider". A file outside its configured paths makes this throw, and the catch
            // below handles it.
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", out);
        } catch (Exception e) {
            call.reject(e.getMessage() == null ? "file" : e.getMessage(), "file");
            return;
        }

        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/pdf");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        if (!text.isEmpty()) send.putExtra(Intent.EXTRA_TEXT, text);
        // The URI also goes into ClipData, so the read-grant flag still reaches the target app
        // when the intent is wrapped in a chooser.
        send.setClipData(ClipData.newRawUri(name, uri));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Put the installed WhatsApp app(s) first in an explicit target list when
        // WhatsApp was requested.
        List<Intent> targets = new ArrayList<>();
        // This default is kept only in the chooser case with more than one WhatsApp app. The other
        // two cases overwrite it.
        String via = "whatsapp";
        if (preferWhatsApp) {
            for (String pkg : WHATSAPP) {
                if (installed(pkg)) {
                    Intent wa = new Intent(send);
                    wa.setPackage(pkg);
                    // Pass the phone number as a WhatsApp "jid" extra.
                    if (!phone.isEmpty()) wa.putExtra("jid", phone + "@s.whatsapp.net");
                    targets.add(wa);
                }
            }
        }

        final Intent launch;
        // With one WhatsApp app installed, it is launched directly with no chooser, and its
        // package name is reported.
        if (targets.size() == 1) {
            launch = targets.get(0);
            via = targets.get(0).getPackage();
        } else if (targets.size() > 1) {
            // With two installed, the first is the chooser's main target and the rest are shown as
            // extra entries.
            launch = Intent.createChooser(targets.get(0), chooserTitle);
            launch.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.subList(1, targets.size()).toArray(new Intent[0]));
        } else {
            launch = Intent.createChooser(send, chooserTitle);
            via = "chooser";
        }

        final String viaFinal = via;
        // startActivity runs on the main thread, and the call is settled inside this task after
        // the launch attempt.
        getActivity().runOnUiThread(() -> {
            JSObject out = new JSObject();
            try {
                getActivity().startActivity(launch);
                out.put("via", viaFinal);
                call.resolve(out);
            } catch (Exception e1) {
                // A preferred app failed — fall back to the universal chooser with the untargeted
                // send intent, so any app can take it.
                try {
                    getActivity().startActivity(Intent.createChooser(send, chooserTitle));
                    out.put("via", "chooser");
                    call.resolve(out);
                } catch (Exception e2) {
                    call.reject(e2.getMessage() == null ? "share" : e2.getMessage(), "share");
                }
            }
        });
    }

    /**
     * The API 33+ branch uses the PackageInfoFlags overload and older versions use the int one.
     * Only NameNotFoundException is read as "not installed".
     */
    private boolean installed(String pkg) {
        try {
            PackageManager pm = getContext().getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo(pkg, PackageManager.PackageInfoFlags.of(0L));
            } else {
                pm.getPackageInfo(pkg, 0);
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String clean(String input) {
        // Characters not allowed in file names, and control characters, become spaces, and then
        // whitespace runs collapse, e.g. "a/b: c.PDF" becomes "a b c.PDF".
        String n = (input == null ? "" : input).replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", " ").replaceAll("\\s+", " ").trim();
        // An existing ".pdf" in any case is stripped so it isn't doubled, e.g. "a b c.PDF" becomes
        // "a b c".
        if (n.toLowerCase(Locale.ROOT).endsWith(".pdf")) n = n.substring(0, n.length() - 4).trim();
        while (n.startsWith(".")) n = n.substring(1);
        // The base is cut to 80 characters, so the result is at most 84 with the extension.
        if (n.length() > 80) n = n.substring(0, 80).trim();
        // An empty base, e.g. from "***", becomes "Gromla.pdf".
        return (n.isEmpty() ? "Gromla" : n) + ".pdf";
    }
}
