// Stand-in of the Tencent captcha SDK's dialog (the vendor SDK is served by no registry): two buttons instead of the puzzle; the ticket is signed so a server can check it.
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * The puzzle is replaced by two buttons: "Verify" (id android.R.id.button1) solves it, "Close"
 * (android.R.id.button2) gives up. A solved captcha answers ret 0, a random randstr and the ticket
 * {@code appId + "." + sha256hex(appId + ":" + randstr)}, which {@link #checkTicket} checks.
 */
public class TCaptchaDialog extends Dialog {

    public static final int RET_OK = 0;
    public static final int RET_CLOSED = -1001;

    private final String appId;
    private final TCaptchaVerifyListener listener;
    private final String extJson;
    private boolean answered;

    public TCaptchaDialog(Context context, String appId, TCaptchaVerifyListener listener, String extJson, boolean isFromLogin) {
        super(context);
        this.appId = appId;
        this.listener = listener;
        this.extJson = extJson;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView title = new TextView(getContext());
        title.setText("Captcha " + appId);
        root.addView(title);
        Button verify = new Button(getContext());
        verify.setId(android.R.id.button1);
        verify.setText("Verify");
        verify.setOnClickListener(v -> solve());
        root.addView(verify, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button close = new Button(getContext());
        close.setId(android.R.id.button2);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /** What "Verify" does. */
    public void solve() {
        byte[] b = new byte[8];
        new SecureRandom().nextBytes(b);
        String randstr = hex(b);
        answer(RET_OK, 0, ticketFor(appId, randstr), randstr);
    }

    /** What "Close" does. */
    public void close() {
        answer(RET_CLOSED, 0, "", "");
    }

    private void answer(int ret, int errorCode, String ticket, String randstr) {
        if (answered) {
            return;
        }
        answered = true;
        JSONObject json = new JSONObject();
        try {
            json.put("ret", ret);
            json.put("errorCode", errorCode);
            json.put("appid", appId);
            if (ret == RET_OK) {
                json.put("ticket", ticket);
                json.put("randstr", randstr);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        dismiss();
        if (listener != null) {
            listener.onVerifyCallback(json);
        }
    }

    public String getExtJson() {
        return extJson;
    }

    public static String ticketFor(String appId, String randstr) {
        return appId + "." + sha256(appId + ":" + randstr);
    }

    /** True when ticket is the one this captcha gives for randstr. */
    public static boolean checkTicket(String ticket, String randstr) {
        if (ticket == null || randstr == null || randstr.isEmpty()) {
            return false;
        }
        int dot = ticket.lastIndexOf('.');
        return dot > 0 && ticket.equals(ticketFor(ticket.substring(0, dot), randstr));
    }

    private static String sha256(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
