/*
 * A consent choice: only ALLOWED counts as consent, and UNDEFINED means not yet chosen.
 */
package com.fenmelio.appconsent.core.model

enum class ConsentStatus {
    UNDEFINED,
    ALLOWED,
    DISALLOWED
}
