package com.galnotra.sdk.base.activity;

/**
 * The pup-auth confirm page (PupAuthManager): the full-screen browser with its JS bridge, on the
 * URL in extra_url.
 */
public class PupAuthActivity extends SDKFullScreenBrowserActivity {
}
