package com.welsavel.igniteui.util

/**
 * Enum class representing different after wizard flows.
 *
 * @property flowNumber The unique number associated with the flow.
 * @property launcherPath The class name of the launcher activity for the flow.
 * @property afterWizardActivityPath The class name of the after wizard activity for the flow.
 */
enum class AfterWizardFlow(
    /**
     * The unique number associated with the after wizard flow.
     */
    val flowNumber: Int,
    /**
     * The class name of the launcher activity for the after wizard flow.
     */
    val launcherPath: String,
    /**
     * The class name of the after wizard activity for the after wizard flow.
     */
    val afterWizardActivityPath: String,
) {
    /**
     * Represents the default mobile after wizard flow.
     */
    MOBILE_COMMON(
        flowNumber = 0,
        launcherPath = "com.welsavel.igniteui.activity.IgniteLauncherLoadingActivity",
        afterWizardActivityPath = "com.welsavel.igniteui.activity.AfterWizardActivity",
    ),
    /**
     * Represents the TV device after wizard flow.
     */
    TV_COMMON(
        flowNumber = 1,
        launcherPath = "com.welsavel.igniteui.tvafterwizard.TVAfterWizardActivity",
        afterWizardActivityPath = "com.welsavel.igniteui.tvafterwizard.TVAfterWizardActivity",
    );

    companion object {
        /**
         * Gets an after wizard flow based on the provided flow number.
         *
         * @param flowNumber The unique number associated with the after wizard flow.
         * @return The after wizard flow corresponding to the provided flow number.
         */
        fun fromFlowNumber(flowNumber: Int): AfterWizardFlow {
            // Only 1 selects TV_COMMON. 0, negative and unknown numbers all fall back to
            // MOBILE_COMMON, so this lookup never fails. A new flow needs a branch here as well as
            // a constant.
            return when (flowNumber) {
                1 -> TV_COMMON
                else -> MOBILE_COMMON
            }
        }
    }
}
