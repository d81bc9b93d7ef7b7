/*
 * Checks GromlaShare's share: writing the PDF into the cache's shared folder, clearing old files,
 * the route it takes (chooser, WhatsApp directly, or a chooser offering both WhatsApp apps) and
 * rejecting absent or malformed data.
 */
package dz.ilyasmsila.gros;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SharePluginTest extends BridgeTest {
  /**
   * Left without its closing brace so share can append more fields.
   */
  private static final String PDF = "{\"data\":\"JVBERi0x\",\"name\":\"Order 7/A.PDF\"";

  private String share(String more) {
    return call("GromlaShare", "share", PDF + more + "}");
  }

  private void install(String name) {
    PackageInfo app = new PackageInfo();
    app.packageName = name;
    shadowOf(activity.getPackageManager()).installPackage(app);
  }

  // The only test that shares a file: FileProvider keeps the roots of the first test that
  // shares for the whole JVM, while each test gets its own cache folder.
  @Test
  public void sharesThePdfThroughTheChooserOrWhatsApp() throws Exception {
    File dir = new File(activity.getCacheDir(), "shared");
    File old = new File(dir, "old.pdf");
    // A file 25 hours old in the shared folder must be gone after a share.
    assertTrue(dir.mkdirs() && old.createNewFile() && old.setLastModified(System.currentTimeMillis() - 25 * 3600_000L));
    assertTrue(share("").contains("{\"via\":\"chooser\"}"));
    assertFalse(old.exists());
    // The name Order 7/A.PDF is saved as Order 7 A.pdf: the slash becomes a space and the
    // extension is lowercased.
    assertArrayEquals("%PDF-1".getBytes(), Files.readAllBytes(new File(dir, "Order 7 A.pdf").toPath()));
    Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    // The chooser wraps a send intent whose stream is the FileProvider URI, with spaces encoded as
    // %20.
    assertEquals("content://dz.ilyasmsila.gros.fileprovider/shared/Order%207%20A.pdf",
        send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

    install("com.whatsapp");
    String whatsApp = ",\"whatsapp\":true,\"phone\":\"+213 55-1\"";
    assertTrue(share(whatsApp).contains("{\"via\":\"com.whatsapp\"}"));
    Intent direct = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.whatsapp", direct.getPackage());
    // With only com.whatsapp installed it is opened directly, and the phone +213 55-1 keeps only
    // its digits, 213551, in the jid.
    assertEquals("213551@s.whatsapp.net", direct.getStringExtra("jid"));

    install("com.whatsapp.w4b");
    // With both apps installed, a chooser targets com.whatsapp and offers the business app as an
    // initial intent.
    assertTrue(share(whatsApp).contains("{\"via\":\"whatsapp\"}"));
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.whatsapp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    assertEquals("com.whatsapp.w4b", ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getPackage());
  }

  @Test
  public void rejectsNoDataAndMalformedData() {
    // An empty options object gives code empty; malformed data gives code file.
    assertTrue(call("GromlaShare", "share", "{}").contains("\"code\":\"empty\""));
    assertTrue(call("GromlaShare", "share", "{\"data\":\"QQ=A\"}").contains("\"code\":\"file\""));
  }
}
