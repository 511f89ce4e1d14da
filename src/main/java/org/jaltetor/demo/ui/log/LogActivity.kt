/*
 * Shows the app's log in a swipe-to-refresh list and lets the user export it, clear it or toggle
 * verbose mode from the options menu. onCreate sets the adapter, subscribes to the view model's
 * entries and export result, then asks for the first load, so results arrive through showEntries
 * and showExportResult. Export and clear both check for an empty log and ask for confirmation
 * first, and export also runs through the storage permission group. The verbose flag is kept in
 * the view model, and the menu checkbox is read back from it.
 */
package org.jaltetor.demo.ui.log

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import java.util.Locale
import kotlinx.android.synthetic.main.activity_log.*
import kotlinx.coroutines.launch
import org.jaltetor.demo.R
import org.jaltetor.demo.base.BaseActivity
import org.jaltetor.demo.data.models.LogEntry
import org.jaltetor.demo.ext.classTag
import org.jaltetor.demo.ext.observe
import org.jaltetor.demo.ext.showToast
import org.jaltetor.demo.support.DialogHelper
import org.jaltetor.demo.support.PermissionGroup
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class LogActivity : BaseActivity(R.layout.activity_log) {
  private companion object {
    /**
     * All three formats go to exportLog; DATE_FORMAT also goes to the adapter, so list rows show
     * milliseconds.
     */
    const val EXPORT_DATE_FORMAT = "yyMMdd_HHmmss"
    const val USER_DATE_FORMAT = "MMM dd, yyyy HH:mm:ss"
    const val DATE_FORMAT = "MMM dd, yyyy HH:mm:ss.SSS"

    /**
     * A fixed locale keeps the month names in these formats the same on every device.
     */
    private val locale : Locale = Locale.US
  }

  private val viewModel: LogActivityVM by viewModel()

  private fun setupRefresh() {
    swipe_to_refresh.setOnRefreshListener {
      viewModel.loadLog()
    }
  }

  /**
   * A null path means the export failed. Otherwise the dialog's action opens the Downloads view,
   * or shows a toast when no app can handle that intent.
   */
  private fun showExportResult(path: String?) {
    if (path != null) {
      DialogHelper.showDialog(this, R.string.export_log, getString(R.string.export_log_success, path))
      {
        val intent = Intent(DownloadManager.ACTION_VIEW_DOWNLOADS)
        if (intent.resolveActivity(packageManager) != null) {
          startActivity(intent)
        } else {
          showToast(R.string.export_log_downloads_failed)
        }
      }
    } else {
      showToast(R.string.export_log_failed)
    }
  }

  /**
   * The spinner is stopped first, so it also ends when the result is null. Null and empty lists
   * both show the empty view and clear the adapter, but only a non-null list is recorded as a
   * refresh.
   */
  private fun showEntries(entries: List<LogEntry>?) {
    swipe_to_refresh.isRefreshing = false
    if (entries != null) {
      settings.logLogRefresh(viewModel.verbose)
    }
    if (entries == null || entries.isEmpty()) {
      v_empty_list.visibility = View.VISIBLE
      (rv_log.adapter as LogAdapter).clear()
    } else {
      v_empty_list.visibility = View.GONE
      (rv_log.adapter as LogAdapter).setEntries(entries)
    }
  }

  /**
   * Back always ends the screen with RESULT_CANCELED.
   */
  override fun onBackPressed() {
    Timber.tag(classTag).d("onBackPressed()")
    setResult(Activity.RESULT_CANCELED)
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setupToolbar(getString(R.string.log))
    setupRefresh()

    rv_log.adapter = LogAdapter(this, DATE_FORMAT, locale)

    observe(viewModel.entries) { showEntries(it) }
    observe(viewModel.exportResultData) { showExportResult(it) }

    viewModel.loadLog()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    Timber.tag(classTag).d("onCreateOptionsMenu()")
    menuInflater.inflate(R.menu.menu_activity_log, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    Timber.tag(classTag).d("onOptionsItemSelected()")
    return when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
        true
      }
      R.id.action_export -> {
        launch {
          if (viewModel.isEntriesEmpty()) {
            showToast(R.string.empty_log)
          } else {
            DialogHelper.showDialogRes(this@LogActivity, R.string.export_log, R.string.export_log_confirmation) {
              // Logging and the export itself run only through runAction with the storage group.
              runAction(PermissionGroup.STORAGE) {
                settings.logLogExport(viewModel.verbose)
                viewModel.exportLog(EXPORT_DATE_FORMAT, USER_DATE_FORMAT, DATE_FORMAT, locale)
              }
            }
          }
        }
        true
      }
      R.id.action_verbose -> {
        // The item's checked state is flipped here, then the new value is passed to the view
        // model.
        item.isChecked = !item.isChecked
        viewModel.updateVerbose(item.isChecked)
        true
      }
      R.id.action_clear -> {
        if (viewModel.isEntriesEmpty()) {
          showToast(R.string.empty_log)
        } else {
          launch {
            DialogHelper.showDialogRes(this@LogActivity, R.string.clear_log, R.string.clear_log_confirmation) {
              settings.logLogClear()
              viewModel.clearLog()
            }
          }
        }
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun onPrepareOptionsMenu(menu: Menu): Boolean {
    Timber.tag(classTag).d("onPrepareOptionsMenu()")
    val itemVerbose = menu.findItem(R.id.action_verbose)
    // The checkbox is set from the view model each time the menu is prepared, so it always matches
    // the stored flag.
    itemVerbose.isChecked = viewModel.verbose
    return true
  }
}
