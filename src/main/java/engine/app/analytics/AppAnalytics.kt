/*
 * Extension functions that log Firebase Analytics events under a name built from
 * EngineAnalyticsConstant.fireBasePrefix, an underscore and the given name. The shorter overloads
 * pass null for the omitted arguments to the three-argument Context version.
 */
package engine.app.analytics

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics

fun Fragment.logGAEvents(name: String?) {
    // Nothing is logged when the fragment has no context.
    this.context?.logGAEvents(name)
}

/**
 * With name "open" and both other arguments null, the event is "<prefix>_open" with a single
 * parameter "open" set to "open". A null name logs nothing.
 */
fun Context.logGAEvents(name: String?, data: String?, eventDetailsName: String?) {
    name?.let {
        val fireBasePrefix =
            "${EngineAnalyticsConstant.fireBasePrefix}" + "_" + it
        val eventName = data ?: it
        val eventDetails = eventDetailsName ?: eventName
        val bundle = Bundle().apply {
            putString(eventName, eventDetails)
        }
        FirebaseAnalytics.getInstance(this)
            .logEvent(fireBasePrefix, bundle)
    }
}

fun Context.logGAEvents(name: String?) {
    logGAEvents(name, null, null)
}

fun Context.logGAEvents(name: String?, data: String?) {
    logGAEvents(name, data, null)
}
