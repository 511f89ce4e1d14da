/*
 * Turns scanned text into a pair of the raw text and its decoded SmartCode, and exposes that pair
 * read-only as result.
 */
package org.jaltetor.demo.ui.scanner

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.launch
import org.jaltetor.demo.base.BaseViewModel
import org.jaltetor.demo.data.models.SmartCode
import org.koin.core.KoinComponent

class ScanActivityVM : BaseViewModel(), KoinComponent {

    private val resultLiveData = MutableLiveData<Pair<String, SmartCode?>>()
    val result: LiveData<Pair<String, SmartCode?>>
        get() = resultLiveData

    fun hashToHwpid(raw: String) {
        launch {
            // postValue lets the coroutine publish from any thread.
            resultLiveData.postValue(raw to smartCodeDecoder.decodeHash(raw))
        }
    }
}
