// Stand-in for the Egret native engine's INativePlayer (not served by any registry): only the callback type the app uses.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String value);
    }
}
