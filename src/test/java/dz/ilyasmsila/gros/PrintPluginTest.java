/*
 * Calls GromlaPrint's print with a document name and expects the bridge to answer success true.
 */
package dz.ilyasmsila.gros;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrintPluginTest extends BridgeTest {
  @Test
  public void handsTheDocumentToThePrintService() {
    String answer = call("GromlaPrint", "print", "{\"name\":\"Order 7\"}");
    assertTrue(answer, answer.contains("\"success\":true"));
  }
}
