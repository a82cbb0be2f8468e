/*
 * Lists the sender kinds, each fixing two flags read through the accessors: whether a screenshot
 * is required and whether secondary mail is sent.
 */
package com.talrerel.osmose.core.controller.controllers.projects

enum class SenderVersion(private val needsScreenshot: Boolean, private val enableSecondaryMailSend: Boolean) {

    CART(true, false),
    CONNECTOR(false, true),
    FURNITURE_LINK(false, false),
    MAIL(true, false),
    STORE_FORM(true, false),
    WEBVIEW_FORM(false, true);

    fun needsScreenshot(): Boolean = needsScreenshot

    fun enableMail(): Boolean = enableSecondaryMailSend

}
