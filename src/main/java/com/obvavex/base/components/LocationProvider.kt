/*
 * Gets a device location from the platform LocationManager and can turn it into place names with
 * Geocoder. getBestLocation first checks permission through the activity. It then tries the last
 * known fix from the best enabled provider, then the network and passive providers. Only if all of
 * these are empty does it register this object for live updates, stopping after the first one.
 * mListener is shared by getBestLocation and onLocationChanged, so a new call replaces a pending
 * listener. The geocoding methods run on a worker thread and report on the UI callback.
 */
package com.obvavex.base.components

import android.content.Context
import android.location.Criteria
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import com.obvavex.base.app.BaseActivity
import com.obvavex.base.library.BackgroundWork
import com.obvavex.base.library.Callback
import com.obvavex.base.library.VarargCallback
import com.obvavex.base.util.CommUtil

import java.util.Locale

class LocationProvider(val activity: BaseActivity) : LocationListener {
    private var mListener : Callback<Location>? = null

    private val tag = "LocationProvider"

    /**
     * Lazy, so the system service is fetched from the application context only on first use.
     */
    private val mLocationManager by lazy {
        activity.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    fun getBestLocation(listener: Callback<Location>?) {
        mListener = listener

        // An empty Criteria sets no requirements, so getBestProvider picks among the enabled
        // providers only.
        val criteria = Criteria()

        activity.checkLocationPermissions { has ->
            if (has) {
                val bestProvider = mLocationManager.getBestProvider(criteria, true)
                if (!bestProvider.isNullOrBlank()) {
                    val location = mLocationManager.getLastKnownLocation(bestProvider)
                    if (location != null) {
                        mListener?.onResult(location)
                        // Stops here so a cached fix from the best provider is delivered once,
                        // without running the fallbacks below.
                        return@checkLocationPermissions
                    }
                }

                // Fallback order is network (only if enabled), then passive.
                val location = getNetWorkLocation() ?: mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                // With nothing cached, updates are requested from the best provider, or the
                // passive one if none was found, every 500 ms or 1 m.
                if (location != null)
                    mListener?.onResult(location)
                else
                    mLocationManager.requestLocationUpdates(if (bestProvider.isNullOrBlank()) LocationManager.PASSIVE_PROVIDER else bestProvider, 500, 1f, this)
            } else listener?.onResult(null)
        }
    }

    fun getNetWorkLocation() :Location? {
        return if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } else null
    }

    /**
     * One-shot: the first live fix is delivered, then updates are removed.
     */
    override fun onLocationChanged(location: Location) {
        CommUtil.log(tag, "location : onLocationChanged")
        mListener?.onResult(location)
        destroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        CommUtil.log(tag, "location : $provider onStatusChanged. status = $status")
    }

    override fun onProviderEnabled(provider: String) {
        CommUtil.log(tag, "location : $provider onProviderEnabled")
    }

    override fun onProviderDisabled(provider: String) {
        CommUtil.log(tag, "location : $provider onProviderDisabled")
    }

    /**
     * Passes null when the geocoder finds no address or no locality, or throws anything.
     */
    fun getCity(location: Location, callback :Callback<String>) {
        CommUtil.runOnWorkThread(object :BackgroundWork<String?> {
            override fun onBackground(): String? {
                val geoCoder = Geocoder(activity, Locale.getDefault())
                val cityName: String? = try {
                    val results = geoCoder.getFromLocation(location.latitude, location.longitude, 1)
                    val first = results?.firstOrNull()
                    first?.locality
                } catch (t: Throwable) {
                    return null
                }
                return cityName
            }

            override fun onUiCallback(data: String?) {
                callback.onResult(data)
            }
        }, activity)
    }

    /**
     * Goes through getBestLocation, so it replaces any listener an earlier call left pending.
     */
    fun getProvinceAndCity(callback :VarargCallback) {
        getBestLocation(Callback {  location ->
            if (location != null) {
                CommUtil.runOnWorkThread(object :BackgroundWork<Array<String?>?> {
                    override fun onBackground(): Array<String?>? {
                        val geoCoder = Geocoder(activity, Locale.getDefault())
                        return try {
                            val results = geoCoder.getFromLocation(location.latitude, location.longitude, 1)
                            val address = results?.firstOrNull()
                            val provinceName = address?.adminArea
                            val cityName = address?.locality
                            // Both names are required: an address with an admin area but no
                            // locality gives null.
                            if (provinceName != null && cityName != null) {
                                arrayOf(provinceName, cityName)
                            } else {
                                null
                            }
                        } catch (t: Throwable) {
                            null
                        }
                    }

                    override fun onUiCallback(data: Array<String?>?) {
                        // Reports location, province and city when found, otherwise location and a
                        // null array.
                        if (data != null) {
                            callback.onResult(location, data[0], data[1])
                        } else {
                            callback.onResult(location, data)
                        }
                    }
                }, activity)
            } else callback.onResult(null)
        })
    }

    /**
     * Needed to stop updates if no fix ever arrives, since only onLocationChanged removes them
     * otherwise.
     */
    fun destroy() {
        mLocationManager.removeUpdates(this)
    }

}
