/*
 * Lets account params carry a mutable integer session id.
 */
package com.galnotra.sdk.account.interfaces.bean

interface WithSessionId {
    var sessionId: Int
}
