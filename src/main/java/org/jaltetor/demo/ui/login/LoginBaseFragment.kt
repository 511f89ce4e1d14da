package org.jaltetor.demo.ui.login

import android.app.Application
import android.content.res.ColorStateList
import android.graphics.Color

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import kotlinx.coroutines.CoroutineScope

import org.jaltetor.demo.R
import org.jaltetor.demo.base.BaseFragment

import org.koin.core.KoinComponent
import org.koin.core.inject

abstract class LoginBaseFragment(layout: Int) : BaseFragment(layout), CoroutineScope {

    protected companion object : KoinComponent {
        private val application: Application by inject()

        /**
         * Built once and shared by every subclass; grayColors reads its color through the injected
         * Application, so Koin must be started before first access.
         */
        private val enabledStates = arrayOf(intArrayOf(android.R.attr.state_enabled))

        val enabledColors = ColorStateList(enabledStates, intArrayOf(Color.WHITE))

        val grayColors = ColorStateList(
            enabledStates, intArrayOf(ContextCompat.getColor(application, R.color.gray_light))
        )
    }

    override fun onStart() {
        super.onStart()
        initViews()
    }

    /**
     * The login screens set up their views in onViewCreated, so nothing is left to do here.
     */
    override fun initViews() = Unit

    /**
     * Adds to the back stack by default; with any host but a LoginActivity the call does nothing.
     */
    protected fun showFragment(fragment: LoginBaseFragment) {
        (activity as? LoginActivity)?.replaceFragment(fragment)
    }

    protected fun setupToolbar(visible: Boolean, @StringRes title: Int? = null) {
        (activity as? LoginActivity)?.updateToolbar(visible, title)
    }
}
