package com.galnotra.sdk.compliance.useragreement

import com.galnotra.sdk.base.spi.ServiceManager

class UserAgreementServiceFactory {

    companion object {

        private val fallback: UserAgreementService by lazy { UserAgreementServiceImpl() }

        /**
         * The service that the module registered in ServiceManager, so checks and answers share
         * one agreement state; the same kind of service when no module registered one.
         */
        @JvmStatic
        fun getInstance(): UserAgreementService {
            return ServiceManager.getInstance().get(UserAgreementService::class.java) ?: fallback
        }
    }
}
