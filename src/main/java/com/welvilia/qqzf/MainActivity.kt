package com.welvilia.qqzf

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle

import com.welvilia.qqzf.privacy.UserPrivacyDialog

/**
 * Launcher: shows the consent dialog. Agreeing closes it and the app goes on; declining finishes
 * the Activity.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dialog = UserPrivacyDialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
        dialog.positiveClickListener = DialogInterface.OnClickListener { shown, _ -> shown.dismiss() }
        dialog.negativeClickListener = DialogInterface.OnClickListener { _, _ -> finish() }
        dialog.show()
    }
}
