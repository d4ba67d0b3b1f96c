package com.galnotra.sdk.check.lib;

public final class R {
    private R() {}

    public static final class string{
        public static final int app_name = 0x7f0f002c;

        private string() {}
    }
}
