/*
 * Adapts a fixed page count and a caller-supplied factory to ViewPager2's fragment pager, so the
 * adapter holds no page logic of its own.
 */
package com.welsavel.igniteui.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class SettingsPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    val size: Int,
    val createFragmentCallback: (position: Int) -> Fragment
) :
    FragmentStateAdapter(fragmentManager, lifecycle) {
    /**
     * Called whenever the pager needs a page; the callback should return a new Fragment for each
     * call.
     */
    override fun createFragment(position: Int): Fragment {
        return createFragmentCallback.invoke(position)
    }

    override fun getItemCount(): Int = size

}
