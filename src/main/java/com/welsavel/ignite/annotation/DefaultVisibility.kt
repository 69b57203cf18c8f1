package com.welsavel.ignite.annotation

/**
 * Marks a member that is public only so that other engine packages and tests can reach it; treat
 * it as package-private.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS, AnnotationTarget.FIELD, AnnotationTarget.CONSTRUCTOR)
annotation class DefaultVisibility
