/*
 * Startup hook that initializes the Session, Cart and AdRef singletons once with the application
 * context.
 */
package com.zalveren.app

import android.app.Application
import com.zalveren.app.data.AdRef
import com.zalveren.app.data.Cart
import com.zalveren.app.data.Session

class ZalverenApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Session.init(this)
        Cart.init(this)
        // Returns at once; the referrer lookups run on a background thread.
        AdRef.init(this)
    }
}
