package com.welsavel.ignite.dl.repositories.task

/**
 * INSTALL_COMMON: downloaded from the backend; INSTALL_BY_FILE: from an APK file a partner shared.
 */
enum class TaskType {
    INSTALL_COMMON,
    INSTALL_BY_FILE,
}
