/*
 * The password action with its request params, held in a mutable map.
 */
package com.galnotra.sdk.account.base.pass

class PassRequest(
    val action: PassAction,
    val params: MutableMap<String, String>,
)
