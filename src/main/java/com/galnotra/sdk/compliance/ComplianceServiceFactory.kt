/*
 * Hands out the shared compliance service object, so every call returns the same singleton
 * instance.
 */
package com.galnotra.sdk.compliance

class ComplianceServiceFactory {

    companion object {

        /**
         * 获得合规服务模块实体
         */
        @JvmStatic
        fun getInstance(): ComplianceService {
            return LLHCompliance
        }
    }
}
