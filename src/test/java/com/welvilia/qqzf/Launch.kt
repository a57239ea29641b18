package com.welvilia.qqzf

import android.widget.Button
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Not a test: the README's start command. It starts the launcher Activity under Robolectric, which
 * stands in for Android here, and prints what the dialog it shows holds.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun start() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val dialog = ShadowDialog.getLatestDialog()
        println(dialog.findViewById<TextView>(R.id.wbPolicy).text)
        println("[" + dialog.findViewById<Button>(R.id.cancelButton).text + "]  [" +
            dialog.findViewById<Button>(R.id.confirmButton).text + "]  showing: " + dialog.isShowing)
    }
}
