/*
 * Groups input validators and small UI helpers used by the SDK's account, dialog and error
 * screens. Most validators take a CharSequence and reject empty or wrong-length input before
 * checking characters. The ID-number check runs a fixed chain: isDigitsOnly, then
 * isDateOfBirthValid (which uses isLeapYear), then a weighted checksum. The dialog helpers must be
 * called before show() so their OnShowListener can copy the host Activity's system UI flags. Error
 * display picks the abroad or domestic WidgetUtils class by reflection from SDKRuntime and posts
 * the call to the main looper. Shared state is SPECIAL_CHARSET and the two ID-number tables, all
 * filled once when the object is initialised.
 */
package com.galnotra.sdk.common.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.WindowManager
import android.widget.TextView
import com.galnotra.sdk.LilithSDK
import com.galnotra.sdk.R
import com.galnotra.sdk.base.SDKRuntime
import com.galnotra.sdk.common.callback.CommonDialogCallback
import com.galnotra.sdk.common.error.IComplexError
import java.text.MessageFormat
import java.util.Calendar
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

object CommonWidgetUtils {

    private const val TAG = "CommonWidgetUtils"
    /**
     * Inclusive bounds for checkPasswordValid: lengths 6 and 16 pass, 5 and 17 fail.
     */
    const val PASSWORD_MIN_LENGTH = 6
    const val PASSWORD_MAX_LENGTH = 16

    /**
     * Inclusive length bounds for checkPlayerIdValid.
     */
    const val PLAYER_ID_MIN_LENGTH = 6
    const val PLAYER_ID_MAX_LENGTH = 32
    /**
     * Exact lengths: checkPhoneNumValid and checkVerifyCodeValid reject anything not exactly this
     * long, even if every character is a digit.
     */
    const val PHONE_NUMBER_LENGTH = 11
    const val VERIFY_CODE_LENGTH = 6

    @JvmField
    val SPECIAL_CHARSET: MutableSet<Char>

    /**
     * These four characters are the only non-alphanumerics a player ID may contain.
     */
    init {
        SPECIAL_CHARSET = HashSet()
        SPECIAL_CHARSET.add('-')
        SPECIAL_CHARSET.add('_')
        SPECIAL_CHARSET.add('@')
        SPECIAL_CHARSET.add('.')
    }

    /**
     * 6-32 位 英文大小写,数字,及特殊字符（仅限-，_，@，.）
     */
    @JvmStatic
    fun checkPlayerIdValid(s: CharSequence): Boolean {
        // Length is checked first, so the per-character loop only runs on 6 to 32 characters.
        if (TextUtils.isEmpty(s) || s.length < PLAYER_ID_MIN_LENGTH || s.length > PLAYER_ID_MAX_LENGTH) {
            return false
        }
        for (i in s.indices) {
            val c = s[i]
            // Nested range tests: a character fails only if it is outside a-z, A-Z and 0-9 and
            // also not in SPECIAL_CHARSET. Example: "user.name_1" passes, while "user name" fails
            // at the space. Only ASCII letters count, so accented letters are rejected.
            if (c < 'a' || c > 'z') {
                if (c < 'A' || c > 'Z') {
                    if (c < '0' || c > '9') {
                        if (!SPECIAL_CHARSET.contains(c)) {
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    fun isHttpUrl(urls: String): Boolean {
        val regex =
            "(((https|http)?://)?([a-z0-9]+[.])|(www.))" + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)" //设置正则表达式
        // The pattern is compiled anew on every call.
        val pat = Pattern.compile(regex.trim()) // 比对
        val mat = pat.matcher(urls.trim())
        return mat.matches()
    }

    /**
     * 6-16位
     */
    @JvmStatic
    fun checkPasswordValid(s: CharSequence): Boolean {
        // Only the length is checked, not the content, so any 6 to 16 characters pass, spaces
        // included.
        return !TextUtils.isEmpty(s) && s.length >= PASSWORD_MIN_LENGTH && s.length <= PASSWORD_MAX_LENGTH
    }

    /**
     * 11位，国内手机
     *
     * @param s
     * @return
     */
    @JvmStatic
    fun checkPhoneNumValid(s: CharSequence?): Boolean {
        // isNullOrBlank also rejects all-whitespace input. The !! is only reached when s is
        // non-null, because || short-circuits.
        if (s.isNullOrBlank() || s!!.length != PHONE_NUMBER_LENGTH) {
            return false
        }
        for (i in s.indices) {
            val c = s[i]
            // Only ASCII digits count, so full-width digits fail. Example: "12345678901" passes,
            // while "1234567890a" fails at the last character.
            if (c > '9' || c < '0') {
                return false
            }
        }
        return true
    }

    /**
     * 校验纯数字
     *
     * @param s
     * @return
     */
    @JvmStatic
    fun checkPhoneNumValidWithoutLength(s: CharSequence): Boolean {
        // Same digit loop as checkPhoneNumValid but with no length limit, so both "0" and a
        // 50-digit string pass.
        if (TextUtils.isEmpty(s)) {
            return false
        }
        for (i in s.indices) {
            val c = s[i]
            if (c > '9' || c < '0') {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun checkVerifyCodeValid(s: CharSequence?): Boolean {
        // Exactly six ASCII digits. "012345" passes, and its leading zero is kept because the
        // input is compared character by character and never parsed as a number.
        if (s.isNullOrBlank() || s!!.length != VERIFY_CODE_LENGTH) {
            return false
        }
        for (i in s.indices) {
            val c = s[i]
            if (c > '9' || c < '0') {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun checkEmailValid(email: CharSequence?): Boolean {
        if (TextUtils.isEmpty(email)) {
            return false
        }
        val pattern = Pattern.compile("\\S+@\\S+\\.\\S+")
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    /**
     * 8位，仅限英文字母及数字
     *
     * @param code
     * @return
     */
    @JvmStatic
    fun checkActivateCodeValid(code: String): Boolean {
        if (TextUtils.isEmpty(code)) {
            return false
        }
        // Exactly 8 characters; the loop below then limits each one to ASCII letters and digits.
        if (code.length != 8) {
            return false
        }
        val arr = code.toCharArray()
        for (c in arr) {
            // Any other character, such as '-' or a space, ends the check with false.
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9') {
                continue
            }
            return false
        }
        return true
    }

    @JvmStatic
    fun checkAliAccountValid(account: CharSequence): Boolean {
        // Accepts either shape: an email that matches checkEmailValid, or an 11-digit number.
        return checkEmailValid(account) || checkPhoneNumValid(account)
    }

    /**
     * Check if digitsOnly
     *
     * @param s
     * @return
     */
    fun isDigitsOnly(s: CharSequence?): Boolean {
        // Null is rejected, but an empty sequence returns true because the loop never runs. Both
        // callers in this object pass a 17-character slice.
        if (s == null) {
            return false
        }
        for (element in s) {
            if (element !in '0'..'9') {
                return false
            }
        }
        return true
    }

    /**
     * Is a leap year
     *
     * @param year
     * @return
     */
    private fun isLeapYear(year: Int): Boolean {
        // && binds tighter than ||, so this reads as "divisible by 400, or divisible by 4 and not
        // by 100". Example: 2000 and 1996 are leap years, 1900 is not.
        return year % 400 == 0 || year % 4 == 0 && year % 100 != 0
    }

    /**
     * Seventeen weights, one for each leading digit of an 18-character ID number.
     * checkIDNumberValid multiplies each digit by its weight and sums the products.
     */
    private val sIDCardCoefficientArr = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    /**
     * Eleven check characters, indexed by the weighted sum modulo 11. Index 2 maps to 'X', so the
     * last character of a valid number can be a letter.
     */
    private val sIDCardLastCharArr = charArrayOf('1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2')

    /**
     * Returns true only when the 18-character number has 17 leading digits, an in-range birth
     * date, and a birthday falling 18 years before today or earlier, by the device calendar.
     * Unlike checkIDNumberValid, it computes no checksum.
     */
    fun isOver18(idNumber: CharSequence): Boolean {
        if (TextUtils.isEmpty(idNumber)) {
            return false
        }
        if (idNumber.length != 18) {
            return false
        }
        if (!isDigitsOnly(idNumber.subSequence(0, 17))) {
            return false
        }

        // Age greater than 18, put the date of birth and check the date just before today
        val calendar = Calendar.getInstance()
        val nowYear = calendar[Calendar.YEAR]
        // Calendar.MONTH is zero-based, so adding 1 gives 1..12, matching the month digits in the
        // ID.
        val nowMonth = calendar[Calendar.MONTH] + 1

        val nowDate = calendar[Calendar.DAY_OF_MONTH]

        // Date of birth begins at the seventh digit of the ID number, eighth digits
        var dateBirthSubSequence = idNumber.subSequence(6, 14)

        // Year of birth
        val year: Int = try {
            // The slice was already checked to be digits, so a NumberFormatException cannot
            // normally occur here. The -1 fallback would be rejected by the range check below.
            dateBirthSubSequence.subSequence(0, 4).toString().toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            -1
        }
        // The year must fall between 1900 and the current year.
        if (year < 1900 || year > nowYear) {
            return false
        }

        //Month of birth
        dateBirthSubSequence = idNumber.subSequence(6, 14)
        val month: Int = try {
            dateBirthSubSequence.subSequence(4, 6).toString().toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            -1
        }
        if (month < 1 || month > 12) {
            return false
        }

        //Date of birth
        dateBirthSubSequence = idNumber.subSequence(6, 14)
        val date: Int = try {
            dateBirthSubSequence.subSequence(6, 8).toString().toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            -1
        }
        // The day is only held to 1..31, whatever the month.
        if (date < 1 || date > 31) {
            return false
        }

        // Judge whether age of birth is greater than 18
        val age = nowYear - year
        // Age from the year alone: a difference of 19 or more is adult, 17 or less is not. Exactly
        // 18 falls through to the month and then the day.
        if (age > 18) {
            return true
        } else if (age < 18) {
            return false
        }

        // At the age of 18, compare the month of birth with the current month
        if (nowMonth > month) {
            return true
        } else if (nowMonth < month) {
            return false
        }

        // At the age of 18, in the month of birth, compare the day of birth with the current day
        return nowDate >= date
    }

    /**
     * Judging date of birth, year of birth must be 1900-maxYear, month must be 1-12, date in 1-31
     *
     * @param dateOfBirth
     * @param maxYear
     * @return
     */
    fun isDateOfBirthValid(dateOfBirth: CharSequence, maxYear: Int): Boolean {

        // Birth Year
        val year: Int = try {
            // dateOfBirth needs at least 8 characters. Shorter input makes subSequence throw, and
            // that exception is not caught here, because only NumberFormatException is.
            dateOfBirth.subSequence(0, 4).toString().toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            -1
        }
        if (year < 1900 || year > maxYear) {
            return false
        }

        //Birth month
        val month: Int = try {
            dateOfBirth.subSequence(4, 6).toString().toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            -1
        }
        if (month < 1 || month > 12) {
            return false
        }
        val date: Int = try {
            dateOfBirth.subSequence(6, 8).toString().toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            -1
        }
        // Any day up to 31 passes this bound for every month.
        if (date < 1 || date > 31) {
            return false
        }

        // For February, the month of leap years determines one day
        if (month == 2) {
            if (isLeapYear(year)) {
                if (date > 29) return false
            } else {
                if (date > 28) return false
            }
        }
        return true
    }

    @JvmStatic
    fun checkIDNumberValid(idNum: CharSequence?): Boolean {
        if (idNum.isNullOrBlank()) {
            return false
        }
        if (idNum!!.length != 18) {
            return false
        }
        // Only the first 17 characters must be digits. The 18th is the check character and may be
        // 'X' or 'x'.
        if (!isDigitsOnly(idNum.subSequence(0, 17))) {
            return false
        }

        // Gets the year of the current system
        val nowYear = Calendar.getInstance()[Calendar.YEAR]
        val dateOfBirth = idNum.subSequence(6, 14)
        if (!isDateOfBirthValid(dateOfBirth, nowYear)) {
            return false
        }

        // Calculate effective number
        var sum = 0
        val length = sIDCardCoefficientArr.size
        for (i in 0 until length) {
            sum += Character.digit(idNum[i], 10) * sIDCardCoefficientArr[i]
        }
        // The remainder 0..10 indexes sIDCardLastCharArr. Example: a sum of 189 gives 189 % 11 =
        // 2, so the last character must be 'X'. toUpperCase lets 'x' match too.
        val idx = sum % 11
        return Character.toUpperCase(idNum[17]) == sIDCardLastCharArr[idx]
    }

    /**
     * Chinese names of at least 2 characters
     *
     * @param name
     * @return
     */
    @JvmStatic
    fun checkNameValid(name: CharSequence?): Boolean {
        if (name.isNullOrBlank()) {
            return false
        }
        if (name!!.length < 2) {
            return false
        }
        // Allows only ideographs in U+4E00..U+9FA5, plus '.', '·' and '、' as separators, so Latin
        // letters and spaces fail. The length check above already rejects a single character.
        val pattern = Pattern.compile("^[\\u4e00-\\u9fa5\\.·、]+\$")
        val matcher = pattern.matcher(name)
        return matcher.matches()
    }

    @JvmStatic
    fun setDrawableRight(view: TextView?, resID: Int) {
        // Resolves the resource through the view's context, then delegates to the Drawable
        // overload.
        if (view == null || view.context == null) {
            return
        }
        setDrawableRight(view, view.context.resources.getDrawable(resID))
    }

    @JvmStatic
    fun setDrawableRight(view: TextView?, drawable: Drawable?) {
        if (view == null) {
            return
        }
        // The existing left, top and bottom drawables are passed back, so only the right slot
        // changes. A null drawable clears that slot.
        val drawables = view.compoundDrawables // left, top, right, bottom
        if (drawables.size < 4) {
            return
        }
        view.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3])
    }

    @JvmStatic
    fun setDrawableLeft(view: TextView?, resID: Int) {
        if (view == null || view.context == null) {
            return
        }
        setDrawableLeft(view, view.context.resources.getDrawable(resID))
    }

    @JvmStatic
    fun setDrawableLeft(view: TextView?, drawable: Drawable?) {
        if (view == null) {
            return
        }
        // Keeps top, right and bottom and replaces only the left slot; null clears it.
        val drawables = view.compoundDrawables // left, top, right, bottom
        if (drawables.size < 4) {
            return
        }
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3])
    }

    @JvmStatic
    fun getDeviceAlertBuilder(context: Context?): AlertDialog.Builder {
        // On API 21 and above, a second builder with the Material light alert theme is returned.
        // Below that, the plain builder is used.
        val builder = AlertDialog.Builder(context)
        return if (Build.VERSION.SDK_INT >= 21) {
            AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert)
        } else {
            builder
        }
    }

    @JvmStatic
    fun showDialog(context: Activity?, msg: String?, dialogCallback: CommonDialogCallback?) {
        if (context == null) {
            return
        }
        try {
            val dialog: AlertDialog
            // The layout must contain TextViews with ids content and confirm. Otherwise the !!
            // throws, the catch below prints the error, and no dialog appears.
            val view = context.layoutInflater.inflate(R.layout.lilith_sdk_common_dialog_layout, null)
            val contentTV: TextView = view.findViewById<TextView>(R.id.content)!!
            val confirmBtn: TextView = view.findViewById<TextView>(R.id.confirm)!!
            contentTV.text = msg
            // The dialog is not cancelable and ignores outside taps, so it closes only when code
            // dismisses it.
            dialog = getDeviceAlertBuilder(context).setView(view).setCancelable(false).create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            // The button does not dismiss the dialog itself. It hands the dialog to
            // dialogCallback.onResult, and with a null callback the button does nothing.
            confirmBtn.setOnClickListener { if (dialogCallback != null) dialogCallback.onResult(dialog) }
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    /**
     * Must be called before show(); a dialog that is already showing is left untouched. The window
     * is made not focusable before showing. In the show listener, the dialog's decor copies the
     * host Activity's systemUiVisibility, focus is restored and dialogFlag is added if non-zero.
     * Those window changes happen only when the dialog's context is an Activity. setOnShowListener
     * replaces any earlier listener, so the caller's own listener is passed as extraOnShowListener
     * and runs last.
     */
    @JvmStatic
    @JvmOverloads
    fun fitImmerseToDialog(dialog: Dialog?, extraOnShowListener: DialogInterface.OnShowListener?, dialogFlag: Int = 0) {
        if (dialog == null) {
            return
        }
        if (dialog.isShowing) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = dialog.window
            if (null != window) {
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            }
            dialog.setOnShowListener { dialogInterface ->
                if (dialogInterface is Dialog) {
                    val window1 = dialogInterface.window
                    window1?.let {
                        val context = dialogInterface.context
                        if (context is Activity) {
                            if (!context.isFinishing) {
                                try {
                                    // Skipped for a finishing Activity. A NullPointerException is
                                    // printed, and the flags are still cleared below.
                                    it.decorView.systemUiVisibility = context.window.decorView.systemUiVisibility
                                } catch (exp: NullPointerException) {
                                    exp.printStackTrace()
                                }
                            }
                            // Cleared after the visibility copy, so the window only takes focus
                            // once its UI flags match the Activity's.
                            it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                            if (dialogFlag != 0) {
                                it.addFlags(dialogFlag)
                            }
                        }
                    }
                    if (extraOnShowListener != null) {
                        extraOnShowListener.onShow(dialogInterface)
                    }
                }
            }
        }
    }

    @JvmOverloads
    fun fitImmerseToDialogForce(dialog: Dialog?, extraOnShowListener: DialogInterface.OnShowListener?, dialogFlag: Int = 0) {
        if (dialog == null) return
        if (dialog.isShowing) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = dialog.window
            if (null != window) {
                window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            }
            dialog.setOnShowListener { dialogInterface ->
                if (dialogInterface is Dialog) {
                    val window1 = dialog.window
                    window1?.let {
                        val context = dialogInterface.context
                        if (context is Activity) {
                            if (!context.isFinishing) {
                                try {
                                    it.decorView.systemUiVisibility = context.window.decorView.systemUiVisibility
                                } catch (exp: NullPointerException) {
                                    exp.printStackTrace()
                                }
                            }
                            it.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                            if (dialogFlag != 0) {
                                it.addFlags(dialogFlag)
                            }
                        }
                    }
                    if (extraOnShowListener != null) {
                        extraOnShowListener.onShow(dialogInterface)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun handleCommonError(context: Context?, errCode: Int) {
        // Delegates with an empty message rather than null.
        handleCommonError(context, errCode, "")
    }

    /**
     * code -> msg
     *
     * @param context 为空时不处理
     */
    @JvmStatic
    fun handleCommonError(context: Context?, errCode: Int, errMsg: String?) {
        // Looks up a static handleCommonError(Context, int, String, boolean) on the class chosen
        // by SDKRuntime.isForeign. The call is posted to the main looper, so it runs on the UI
        // thread whatever thread calls this, always with TRUE as the last argument. The catch
        // covers only the class and method lookup; invoke runs later on the main thread, outside
        // it.
        if (context == null) {
            return
        }
        try {
            val clz = if (SDKRuntime.getInstance().isForeign) {
                Class.forName("com.galnotra.sdk.abroad.utils.WidgetUtils")
            } else {
                Class.forName("com.galnotra.sdk.domestic.utils.WidgetUtils")
            }
            // javaPrimitiveType selects the primitive int and boolean parameters, so a target
            // declared with Integer or Boolean would not be found.
            val method = clz.getMethod("handleCommonError", Context::class.java, Int::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType)
            val handler = Handler(Looper.getMainLooper())
            handler.post { method.invoke(null, context, errCode, errMsg, java.lang.Boolean.TRUE) }
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    @JvmStatic
    fun handleCommonError(context: Context?, errCode: Int, errMsg: String?, complexError: IComplexError?) {
        if (context == null) {
            return
        }
        try {
            val clz = if (SDKRuntime.getInstance().isForeign) {
                Class.forName("com.galnotra.sdk.abroad.utils.WidgetUtils")
            } else {
                Class.forName("com.galnotra.sdk.domestic.utils.WidgetUtils")
            }
            // Targets the five-parameter overload that ends in IComplexError; complexError is
            // passed through as is, null included.
            val method = clz.getMethod("handleCommonError", Context::class.java, Int::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType, IComplexError::class.java)
            val handler = Handler(Looper.getMainLooper())
            handler.post { method.invoke(null, context, errCode, errMsg, java.lang.Boolean.TRUE, complexError) }
        } catch (exp: Exception) {
            exp.printStackTrace()
        }
    }

    @JvmStatic
    fun handleCommonError(context: Context?, errCode: Int, complexError: IComplexError?) {
        // Passes a null message, whereas the two-argument overload passes an empty string.
        handleCommonError(context, errCode, null, complexError)
    }

    /**
     * 根据当前处于国内还是海外，得到不同的本地化文本资源
     *
     * @param context
     * @param abroadName
     * @param domesticName
     * @param isForeign
     * @return fallback null
     */
    @JvmStatic
    fun getLocalStringResource(context: Context?, isForeign: Boolean, abroadName: String?, domesticName: String?): String? {
        if (context == null) {
            return null
        }
        // getIdentifier returns 0 when no string of that name exists in the app's package, and 0
        // ends in null. There is no cross-fallback: a foreign caller with an empty abroadName gets
        // null even if domesticName is set.
        var resID = 0
        if (isForeign) {
            if (!TextUtils.isEmpty(abroadName)) {
                resID = context.resources.getIdentifier(
                    abroadName, "string",
                    context.packageName
                )
            }
        } else if (!TextUtils.isEmpty(domesticName)) {
            resID = context.resources.getIdentifier(
                domesticName, "string",
                context.packageName
            )
        }
        if (resID > 0) {
            return context.resources.getString(resID)
        }
        return null
    }

    /**
     * 根据当前处于国内还是海外，得到不同的本地化文本资源 （带备用选项）
     *
     * @param context
     * @param abroadName
     * @param domesticName
     * @param isForeign
     * @param normalName
     * @return fallback null
     */
    fun getLocalStringResourceHasNormal(
        context: Context?,
        isForeign: Boolean,
        abroadName: String?,
        domesticName: String?,
        normalName: String?
    ): String? {
        if (context == null) {
            return null
        }
        var resID = 0
        if (isForeign) {
            if (!TextUtils.isEmpty(abroadName)) {
                resID = context.resources.getIdentifier(
                    abroadName,
                    "string",
                    context.packageName
                )
            }
        } else if (!TextUtils.isEmpty(domesticName)) {
            resID = context.resources.getIdentifier(
                domesticName,
                "string",
                context.packageName
            )
        }
        // normalName is tried whenever the region lookup left 0, whether its name was empty or
        // just not found.
        if (resID == 0 && !TextUtils.isEmpty(normalName)) {
            resID = context.resources.getIdentifier(
                normalName,
                "string",
                context.packageName
            )
        }
        if (resID > 0) {
            return context.resources.getString(resID)
        }
        return null
    }

    @JvmStatic
    fun jointMsgAndCode(msg: String?, errCode: Int): String? {
        // Concatenation turns a null msg into the text "null", so the result is never null.
        // Example: "Timeout" and 1001 give "Timeout(1001)".
        return msg + "(" + errCode + ")"
    }

    @JvmStatic
    fun jointSessionId(msg: String?): String? {
        // Produces the message, a newline, then the SDK singleton's logSessionId; MessageFormat
        // renders a null argument as "null".
        return MessageFormat.format("{0}\n{1}", msg, LilithSDK.getInstance().logSessionId)
    }

    @JvmStatic
    fun dp2px(dp: Float): Float {
        // Reads the display metrics of SDKRuntime's application context, so SDKRuntime must be
        // initialised first. Example: at density 2.0, 16dp gives 32.0px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp,
            SDKRuntime.getInstance().applicationContext.resources.displayMetrics
        )
    }

    @JvmStatic
    fun sp2px(sp: Float): Float {
        // Uses COMPLEX_UNIT_SP, which also scales by the user's font size setting, so the result
        // can differ from dp2px for the same value.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, sp,
            SDKRuntime.getInstance().applicationContext.resources.displayMetrics
        )
    }
}
