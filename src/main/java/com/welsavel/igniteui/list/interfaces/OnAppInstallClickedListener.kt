package com.welsavel.igniteui.list.interfaces

/**
 * Told when the install button of a single-install app card is clicked.
 */
fun interface OnAppInstallClickedListener {
    fun onAppInstallClicked(packageName: String?)
}
