// Stand-in for the BrowserLauncher library, which opens a web page in the user's browser.
// Uses java.awt.Desktop where supported, otherwise throws so the caller shows the address instead.
package com.tallerix.engine;

import java.awt.Desktop;
import java.net.URI;

public class BrowserLauncher {
    public static void openURL(String url) throws Exception {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            throw new Exception("No browser available");
        Desktop.getDesktop().browse(new URI(url));
    }
}
