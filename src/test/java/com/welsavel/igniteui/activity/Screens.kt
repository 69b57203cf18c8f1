package com.welsavel.igniteui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File

/** Draws an activity's decor view (or a dialog's) into target/screen-<name>.png (tests run with GraphicsMode NATIVE). */
object Screens {
    fun shoot(activity: Activity, name: String) = shoot(activity.window.decorView, name)

    fun shoot(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screen-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
