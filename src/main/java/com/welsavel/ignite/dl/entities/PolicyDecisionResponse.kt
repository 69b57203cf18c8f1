package com.welsavel.ignite.dl.entities

/**
 * Answer of the policy decision service. For property requests the key name and value are the
 * property asked for; refreshTime says how long the partner may keep the value.
 */
data class PolicyDecisionResponse(
    val decision: String? = null,
    val policyKeyName: String? = null,
    val policyKeyValue: String? = null,
    val refreshTime: Long = 0,
) {
    val isAllowed: Boolean
        get() = decision.equals(DECISION_ALLOW, ignoreCase = true)

    companion object {
        const val DECISION_ALLOW = "ALLOW"
    }
}
