/*
 * Holds the four policy page addresses that the consent dialog opens in an external viewer when
 * the matching link in its text is tapped.
 */
package com.welvilia.qqzf.privacy

object UserPrivacy {
    /**
     * 用户协议
     */
    const val USER = "https://api.privacy-host.example/privacy/protocol.html?from=com.example.app"

    /**
     * 隐私政策
     */
    const val PRIVACY = "https://api.privacy-host.example/privacy/privacy.html?from=com.example.app"

    /**
     * 登录政策
     */
    const val LOGIN = "https://api.privacy-host.example/privacy/login.html?from=com.example.app"

    /**
     * APP权限明细表
     */
    const val PERMISSION = "https://api.privacy-host.example/privacy/permission.html?from=com.example.app"
}
