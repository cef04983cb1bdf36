// Stand-in for TedPermission 2.x (com.gun0912.tedpermission): the result callback, written from the app's callers.
package com.gun0912.tedpermission

interface PermissionListener {
    fun onPermissionGranted()

    fun onPermissionDenied(deniedPermissions: MutableList<String>?)
}
