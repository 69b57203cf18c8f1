package com.welsavel.igniteui.appdetails.viewmodel

import com.welsavel.igniteui.MainRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The modal (server-side) screen's view model: its texts and app-list options.
 */
@HiltViewModel
class ModalActivityViewModel
@Inject
constructor(repo: MainRepo) : IgniteViewModel(repo)
