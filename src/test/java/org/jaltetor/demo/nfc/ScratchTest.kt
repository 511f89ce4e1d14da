package org.jaltetor.demo.nfc

import android.nfc.tech.NfcV
import org.junit.Test
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScratchTest {
    @After fun t() { stopKoin() }
    @Test fun probe() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        println("adapter0=" + android.nfc.NfcAdapter.getDefaultAdapter(app))
        org.robolectric.Shadows.shadowOf(app.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true)
        println("adapter1=" + android.nfc.NfcAdapter.getDefaultAdapter(app))
        val t = SmartTags.tag(2).tag()
        println("techs=" + t.techList.toList())
        val v = NfcV.get(t)
        println("before=" + t.connectedTechnology)
        val t2 = SmartTags.tag(2).tag(); println("set=" + t2.setConnectedTechnology(5) + " now=" + t2.connectedTechnology)
        val f = android.nfc.Tag::class.java.getDeclaredField("mConnectedTechnology"); f.isAccessible = true; println("field=" + f.get(t2))
        v.connect()
        println("after=" + t.connectedTechnology + " svc=" + t.tagService + " conn=" + v.isConnected)
        val btt = Class.forName("android.nfc.tech.BasicTagTechnology"); val mt = btt.getDeclaredField("mTag").apply{isAccessible=true}; val ms = btt.getDeclaredField("mSelectedTechnology").apply{isAccessible=true}
        println("same=" + (mt.get(v) === t) + " sel=" + ms.get(v) + " src=" + btt.protectionDomain.codeSource?.location)
        println("resp=" + v.transceive(byteArrayOf(2, 0x20, 0)).toList())
        println("connected=" + v.isConnected)
        v.close()
    }
}
