/*
 * Process-wide mutable maps from error code to message, shared by every error mapper.
 */
@file:JvmName("IComplexErrorKt")

package com.galnotra.sdk.common.error

@JvmField
val SERVER_ERR_MSG: MutableMap<Int?, String?> = mutableMapOf<Int?, String?>()

@JvmField
val FINAL_ERR_MSG: MutableMap<Int?, String?> = mutableMapOf<Int?, String?>()
