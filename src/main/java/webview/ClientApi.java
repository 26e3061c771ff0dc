/*
 * Keeps the one registrar that gives it the shared instance manager, messenger and codec.
 */
package webview;

import registry.ApiRegistrar;

/** Sends a WebViewClient's events to the Dart side. */
public final class ClientApi {
    public final ApiRegistrar registrar;

    public ClientApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
