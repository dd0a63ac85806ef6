package com.dravavex.firewalltest

import android.app.Application
import androidx.work.Configuration

/** Initialises WorkManager on demand, which the uninstall needs to cancel the app's works. */
class App : Application(), Configuration.Provider {
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
