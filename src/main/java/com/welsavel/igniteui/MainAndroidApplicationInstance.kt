package com.welsavel.igniteui

import dagger.hilt.android.HiltAndroidApp

/**
 * The application class the manifest names. Its Hilt base builds the dependency graph on first use
 * and injects the application (it has no injected fields) before AndroidApplicationInstance sets
 * up the shared state.
 */
@HiltAndroidApp
class MainAndroidApplicationInstance : Hilt_MainAndroidApplicationInstance()
