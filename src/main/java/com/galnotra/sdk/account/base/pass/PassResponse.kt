/*
 * Wraps the JSON object that a password operation yields.
 */
package com.galnotra.sdk.account.base.pass

import org.json.JSONObject

class PassResponse(val data: JSONObject)
