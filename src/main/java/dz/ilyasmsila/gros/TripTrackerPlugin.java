package dz.ilyasmsila.gros;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

// Registered by MainActivity under the name the page uses; it has no methods yet.
@CapacitorPlugin(name = "TripTracker")
public class TripTrackerPlugin extends Plugin {}
