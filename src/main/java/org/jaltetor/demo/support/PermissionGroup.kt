/*
 * Named sets of runtime permissions that are asked for together in one system request.
 */
package org.jaltetor.demo.support

import android.Manifest

enum class PermissionGroup(val permissions: Array<String>) {
  CAMERA(arrayOf(Manifest.permission.CAMERA)),
  STORAGE(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
}
