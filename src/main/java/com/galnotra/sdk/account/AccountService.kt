/*
 * Declares the account contract by combining ten capability interfaces with a few extra queries,
 * so that a single registered implementation answers all account calls. Callers reach it through
 * its interface, and AccountServiceImpl is the implementation registered for it.
 */
package com.galnotra.sdk.account

import android.app.Activity
import com.galnotra.sdk.account.interfaces.account.IActiveAccount
import com.galnotra.sdk.account.interfaces.account.IAuthorization
import com.galnotra.sdk.account.interfaces.account.IBind
import com.galnotra.sdk.account.interfaces.account.ICancelAccount
import com.galnotra.sdk.account.interfaces.account.ICheckAccount
import com.galnotra.sdk.account.interfaces.account.ILogin
import com.galnotra.sdk.account.interfaces.account.IPassword
import com.galnotra.sdk.account.interfaces.account.IResetLogin
import com.galnotra.sdk.account.interfaces.account.ISendEmailCode
import com.galnotra.sdk.account.interfaces.account.ISendPhoneCode
import com.galnotra.sdk.common.constant.LoginType

interface AccountService:
        IActiveAccount,
        IAuthorization,
        IBind,
        ICancelAccount,
        ICheckAccount,
        ILogin,
        IPassword,
        IResetLogin,
        ISendEmailCode,
        ISendPhoneCode {

    fun initWeibo(activity: Activity?)

    /**
     * The contract allows null. AccountServiceImpl returns an empty string instead when no account
     * applies.
     */
    fun getLilithBindAccount(): String?

    fun isForbiddenLoginOrRegister(): Boolean

    /**
     * The result is nullable in the contract, although AccountServiceImpl always returns a new
     * list.
     */
    fun getAvailableLoginTypes(): MutableList<LoginType>?
}
