package dz.ilyasmsila.gros;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;

import org.json.JSONException;
import org.json.JSONTokener;

// Opened by ParcelTrackerPlugin: looks the items up one after another by loading url with the
// item appended, and reads the text that each page shows once it has loaded. After the last item
// the {item, text} results go back as JSON in the "results" extra; Back before that cancels.
public class TrackActivity extends AppCompatActivity {
  private final JSArray results = new JSArray();
  private JSArray items;
  private String url;
  private WebView web;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    url = getIntent().getStringExtra("url");
    try {
      items = new JSArray(getIntent().getStringExtra("items"));
      // labels holds the screen's texts; "title" is its title.
      String title = new JSObject(getIntent().getStringExtra("labels")).getString("title", "");
      if (!title.isEmpty()) setTitle(title);
    } catch (JSONException e) {
      finish();
      return;
    }
    web = new WebView(this);
    web.getSettings().setJavaScriptEnabled(true);
    web.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String page) {
        view.evaluateJavascript("document.body.innerText", TrackActivity.this::read);
      }
    });
    setContentView(web);
    next();
  }

  // Loads the page of the next item, or hands the results back after the last one.
  private void next() {
    if (results.length() < items.length()) {
      web.loadUrl(url + Uri.encode(items.optString(results.length())));
      return;
    }
    setResult(RESULT_OK, new Intent().putExtra("results", results.toString()));
    finish();
  }

  // evaluateJavascript answers with JSON: the page's text as a JSON string.
  private void read(String answer) {
    JSObject result = new JSObject().put("item", items.opt(results.length()));
    try {
      result.put("text", new JSONTokener(answer).nextValue());
    } catch (JSONException e) {
      result.put("text", answer);
    }
    results.put(result);
    next();
  }
}
