/*
 * Checks SmartFolderViewModel's extension timer on Robolectric's main looper, whose clock moves
 * only when idleFor is called. The timer reports RESET when opened and FINISHED once 30 seconds
 * have passed. If the model is cleared first, its state stays at RESET.
 */
package com.welsavel.ignitefolder

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.welsavel.ignitefolder.viewmodel.SmartFolderViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmartFolderViewModelTest {
    @Test
    fun theExtensionTimerResetsThenFinishesAfterThirtySeconds() {
        val store = ViewModelStore()
        // The model belongs to this store, so store.clear() later clears the model too.
        val model = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[SmartFolderViewModel::class.java]

        model.openExtensionCountDownTimer()
        assertEquals(SmartFolderViewModel.EXTENSION_TIMER_RESET, model.extensionTimerState.value)

        // Idling 31 seconds moves the looper's clock past the timer's 30-second end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(SmartFolderViewModel.EXTENSION_CONFIG_TIMER_FINISHED, model.extensionTimerState.value)

        // cleared before it ends, a restarted timer never reports
        model.openExtensionCountDownTimer()
        // Clearing the store before the restarted timer ends keeps it from reporting FINISHED.
        store.clear()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(SmartFolderViewModel.EXTENSION_TIMER_RESET, model.extensionTimerState.value)
    }
}
