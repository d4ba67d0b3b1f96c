package com.galnotra.sdk.common.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Reads the advertising id from Google Play services by binding its advertising-id service
 * directly, without the Play services library. Blocks, so it must not run on the main thread.
 */
object GooglePlayServicesClient {

    private const val GMS_PACKAGE = "com.google.android.gms"
    private const val ACTION_ADS_ID = "com.google.android.gms.ads.identifier.service.START"
    private const val DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
    private const val TIMEOUT_SECONDS = 10L

    /**
     * @property gpsAdid the advertising id
     * @property isTrackingEnabled the service's "limit ad tracking" flag
     */
    class GooglePlayServicesInfo(val gpsAdid: String?, val isTrackingEnabled: Boolean?)

    /**
     * Null when Play services is absent or does not answer in time.
     */
    @JvmStatic
    fun getGooglePlayServicesInfo(context: Context): GooglePlayServicesInfo? {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalStateException("getGooglePlayServicesInfo called on the main thread")
        }
        try {
            context.packageManager.getPackageInfo(GMS_PACKAGE, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }
        // A connection without a binder counts as no service.
        val binders = LinkedBlockingQueue<Any>(1)
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                binders.offer(service ?: Unit)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
            }
        }
        val intent = Intent(ACTION_ADS_ID).setPackage(GMS_PACKAGE)
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null
        }
        try {
            val binder = binders.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS) as? IBinder ?: return null
            val adId = transact(binder, 1) { it.readString() }
            val limitAdTracking = transact(binder, 2) { it.readInt() != 0 }
            return GooglePlayServicesInfo(adId, limitAdTracking)
        } finally {
            try {
                context.unbindService(connection)
            } catch (e: Exception) {
                LLog.w("GooglePlayServicesClient", "unbindService: ${e.message}")
            }
        }
    }

    private fun <T> transact(binder: IBinder, code: Int, read: (Parcel) -> T): T {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(DESCRIPTOR)
            if (code == 2) {
                data.writeInt(1)
            }
            binder.transact(code, data, reply, 0)
            reply.readException()
            return read(reply)
        } finally {
            reply.recycle()
            data.recycle()
        }
    }
}
