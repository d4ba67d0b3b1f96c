/*
 * The uid and token that a set or forgotten password request yields.
 */
package com.galnotra.sdk.account.abroad.bean

class PassResult(
    val appUid: Long,
    val appToken: String?,
)
