package com.galnotra.sdk.common.constant;

import java.util.Map;

/**
 * Reads the login type of a request from its "type" and "auth_type" attributes.
 */
public final class LoginTypeParser {
    private LoginTypeParser() {
    }

    public static LoginType parseLoginTypeFromAttrs(Map<String, String> attrs) {
        if (attrs == null) {
            return LoginType.TYPE_NONE;
        }
        return LoginType.parseValue(parseInt(attrs.get("type")), parseInt(attrs.get("auth_type")));
    }

    private static int parseInt(String value) {
        try {
            return value == null ? -1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
