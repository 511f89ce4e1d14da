package org.jaltetor.demo.support.dialog

import android.content.Context
import androidx.annotation.StringRes
import org.jaltetor.demo.support.DialogHelper

/**
 * The same confirmation dialog as DialogHelper.showDialogRes, for callers that import it as a
 * plain function.
 */
fun showDialogRes(context: Context, @StringRes title: Int, @StringRes messageRes: Int, action: () -> Unit) =
  DialogHelper.showDialogRes(context, title, messageRes, action)
