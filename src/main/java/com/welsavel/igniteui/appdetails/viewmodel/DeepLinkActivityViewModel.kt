package com.welsavel.igniteui.appdetails.viewmodel

import com.welsavel.igniteui.MainRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The deep-link screen's view model: the texts (locale) of its loading and error states.
 */
@HiltViewModel
class DeepLinkActivityViewModel
@Inject
constructor(repo: MainRepo) : IgniteViewModel(repo)
