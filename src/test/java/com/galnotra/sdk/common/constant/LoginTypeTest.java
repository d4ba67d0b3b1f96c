/*
 * Unit checks of the login-type lookups: LoginType.parseValue by a type and auth-type pair, the
 * isThirdParty flag, and LoginTypeParser reading a "type" attribute, plus one PayType lookup.
 */
package com.galnotra.sdk.common.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class LoginTypeTest {
    @Test
    public void parseValueMatchesTypeAndAuthType() {
        // The same first argument 1 gives two different types depending on the second argument, so
        // both values take part in the match.
        assertEquals(LoginType.TYPE_MOBILE_LOGIN, LoginType.parseValue(1, 1));
        assertEquals(LoginType.TYPE_LILITH_LOGIN, LoginType.parseValue(1, 0));
        assertEquals(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN, LoginType.parseValue(14, -1));
        // A pair that matches no type falls back to TYPE_NONE.
        assertEquals(LoginType.TYPE_NONE, LoginType.parseValue(3, -1));
    }

    @Test
    public void thirdPartyExcludesGuestAutoAndPlatform() {
        assertTrue(LoginType.TYPE_FACEBOOK_LOGIN.isThirdParty());
        assertTrue(LoginType.TYPE_INSTAGRAM_LOGIN.isThirdParty());
        assertFalse(LoginType.TYPE_QUICK_LOGIN.isThirdParty());
        assertFalse(LoginType.TYPE_AUTO_LOGIN.isThirdParty());
        assertFalse(LoginType.TYPE_EMAIL_LOGIN.isThirdParty());
    }

    @Test
    public void parserReadsRequestAttributes() {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("type", "11");
        assertEquals(LoginType.TYPE_TWITTER_LOGIN, LoginTypeParser.parseLoginTypeFromAttrs(attrs));
        // A non-numeric type yields TYPE_NONE rather than an exception.
        attrs.put("type", "x");
        assertEquals(LoginType.TYPE_NONE, LoginTypeParser.parseLoginTypeFromAttrs(attrs));
        assertEquals(PayType.TYPE_WECHAT_SCAN, PayType.parseValue(1002));
    }
}
