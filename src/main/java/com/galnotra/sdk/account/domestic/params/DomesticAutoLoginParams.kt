/*
 * Domestic AutoLoginParams; it adds nothing to the base class.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.AutoLoginParams

class DomesticAutoLoginParams : AutoLoginParams()
