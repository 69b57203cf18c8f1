/*
 * Offers a setup entry point taking the Application whose body is empty, so calling it has no
 * effect.
 */
package com.welsavel.igniteui.controller

import android.app.Application

class TVUIController {

    companion object {
        fun setup(application: Application) {
        }
    }
}
