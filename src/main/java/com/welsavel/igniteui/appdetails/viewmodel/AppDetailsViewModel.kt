package com.welsavel.igniteui.appdetails.viewmodel

import com.welsavel.igniteui.MainRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The native app-details screen's view model: the texts (locale) its pages show.
 */
@HiltViewModel
class AppDetailsViewModel
@Inject
constructor(repo: MainRepo) : IgniteViewModel(repo)
