/*
 * Abroad auto-login parameters that add no members to AutoLoginParams.
 */
package com.galnotra.sdk.account.abroad.bean

import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams

class AbroadAutoLoginParams : AutoLoginParams()
