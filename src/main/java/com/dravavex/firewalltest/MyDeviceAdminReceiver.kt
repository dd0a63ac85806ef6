package com.dravavex.firewalltest

import android.app.admin.DeviceAdminReceiver

/** The device admin that the Knox policies need. */
class MyDeviceAdminReceiver : DeviceAdminReceiver()
