/*
 * Tests CallbackRegistry. newCall registers a callback and returns a handle whose callId later
 * routes callSuccess or callError to that callback. The tests expect each call to be delivered at
 * most once, a null id to reach no callback, and cancel to stop delivery and leave the handle's
 * value null. The last test covers SimpleResultCallback, which splits a CallResult into onSuccess
 * and onError, driven by the top-level callSuccess and callError helpers.
 */
package com.galnotra.sdk.core.async

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CallbackRegistryTest {
    /**
     * JUnit creates a new test instance for each method, so every test starts with an empty list
     * and a new registry.
     */
    private val results = mutableListOf<CallResult<String, Unit?>>()
    private val registry = CallbackRegistry<String, Unit>()

    @Test
    fun successReachesItsCallbackOnce() {
        val call = registry.newCall { results.add(it) }
        registry.callSuccess(call.callId, "done")
        // The second success for the same id is expected to be dropped, so only "done" is
        // recorded.
        registry.callSuccess(call.callId, "again")
        assertEquals(1, results.size)
        assertEquals("done", (results[0] as CallResult.Success).data)
    }

    @Test
    fun errorCarriesCodeAndUnknownIdsAreDropped() {
        val first = registry.newCall { results.add(it) }
        registry.newCall { results.add(it) }
        // A null id matches no registered call, so nothing is added.
        registry.callError(null, 1, "none", Unit)
        // Only the first call receives the error; the second call stays undelivered, which is why
        // the count is 1.
        registry.callError(first.callId, 50000004, "failed", Unit)
        assertEquals(1, results.size)
        assertEquals(50000004, (results[0] as CallResult.Error).errCode)
    }

    @Test
    fun cancelledCallGetsNothing() {
        val call = registry.newCall { results.add(it) }
        call.cancel()
        registry.callSuccess(call.callId, "late")
        assertEquals(0, results.size)
        assertNull(call.value)
    }

    @Test
    fun simpleCallbackSplitsResultsAndAcceptsNullExtra() {
        val seen = mutableListOf<String>()
        val callback = object : SimpleResultCallback<String, Unit>() {
            override fun onSuccess(result: String) {
                seen.add("ok $result")
            }

            override fun onError(errCode: Int, errMsg: String, extra: Unit?) {
                seen.add("err $errCode $extra")
            }
        }
        callSuccess(callback, "a")
        // callError is given no extra, so onError receives a null extra, and it prints as "err 7
        // null".
        callError(callback, 7, "b")
        assertEquals(listOf("ok a", "err 7 null"), seen)
    }
}
