/*
 * Shows a consent dialog that cannot be cancelled, whose body is one styled, partly clickable text
 * built in code, and passes the user's choice to listeners the caller sets. onCreate inflates the
 * layout, finds the host activity from the context and only then builds the text, because the span
 * helpers read application and the link callbacks use activity. Highlighted runs get the primary
 * colour and bold type. Link runs become ClickableSpans that open a UserPrivacy address through an
 * ACTION_VIEW intent. Confirming stores the current time through SPUtils before the positive
 * listener runs.
 */
package com.welvilia.qqzf.privacy

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.SPUtils
import com.welvilia.qqzf.R

/**
 * themeResId goes straight to Dialog, and the context given must pass the casts in onCreate.
 */
class UserPrivacyDialog(context: Context, themeResId: Int) :
    Dialog(context, themeResId) {

    /**
     * Both listeners are optional and the caller sets them before a tap. If one is null its button
     * does nothing, and because neither button closes the dialog itself, the listener must dismiss
     * it.
     */
    var positiveClickListener: DialogInterface.OnClickListener? = null
    var negativeClickListener: DialogInterface.OnClickListener? = null
    /**
     * Both are assigned in onCreate, and reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var application: Application
    lateinit var activity: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_user_privacy_dialog)
        // The dialog context must be a ContextThemeWrapper whose base context is an Activity, or a
        // ClassCastException is thrown here.
        activity = (context as ContextThemeWrapper).baseContext as Activity
        application = activity.application
        // This call must follow the two assignments above, since styleSpan reads application and
        // the link callbacks capture activity.
        setContent()
        setCanceledOnTouchOutside(false)
        // With both turned off, neither a touch outside the dialog nor the back key closes it, so
        // the user has to choose a button.
        setCancelable(false)


        // The dialog itself is passed as the DialogInterface, with BUTTON_NEGATIVE as the button
        // that was pressed.
        findViewById<Button>(R.id.cancelButton).setOnClickListener {
            negativeClickListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
        }

        findViewById<Button>(R.id.confirmButton).setOnClickListener {
            //记录用户同意的时间
            SPUtils.getInstance().put("CLEAN_APP_START", System.currentTimeMillis())

            positiveClickListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
        }
    }

    /**
     * Plain strings and spanned runs are appended in display order into one builder. Each run
     * keeps only its own spans, so the plain text next to it stays unstyled.
     */
    private fun setContent() {

        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpans, and
        // the links would not respond.
        findViewById<TextView>(R.id.wbPolicy).movementMethod = LinkMovementMethod.getInstance()

        val spanTitle = SpannableStringBuilder()

        spanTitle.append("您可以通过阅读完整的")
        // Each protocol call wraps a title in a span whose click opens the matching UserPrivacy
        // address. The privacy policy link appears twice in the text.
        spanTitle.append(protocol("《示例地产用户服务协议》") {
            gotoProtocol(activity, UserPrivacy.USER)
        })
        spanTitle.append("和")
        spanTitle.append(protocol("《示例地产隐私政策》") {
            gotoProtocol(activity, UserPrivacy.PRIVACY)
        })
        spanTitle.append("和")
        spanTitle.append(protocol("《示例地产登录政策》") {
            gotoProtocol(activity, UserPrivacy.LOGIN)
        })
        spanTitle.append("来了解详细信息。")

        spanTitle.append("示例地产是示例地产移动应用软件（APP）。示例地产专注于为用户提供涵盖房屋信息浏览、搜索、置业顾问服务等房地产交易服务的互联网平台。为保障前述基本功能服务正常运行所必需的个人信息（必要个人信息）包括括注册用户移动电话号码和房源信息。\n")

        spanTitle.append("为了以简洁、清晰、易懂的方式让您了解")
        spanTitle.append(styleSpan("示例地产"))
        spanTitle.append("（以下简称“我们”）运营的示例地产如何处理您的个人信息情况，我们拟定如下摘要，供您快速了解。请您在点击同意之前仔细阅读并充分理解相关条款，其中重要条款已经以加粗或划线的方式向您提示，方便您了解自己的权利。")
        spanTitle.append(styleSpanAndUnderLine("您本隐私政策仅代表您已了解应用提供的功能，以及功能运行所需的必要个人信息，在您使用示例地产的特定场景中，经您自主选择同意后我们才会收集对应的您的非必要个人信息。"))

        spanTitle.append(styleSpan("一、我们收集您的个人信息的目的、方式和范围？\n"))

        spanTitle.append(styleSpan("1、收集目的：账户注册和登录"))
        spanTitle.append("收集范围：")
        spanTitle.append(styleSpan("姓名、手机号码"))
        spanTitle.append("收集方式：由您自主创建\n")

        spanTitle.append(styleSpan("2、收集目的：录入、上传、存储和发布信息"))
        spanTitle.append("收集范围：")
        spanTitle.append(styleSpan("您录入、上传、存储和发布的信息"))
        spanTitle.append("收集方式：")
        spanTitle.append(styleSpan("由您自主提交；根据您发布的信息类型不同，收集的信息不同\n"))

        spanTitle.append(styleSpan("3、收集目的：进入页面时确认您的位置"))
        spanTitle.append("收集范围：")
        spanTitle.append(styleSpan("位置信息"))
        spanTitle.append("收集方式：进入首页由您手动选择，位置由我们通过定位权限采集\n")

        spanTitle.append(styleSpan("4、与您联系和帮助您解决问题，或记录相关问题的处理方案及结果"))
        spanTitle.append("收集范围：联系方式")
        spanTitle.append("收集方式：联系方式由您自主提交\n")

        spanTitle.append(styleSpan("5、收集目的：保障您的示例地产账号安全、防盗号、信息安全的功能"))
        spanTitle.append("收集范围：")
        spanTitle.append(styleSpan("AndroidID、运营商信息、SIM卡状态、网络类型、WiFi信息（SSID、BSSID）、WIFI 连接信息、读写存储、IDFV、IDFA、IP地址 、运行进程列表、指定包名信息"))
        spanTitle.append("收集方式：我们自动采集\n")

        spanTitle.append("二、您有哪些管理个人信息的权利？")
        spanTitle.append("您有权管理您的个人信息，您可以通过示例地产App中提供的功能：（1）查询、更正、删除您的个人信息；（2）改变您授权同意的范围/")
        spanTitle.append("撤回您的授权；（3）注销您的账号；（4）法律法规规定的其他权利。具体的操作方法详见")
        spanTitle.append(protocol("《示例地产隐私政策》") {
            gotoProtocol(activity, UserPrivacy.PRIVACY)
        })
        spanTitle.append("第七章“您管理个人信息的权利”。")

        spanTitle.append("三、我们需要您开启哪些系统权限？")
        spanTitle.append("为向您提供更便捷、更优质的产品及/或服务，努力提升您的体验，我们在向您提供的服务中会通过开启系统权限以收集和使用您的个人信息。您可以通过")
        spanTitle.append(protocol("《示例地产APP权限明细表》") {
            gotoProtocol(activity, UserPrivacy.PERMISSION)
        })
        spanTitle.append("查询。")

        spanTitle.append("四、您的个人信息储存在哪里？")
        spanTitle.append("示例地产收集的有关您的信息和资料将保存在示例地产及（或）其关联公司的服务器上，这些信息和资料全部储存在中国境内，而且目前示例地产的产品和服务不会涉及到数据的跨境提供。")

        spanTitle.append("五、您如何联系我们？")
        spanTitle.append("您对本隐私政策有任何疑问或您在使用我们提供的服务时个人信息受到了侵扰，")
        spanTitle.append(styleSpan("您可以通过拨打000-00000000联系我们"))
        spanTitle.append("。我们设立了个人信息保护专职部门，一般情况下，我们将在十五天内（国家法定节假日顺延）回复。")

        findViewById<TextView>(R.id.wbPolicy).movementMethod = LinkMovementMethod.getInstance()
        // The finished builder is set as the text, with all of its spans included.
        findViewById<TextView>(R.id.wbPolicy).text = spanTitle
    }

    /**
     * 高亮 不加下划线
     */
    private fun styleSpan(name: String): SpannableString {
        // The colour comes from R.color.primary_color through application, so application must
        // already be assigned when this runs.
        val colorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                application, R.color.primary_color
            )
        )
        val spannableString = SpannableString(name)
        // SPAN_EXCLUSIVE_EXCLUSIVE limits the colour to exactly these characters, so text appended
        // after this run in the builder does not take it on.
        spannableString.setSpan(
            colorSpan, 0, spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * 高亮 加下划线 用在加粗的地方
     */
    private fun styleSpanAndUnderLine(name: String): SpannableString {
        val colorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                application, R.color.primary_color
            )
        )
        val spannableString = SpannableString(name)
        spannableString.setSpan(
            colorSpan, 0, spannableString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // This line is the only difference from styleSpan: an underline over the same full range.
        spannableString.setSpan(UnderlineSpan(), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * 协议
     */
    private fun protocol(name: String, onClick: View.OnClickListener): SpannableString {
        val spannableString = SpannableString(name)
        // A ClickableSpan by default draws its run in the link colour with an underline, so no
        // other styling is added here.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick.onClick(widget)
            }
        }, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * 跳到协议
     */
    private fun gotoProtocol(activity: Activity, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_TASK starts the viewer in its own task. If no installed app handles the address,
        // startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

}
