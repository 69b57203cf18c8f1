package com.welsavel.ignite.generic

/**
 * The task form of [PrerequisitesCheckerAndRegister.check]: version check and registration as
 * task 900003 (trigger source "versionCheck" and the like).
 */
class RegisterTaskWorker : PrerequisitesCheckerAndRegister()
