package com.galnotra.sdk.account

class AccountServiceFactory {

    companion object {

        private val accountService: AccountService by lazy { AccountServiceImpl() }

        /**
         * 获得账号服务; every caller shares the one AccountServiceImpl.
         */
        @JvmStatic
        fun getInstance(): AccountService {
            return accountService
        }
    }
}
