/*
 * View model for the notifications screen that exposes an injected
 * ThrottableNotificationRepository alongside the base repo streams, adding no logic and keeping
 * the base null source.
 */
package com.welsavel.igniteui.appdetails.viewmodel

import com.welsavel.ignite.dl.repositories.notification.ThrottableNotificationRepository
import com.welsavel.igniteui.MainRepo
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class NotificationsActivityViewModel
@Inject
constructor(
    repo: MainRepo,
    val throttableNotificationRepository: ThrottableNotificationRepository
) : IgniteViewModel(repo) {
}
