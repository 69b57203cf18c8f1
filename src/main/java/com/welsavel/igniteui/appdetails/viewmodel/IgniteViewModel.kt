/*
 * Base Hilt view model that hands the MainRepo's app list options and locale straight to observers
 * as LiveData, with no transformation.
 */
package com.welsavel.igniteui.appdetails.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.welsavel.ignite.reporting.Source
import com.welsavel.igniteui.MainRepo
import com.welsavel.igniteui.list.AppListOptions
import com.welsavel.igniteui.util.LocaleConfigResources
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
open class IgniteViewModel
@Inject
constructor(val repo: MainRepo) : ViewModel() {
    // Null here; subclasses override it to tag their reports with a source.
    open val source: Source?
        get() = null

    fun getAppListOptions(): LiveData<AppListOptions> = repo.appListOptions
    val locale: LiveData<LocaleConfigResources>
        get() = repo.locale
}
