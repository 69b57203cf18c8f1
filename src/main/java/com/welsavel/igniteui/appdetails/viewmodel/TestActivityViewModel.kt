package com.welsavel.igniteui.appdetails.viewmodel

import com.welsavel.igniteui.MainRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The view model of the QA test screens: the shared texts and app-list options.
 */
@HiltViewModel
class TestActivityViewModel
@Inject
constructor(repo: MainRepo) : IgniteViewModel(repo)
