// Stand-in for TedPermission 2.x (com.gun0912.tedpermission): TedPermission.with(context) and the builder calls the
// app makes. check() reports the permissions already granted; for missing ones it shows the denied message, if
// any, and reports them denied. Written from the app's callers.
package com.gun0912.tedpermission

import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.content.ContextCompat

class TedPermission private constructor(private val context: Context) {
    private var listener: PermissionListener? = null
    private var permissions: Array<out String> = emptyArray()
    private var deniedMessage: CharSequence? = null

    fun setPermissionListener(listener: PermissionListener): TedPermission {
        this.listener = listener
        return this
    }

    fun setPermissions(vararg permissions: String): TedPermission {
        this.permissions = permissions
        return this
    }

    fun setDeniedMessage(deniedMessage: CharSequence): TedPermission {
        this.deniedMessage = deniedMessage
        return this
    }

    /**
     * Never asks the user: every permission not yet granted is reported denied, and the denied
     * message shows as a toast, whereas the library requests them and shows that message in a
     * dialog.
     */
    fun check() {
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }.toMutableList()
        if (denied.isEmpty()) {
            listener?.onPermissionGranted()
        } else {
            deniedMessage?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
            listener?.onPermissionDenied(denied)
        }
    }

    companion object {
        @JvmStatic
        fun with(context: Context): TedPermission = TedPermission(context)
    }
}
