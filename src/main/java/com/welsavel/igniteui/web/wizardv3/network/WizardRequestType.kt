package com.welsavel.igniteui.web.wizardv3.network

/**
 * The requestType of the wizard's BaseRequest: a device in its first setup (OOBE) or one already
 * in use.
 */
enum class WizardRequestType(val value: Int?) {
    REQUEST_TYPE_NEW_ACTIVATION(1),
    REQUEST_TYPE_UPDATE(2)
}
