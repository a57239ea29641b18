/*
 * Robolectric tests drive the launcher Activity and the consent dialog it shows. They check that
 * the dialog survives back and outside taps, which spans the policy text carries, which intents
 * its links start, and what each button does to stored consent and to the Activity. Before each
 * test, stored preferences are cleared, the Activity is built through setup, and the latest dialog
 * is taken from the shadow. Every test therefore starts with a fresh dialog and no earlier
 * consent.
 */
package com.welvilia.qqzf

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView

import com.blankj.utilcode.util.SPUtils
import com.welvilia.qqzf.privacy.UserPrivacy
import com.welvilia.qqzf.privacy.UserPrivacyDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var activity: Activity
    private lateinit var dialog: UserPrivacyDialog

    @Before
    fun start() {
        // Clearing comes first so a time stored by the agree test cannot make the decline test's
        // contains check fail.
        SPUtils.getInstance().clear()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The cast fails at once if the latest dialog is not a UserPrivacyDialog.
        dialog = ShadowDialog.getLatestDialog() as UserPrivacyDialog
    }

    private fun policy(): Spanned = dialog.findViewById<TextView>(R.id.wbPolicy).text as Spanned

    /**
     * Returns the exact characters between a span's start and end, so spans can be compared by the
     * text they cover.
     */
    private fun Spanned.covered(span: Any) = subSequence(getSpanStart(span), getSpanEnd(span)).toString()

    @Test
    fun launcherShowsDialogThatBackAndOutsideTapDoNotDismiss() {
        assertTrue(dialog.isShowing)
        dialog.onBackPressed()
        // The event sits at (-100, -100) with ACTION_OUTSIDE, which is outside the dialog window.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -100f, -100f, 0))
        assertTrue(dialog.isShowing)
    }

    @Test
    fun policyTextHoldsLinksAndHighlights() {
        val text = policy()
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).map { text.covered(it) }
        // One link text appears twice in the expected list, so a repeated link must keep its own
        // span.
        assertEquals(
            listOf("《示例地产用户服务协议》", "《示例地产隐私政策》", "《示例地产登录政策》", "《示例地产隐私政策》", "《示例地产APP权限明细表》"),
            links
        )
        val primary = activity.getColor(R.color.primary_color)
        val coloured = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
            .filter { it.foregroundColor == primary }.map { text.covered(it) }
        val bold = text.getSpans(0, text.length, StyleSpan::class.java)
            .filter { it.style == Typeface.BOLD }.map { text.covered(it) }
        assertTrue(coloured.contains("示例地产") && bold.contains("示例地产"))
        val underlined = text.getSpans(0, text.length, UnderlineSpan::class.java).map { text.covered(it) }
        // There must be exactly one underlined run, and the next line requires that same run to be
        // coloured with the primary colour too.
        assertEquals(1, underlined.size)
        assertTrue(underlined[0].startsWith("您本隐私政策仅代表") && coloured.contains(underlined[0]))
    }

    @Test
    fun linksOpenPoliciesInTextOrder() {
        val text = policy()
        val widget = dialog.findViewById<TextView>(R.id.wbPolicy)
        // Spans are sorted by start offset, so the opened URIs follow reading order whatever order
        // getSpans returns.
        val opened = text.getSpans(0, text.length, ClickableSpan::class.java)
            .sortedBy { text.getSpanStart(it) }
            .map {
                it.onClick(widget)
                // nextStartedActivity takes the intent off the shadow's queue, which ties each
                // click to its own intent.
                val intent = shadowOf(activity).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, intent.action)
                assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
                intent.dataString
            }
        // PRIVACY is expected twice because two links in the text open it.
        assertEquals(
            listOf(UserPrivacy.USER, UserPrivacy.PRIVACY, UserPrivacy.LOGIN, UserPrivacy.PRIVACY, UserPrivacy.PERMISSION),
            opened
        )
    }

    @Test
    fun agreeStoresConsentTimeAndCloses() {
        val before = System.currentTimeMillis()
        dialog.findViewById<Button>(R.id.confirmButton).performClick()
        val stored = SPUtils.getInstance().getLong("CLEAN_APP_START")
        // A range is used because the time is read during the click, between the two clock
        // readings.
        assertTrue(stored in before..System.currentTimeMillis())
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun declineFinishesAndStoresNothing() {
        dialog.findViewById<Button>(R.id.cancelButton).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(SPUtils.getInstance().contains("CLEAN_APP_START"))
    }

    @Test
    fun dialogWithoutListenersStaysOpenAfterEitherButton() {
        // This dialog is built directly and has no listeners, so neither button has a handler to
        // run.
        val bare = UserPrivacyDialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
        bare.show()
        bare.findViewById<Button>(R.id.cancelButton).performClick()
        bare.findViewById<Button>(R.id.confirmButton).performClick()
        assertTrue(bare.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun dialogOnNonActivityContextThrowsWhenShown() {
        val bare = UserPrivacyDialog(RuntimeEnvironment.getApplication(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
        // The dialog gets the application context instead of an Activity, and the test expects
        // show to throw ClassCastException.
        assertThrows(ClassCastException::class.java) { bare.show() }
    }
}
