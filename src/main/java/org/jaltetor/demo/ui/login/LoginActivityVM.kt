/*
 * Decodes an NFC tag into a SmartCode inside a coroutine and publishes it with postValue, which
 * works from any thread; a null result is also posted, so the observer can report failure.
 */
package org.jaltetor.demo.ui.login

import android.nfc.Tag
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.launch

import org.jaltetor.demo.base.BaseViewModel
import org.jaltetor.demo.data.models.SmartCode

import org.koin.core.KoinComponent

class LoginActivityVM : BaseViewModel(), KoinComponent {

    private val scanResult = MutableLiveData<SmartCode?>()
    val smartCodeLiveData: LiveData<SmartCode?> = scanResult

    fun tagToHwpid(tag: Tag) {
        launch {
            scanResult.postValue(smartCodeDecoder.readSmartCode(tag))
        }
    }

}
