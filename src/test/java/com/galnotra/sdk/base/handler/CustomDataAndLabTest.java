/*
 * Checks the custom-data calls and the LAB-parameter call by recording every SDK observer update
 * as an array: the type followed by its arguments. Each SDK call is followed by next(). next()
 * waits for that type, takes its first occurrence and empties the list, so each assert sees only
 * events from the call just made. The observer is added in start() after login and removed after
 * each test.
 */
package com.galnotra.sdk.base.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnotra.example.ExampleApplication;
import com.galnotra.example.ExampleHost;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.standin.GameKitRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's custom data (events 52, 53, 54) and LAB parameters (55). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class CustomDataAndLabTest {

    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    /**
     * Flattens onUpdate(type, args) into one array. For example, type 53 with arguments (0, map)
     * becomes [53, 0, map].
     */
    private final SDKObserver observer = new SDKObserver() {
        @Override
        public void onUpdate(int type, Object[] args) {
            Object[] event = new Object[args.length + 1];
            event[0] = type;
            System.arraycopy(args, 0, event, 1, args.length);
            events.add(event);
        }
    };

    @After
    public void removeObserver() {
        LilithSDK.getInstance().removeSDKObserver(observer);
    }

    @Test
    public void savedDataIsLoadedUntilDeletedAndLabParamsArrive() throws Exception {
        ExampleHost host = start();
        Map<String, String> data = new HashMap<>();
        data.put("level", "7");
        // A value with spaces and "&" must come back unchanged through save and load.
        data.put("hero", "knight & squire");

        LilithSDK.getInstance().saveCustomData(data);
        // Index 1 is the first argument, the result code, which is 0 on success.
        assertEquals(0, next(host, 52)[1]);
        LilithSDK.getInstance().loadCustomData();
        Object[] loaded = next(host, 53);
        assertEquals(0, loaded[1]);
        // Index 2 of a load event holds the map, which must equal the saved one.
        assertEquals(data, loaded[2]);

        LilithSDK.getInstance().deleteCustomData();
        assertEquals(0, next(host, 54)[1]);
        LilithSDK.getInstance().loadCustomData();
        // After delete, a load answers an empty map.
        assertEquals(Collections.emptyMap(), next(host, 53)[2]);

        LilithSDK.getInstance().getLABParams("{\"country\":\"VN\"}", "api-7", "shop_layout");
        Object[] lab = next(host, 55);
        // Index 1 is true. Index 4 is a JSON string echoing the requested param_key and the
        // attributes text.
        assertEquals(true, lab[1]);
        JSONObject labData = new JSONObject((String) lab[4]);
        assertEquals("shop_layout", labData.getString("param_key"));
        assertEquals("{\"country\":\"VN\"}", labData.getString("attributes"));
    }

    @Test
    public void customDataNeedsDataAndALoggedInUser() throws Exception {
        ExampleHost host = start();
        int asked = host.server.requests(GameKitRoutes.CUSTOM_KV).size();
        LilithSDK.getInstance().saveCustomData(new HashMap<>());
        // An empty map is refused with code 10990201.
        assertEquals(10990201, next(host, 52)[1]);

        LilithSDK.getInstance().logout();
        LilithSDK.getInstance().saveCustomData(Collections.singletonMap("level", "8"));
        // Without a user, save, load and delete each answer 10990200, and load also gives an empty
        // map.
        assertEquals(10990200, next(host, 52)[1]);
        LilithSDK.getInstance().loadCustomData();
        Object[] loaded = next(host, 53);
        assertEquals(10990200, loaded[1]);
        assertEquals(Collections.emptyMap(), loaded[2]);
        LilithSDK.getInstance().deleteCustomData();
        assertEquals(10990200, next(host, 54)[1]);
        assertEquals("nothing was sent", asked, host.server.requests(GameKitRoutes.CUSTOM_KV).size());
    }

    private ExampleHost start() {
        ExampleHost host = ExampleHost.startInitialized();
        assertTrue(host.login());
        LilithSDK.getInstance().addSDKObserver(observer);
        return host;
    }

    /**
     * The next event of this type (type, then its arguments); the events before it, and those that
     * come with it (the same event may come more than once), are dropped.
     */
    private Object[] next(ExampleHost host, int type) {
        // Waits up to 15000 ms for an event of this type.
        assertTrue("event " + type, host.waitFor(() -> events.stream().anyMatch(e -> (int) e[0] == type), 15000));
        // Runs the host for 300 before taking the event, so repeats that arrive shortly after it
        // are cleared along with it.
        host.run(300);
        // get() cannot fail here because the wait above already saw a match.
        Object[] event = events.stream().filter(e -> (int) e[0] == type).findFirst().get();
        events.clear();
        return event;
    }
}
