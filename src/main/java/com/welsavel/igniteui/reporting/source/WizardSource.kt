package com.welsavel.igniteui.reporting.source

import com.welsavel.ignite.reporting.Source

/**
 * A source that is one of the app's wizard flows (the out-of-box, MR, notification, interval,
 * ODFE and Opt-In FOTA wizards and their reminders).
 */
interface WizardSource : Source
