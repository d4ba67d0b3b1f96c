// Stand-in of the Tencent captcha SDK's result listener (the vendor SDK is served by no registry).
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    /** ret 0 with ticket and randstr when solved, -1001 when closed by the user. */
    void onVerifyCallback(JSONObject json);
}
