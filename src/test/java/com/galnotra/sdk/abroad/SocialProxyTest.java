/*
 * Exercises the social and platform calls of LilithSDKAbroadProxy and LilithSDK under Robolectric.
 * start() clears FileProvider's static cache, puts a Facebook application id in the app's
 * meta-data, starts the host and logs in. Each test then calls the proxy with a Result and waits
 * for its answer. Installed apps are simulated by registering activities and image intent filters
 * with the shadow package manager. The Twitter shares are driven through the ActionHandleActivity
 * lifecycle by hand because they answer only after the user returns.
 */
package com.galnotra.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.galnotra.example.ExampleActivity;
import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.activity.ActionHandleActivity;
import com.galnotra.sdk.base.model.GameRequestResponse;
import com.galnotra.sdk.base.service.SDKRemoteCallback;
import com.galnotra.standin.SocialRoutes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.UUID;

/**
 * Through LilithSDKAbroadProxy (the class the game loads by name) and LilithSDK: Facebook
 * actions, shares to other apps, the Play review flow, Firebase and Play services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class SocialProxyTest {

    /**
     * One proxy instance serves every call within a test.
     */
    private final LilithSDKAbroadProxy proxy = new LilithSDKAbroadProxy();
    private ExampleHost host;
    private Activity game;

    @Test
    public void facebookPhotoShareLikeAndGameRequestAnswerTheirCallbacks() throws Exception {
        start();
        Result photo = new Result();
        // image() writes an 8x8 PNG in the game's files and returns its path; a photo share that
        // succeeds answers with code 0.
        proxy.facebookSharePhoto(game, "#standin", image(), photo);
        photo.await(host);
        assertTrue(photo.success);
        assertEquals(0, photo.code);

        Result like = new Result();
        proxy.facebookLike(game, "https://www.facebook.com/standin.game", like);
        like.await(host);
        assertTrue(like.success);
        // The like answer carries like_is_liked set to true.
        assertTrue(like.data.getBoolean("like_is_liked"));

        Result request = new Result();
        // The JSON string is the request data and 3 the target flag; the success data includes
        // share_target_count.
        proxy.facebookGameRequest(game, "gift", "A gift", "Open it", "{\"item\":1}", 3, request);
        request.await(host);
        assertTrue(request.success);
        assertTrue(request.data.containsKey("share_target_count"));
    }

    @Test
    public void facebookActionsThatCannotRunFail() throws Exception {
        start();
        // A photo that is not there, and a game request aimed at nobody (target flag 0).
        Result photo = new Result();
        // The file is never written, so the share fails with -1.
        proxy.facebookSharePhoto(game, "", new File(game.getFilesDir(), "missing.png").getPath(), photo);
        photo.await(host);
        assertEquals("false -1", photo.success + " " + photo.code);
        Result request = new Result();
        // With target flag 0 the request fails with -1 like the missing photo.
        proxy.facebookGameRequest(game, "gift", "A gift", "Open it", "", 0, request);
        request.await(host);
        assertEquals("false -1", request.success + " " + request.code);
        // acquireThirdPartyUserInfo knows Facebook only.
        Result info = new Result();
        // There is no await: the refusal, code 3, has already arrived when the call returns.
        proxy.acquireThirdPartyUserInfo(com.galnotra.sdk.common.constant.LoginType.TYPE_GOOGLE_LOGIN, info);
        assertEquals("false 3", info.success + " " + info.code);
    }

    @Test
    public void facebookPullGameRequestsPagesTheUsersRequests() throws Exception {
        start();
        long uid = LilithSDK.getInstance().queryCurrentUser().getAppUid();
        String reqId = "gift-" + UUID.randomUUID();
        // PAGE_SIZE + 1 requests, so exactly one spills onto page two. The random reqId keeps
        // requests from other tests out of these pages, and each sender id 100000 + i is distinct.
        for (int i = 0; i < SocialRoutes.PAGE_SIZE + 1; i++) {
            SocialRoutes.sendGameRequest(host.server, 100000 + i, uid, reqId, "ext" + i);
        }
        JSONObject first = pull(reqId, 1);
        assertEquals(SocialRoutes.PAGE_SIZE, first.getJSONArray("requests").length());
        assertTrue(first.getBoolean("has_next"));
        JSONObject second = pull(reqId, 2);
        // The last one sent, ext index PAGE_SIZE, opens page two, so pages follow sending order.
        assertEquals("ext" + SocialRoutes.PAGE_SIZE, second.getJSONArray("requests").getJSONObject(0).getString("ext"));
        assertFalse(second.getBoolean("has_next"));
        // Pages start at 1.
        Result bad = new Result();
        // Page 0 is refused at once with code 3, with no await needed.
        proxy.facebookPullGameRequests(reqId, 0, bad);
        assertEquals("false 3", bad.success + " " + bad.code);
    }

    @Test
    public void sharesOpenDiscordInstagramAndTwitter() throws Exception {
        start();
        installApp("com.discord", Intent.ACTION_SEND);
        // Instagram also needs the story action; installApp gives each listed action its own image
        // filter on one share activity.
        installApp("com.instagram.android", Intent.ACTION_SEND, "com.instagram.share.ADD_TO_STORY");
        installApp("com.twitter.android", Intent.ACTION_SEND);
        String image = image();
        Result discord = new Result();
        proxy.discordShare(game, 10, "gg", image, discord);
        Result instagram = new Result();
        proxy.instagramShare(game, 10, image, instagram);
        Result story = new Result();
        proxy.instagramShareToStories(game, image, image, story);
        // The three shares answer on their own once time passes, each with success and code 0.
        for (Result r : new Result[]{discord, instagram, story}) {
            r.await(host);
            assertEquals("true 0", r.success + " " + r.code);
        }
        Result tweet = new Result();
        proxy.twitterShareText(game, "gg", tweet);
        userComesBackFromTwitter(tweet);
        Result photo = new Result();
        proxy.twitterSharePhoto(game, "gg", image, photo);
        userComesBackFromTwitter(photo);
    }

    /** While the user is in Twitter nothing is answered; the share is done once the user is back. */
    private void userComesBackFromTwitter(Result share) {
        // Pumping lets the share start its screen; the latest launched screen must be
        // ActionHandleActivity.
        host.pump();
        ExampleHost.Launched screen = host.launched().get(host.launched().size() - 1);
        assertTrue(screen.activity() instanceof ActionHandleActivity);
        // Two seconds pass while the screen stays up, and the share must still be unanswered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(share.answered);
        // Pausing then resuming the screen plays the user leaving for Twitter and coming back,
        // which is what makes the share answer.
        screen.controller.pause().resume();
        share.await(host);
        assertEquals("true 0", share.success + " " + share.code);
    }

    @Test
    public void sharesToAppsThatAreNotInstalledFail() throws Exception {
        start();
        Result discord = new Result();
        // No Discord activity is registered, so the share fails with -1.
        proxy.discordShare(game, 10, "gg", image(), discord);
        discord.await(host);
        assertEquals("false -1", discord.success + " " + discord.code);
        // Letting 100 of host time run gives the not-installed toast time to be shown before its
        // text is read.
        host.run(100);
        assertEquals(game.getString(R.string.lilith_sdk_discord_not_install), ShadowToast.getTextOfLatestToast());
        Result tweet = new Result();
        proxy.twitterShareText(game, "gg", tweet);
        // Without Twitter the share fails with -1 and needs none of the pause and resume that
        // userComesBackFromTwitter plays.
        tweet.await(host);
        assertEquals("false -1", tweet.success + " " + tweet.code);
    }

    @Test
    public void lilithSdkShareOpensTheChooserWithTheFile() throws Exception {
        start();
        LilithSDK.getInstance().share(game, 10, "gg", image());
        // share starts a chooser wrapping the send intent; peeking reads it without launching
        // anything.
        Intent chooser = shadowOf(game).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("gg", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI with authority package name plus ".lilith_file_provider";
        // its roots come from the cache that start() clears.
        assertEquals(game.getPackageName() + ".lilith_file_provider", stream.getAuthority());
    }

    @Test
    public void appReviewerGooglePlaySendsEvent34() throws Exception {
        start();
        LilithSDK.getInstance().appReviewerGooglePlay(game);
        // Any event 34 counts, whatever follows it, within 15000.
        assertTrue(host.waitFor(() -> ExampleActivity.RECEIVED.stream().anyMatch(l -> l.startsWith("event 34 ")), 15000));
    }

    @Test
    public void firebaseIdAndPlayServices() throws Exception {
        start();
        Result first = new Result();
        proxy.getFireBaseID(first);
        first.await(host);
        String id = first.data.getString("firebase_id");
        assertFalse(id.isEmpty());
        Result again = new Result();
        proxy.getFireBaseID(again);
        again.await(host);
        // The second call returns the same id as the first.
        assertEquals(id, again.data.getString("firebase_id"));
        // No push token was ever stored.
        assertEquals("", proxy.getFirebaseToken());
        // Without the com.google.android.gms package the check returns 1; after installing it, 0.
        assertEquals(1, proxy.isGooglePlayServiceAvailable(game));
        shadowOf(game.getPackageManager()).installPackage(packageInfo("com.google.android.gms"));
        assertEquals(0, proxy.isGooglePlayServiceAvailable(game));
    }

    // ------------------------------------------------------------------ steps

    /** The game with a Facebook app id in its meta-data starts, and the user plays. */
    private void start() throws Exception {
        // Each test is a new process of the app with its own data folder, but FileProvider keeps the
        // roots it computed in a static cache, which a process would start without.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so access is opened and it is read with a null receiver.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Application application = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        // The Facebook SDK reads its application id from this meta-data key.
        meta.putString("com.facebook.sdk.ApplicationId", "4310000000000001");
        // Replaces the app's whole meta-data bundle, so only this key is present.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.metaData = meta;
        // RECEIVED is static, so events from earlier tests are cleared before this one runs.
        ExampleActivity.RECEIVED.clear();
        host = ExampleHost.startInitialized();
        assertTrue(host.login());
        game = host.game();
        host.run(300);
    }

    private JSONObject pull(String reqId, int page) throws Exception {
        Result result = new Result();
        proxy.facebookPullGameRequests(reqId, page, result);
        result.await(host);
        assertEquals("true 0", result.success + " " + result.code);
        // The page's JSON comes from the GameRequestResponse stored as a serializable under that
        // key.
        return new JSONObject(((GameRequestResponse) result.data.getSerializable("GameRequestResponse")).getJson());
    }

    /** A small PNG in the game's files. */
    private String image() throws Exception {
        // The same file name on every call, so each call overwrites the previous image.
        File file = new File(game.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The user has this app, with a screen that takes images for each action. */
    private void installApp(String packageName, String... actions) throws Exception {
        ShadowPackageManager pm = shadowOf(game.getPackageManager());
        // The activity is named package name plus ".ShareActivity", for example
        // com.discord.ShareActivity.
        ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
        pm.addActivityIfNotPresent(share);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            // Implicit intents sent to startActivity are matched only by filters that include
            // CATEGORY_DEFAULT.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("image/*");
            pm.addIntentFilterForActivity(share, filter);
        }
    }

    /**
     * A minimal PackageInfo, just enough for the shadow package manager to install the package.
     */
    private static android.content.pm.PackageInfo packageInfo(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        return info;
    }

    /** What a callback answered; await lets time pass until it did. */
    private static final class Result implements SDKRemoteCallback {
        /**
         * Volatile, so once await's lambda reads answered as true, it also sees the three fields
         * written before it.
         */
        volatile boolean answered;
        boolean success;
        int code;
        Bundle data;

        @Override
        public void onResult(boolean success, int code, Bundle data) {
            // Only the first answer is kept; later calls are ignored.
            if (!answered) {
                this.success = success;
                this.code = code;
                this.data = data;
                answered = true;
            }
        }

        void await(ExampleHost host) {
            // Fails the test if nothing is answered within 15000.
            assertTrue(host.waitWhileTimePasses(() -> answered, 15000));
        }
    }
}
