package com.welsavel.ignite.network;

import java.util.List;

/**
 * Holds parameters that defining the behavior towards retries towards failed downloads
 * and installation
 */
public final class DownloaderRetryPolicy {

    /**
     * All default to false in Builder, so a policy retries only the failure kinds it enables.
     */
    public final boolean shouldRetry400s;
    public final boolean shouldRetry500s;
    public final boolean shouldRetryConnectionFailures;
    public final boolean shouldRetryFileIOFailures;
    public final boolean shouldRetryTooManyRedirects;
    public final boolean shouldRetryTooManyAttempts;
    public final boolean shouldRetryOtherFailures; // all catches for any failures that returns something other than specific reasons that we want to retry, that we have added here
    public final boolean shouldRetrySha2Failures;

    public final int maxInstallRetries;
    /**
     * Null unless set on the builder.
     */
    public final List<Integer> installWaitTimesSeconds;

    /**
     * Takes the builder's values once, so later builder changes do not alter this policy. The
     * wait-time list is shared by reference, not copied.
     */
    public DownloaderRetryPolicy(Builder b) {
        this.shouldRetry400s = Builder.getShouldRetry400s(b);
        this.shouldRetry500s = Builder.getShouldRetry500s(b);
        this.shouldRetryConnectionFailures = Builder.getShouldRetryConnectionFailures(b);
        this.shouldRetryFileIOFailures = Builder.getShouldRetryFileIOFailures(b);
        this.shouldRetryTooManyRedirects = Builder.getShouldRetryTooManyRedirects(b);
        this.shouldRetryTooManyAttempts = Builder.getShouldRetryTooManyAttempts(b);
        this.shouldRetryOtherFailures = Builder.getShouldRetryOtherFailures(b);
        this.shouldRetrySha2Failures = Builder.getShouldRetrySha2Failures(b);
        this.maxInstallRetries = Builder.getMaxInstallRetries(b);
        this.installWaitTimesSeconds = Builder.getInstallWaitTimesSeconds(b);
    }

    /**
     * Builder object for {@link DownloaderRetryPolicy}
     */
    public static class Builder {

        public boolean shouldRetry400s = false;          //These are all default to false. The individual
        public boolean shouldRetry500s = false;         //policy needs to override them true and they will be
        public boolean shouldRetryConnectionFailures = false;    //behind by default
        public boolean shouldRetryFileIOFailures = false;
        public boolean shouldRetryTooManyRedirects = false;
        public boolean shouldRetryTooManyAttempts = false;
        public boolean shouldRetryOtherFailures = false;
        public boolean shouldRetrySha2Failures = false;

        /**
         * Used when the caller never sets a limit.
         */
        public int maxInstallRetries = 5;
        /**
         * Raw List, null by default; the setter accepts only List<Integer>.
         */
        public List installWaitTimesSeconds = null;

        /**
         * Create a new instance of {@link Builder} object with default values
         */
        public Builder() {}

        // Static accessors

        public static boolean getShouldRetry400s (final Builder b) {
            // These take the builder explicitly; the policy constructor reads every field through
            // them.
            return b.shouldRetry400s;
        }

        public static boolean getShouldRetry500s (final Builder b) {
            return b.shouldRetry500s;
        }

        public static boolean getShouldRetryConnectionFailures (final Builder b) {
            return b.shouldRetryConnectionFailures;
        }

        public static boolean getShouldRetryFileIOFailures (final Builder b) {
            return b.shouldRetryFileIOFailures;
        }

        public static boolean getShouldRetryTooManyRedirects (final Builder b) {
            return b.shouldRetryTooManyRedirects;
        }

        public static boolean getShouldRetryTooManyAttempts (final Builder b) {
            return b.shouldRetryTooManyAttempts;
        }

        public static boolean getShouldRetryOtherFailures (final Builder b) {
            return b.shouldRetryOtherFailures;
        }

        public static boolean getShouldRetrySha2Failures (final Builder b) {
            return b.shouldRetrySha2Failures;
        }

        public static int getMaxInstallRetries (final Builder b) {
            return b.maxInstallRetries;
        }

        public static List getInstallWaitTimesSeconds (final Builder b) {
            // Returns the instance the setter received, or null.
            return b.installWaitTimesSeconds;
        }

        // Setters

        /**
         * Sets the value for 'shouldRetry400s' on the policy that determines if 400s should be retried or not
         * @param retry if true, retries will happen on 400s
         * @return delegate builder with updated value
         */
        public Builder shouldRetry400s(final boolean retry){
            shouldRetry400s = retry;
            return this;
        }

        /**
         * Sets the value for 'shouldRetry500s' on the policy that determines if 500s should be retried or not
         * @param retry if true, retries will happen on 500s
         * @return delegate builder with updated value
         */
        public Builder shouldRetry500s(final boolean retry){
            shouldRetry500s = retry;
            return this;
        }

        /**
         * Sets the value for 'shouldRetryConnectionFailures' on the policy that determines if connection failures should be retried or not
         * @param retry if true, retries will happen on connection failures.
         * @return delegate builder with updated value
         */
        public Builder shouldRetryConnectionFailures(final boolean retry){
            shouldRetryConnectionFailures = retry;
            return this;
        }

        /**
         * Sets the value for 'shouldRetryFileIOFailures' on the policy that determines if File IO failures should be retried or not
         * @param retry if true, retries will happen on File IO failures.
         * @return delegate builder with updated value
         */
        public Builder shouldRetryFileIOFailures(final boolean retry){
            shouldRetryFileIOFailures = retry;
            return this;
        }

        /**
         * Sets the value for 'shouldRetryTooManyRedirects' on the policy that determines if too many redirects should be retried or not
         * @param retry if true, retries will happen on Too many redirects
         * @return delegate builder with updated value
         */
        public Builder shouldRetryTooManyRedirects(final boolean retry){
            shouldRetryTooManyRedirects = retry;
            return this;
        }

        /**
         * Sets the value for 'shouldRetryTooManyAttempts' on the policy that determines if Too many attempts exceptions should be retried or not
         * @param retry if true, retries will happen on Too many attempts
         * @return delegate builder with updated value
         */
        public Builder shouldRetryTooManyAttempts(final boolean retry){
            shouldRetryTooManyAttempts = retry;
            return this;
        }

        /**
         * Sets the value for 'shouldRetryOtherFailures' on the policy that determines if any other failures should be retried or not
         * @param retry if true, retries will happen on all other failures
         * @return delegate builder with updated value
         */
        public Builder shouldRetryOtherFailures(final boolean retry){
            shouldRetryOtherFailures = retry;
            return this;
        }

        /**
         * Sets the value for 'shouldRetrySha2Failures' on the policy that determines if Sha2 failures should be retried or not
         * @param retry if true, retries will happen on Sha2 failures
         * @return delegate builder with updated value
         */
        public Builder shouldRetrySha2Failures(final boolean retry){
            shouldRetrySha2Failures = retry;
            return this;
        }

        /**
         * Sets the number of max retries for installation
         * @param retries maximum number of installation retries
         * @return delegate builder with updated value
         */
        public Builder maxInstallRetries(final int retries) {
            // Stored as given; zero or negative values are not rejected.
            maxInstallRetries = retries;
            return this;
        }

        /**
         * Sets the list of time to wait between installation retries, in seconds
         * @param waitTimesSeconds wait times between installation retries
         * @return delegate builder with updated value
         */
        public Builder installWaitTimesSeconds(final List<Integer> waitTimesSeconds) {
            // Stored by reference; its length is not checked against maxInstallRetries.
            installWaitTimesSeconds = waitTimesSeconds;
            return this;
        }

        /**
         * Construct a new {@link DownloaderRetryPolicy}
         *
         * @return A constructed {@link DownloaderRetryPolicy}
         */
        public DownloaderRetryPolicy build() {
            // Each call builds a new policy from current values, so one builder can produce
            // several.
            return new DownloaderRetryPolicy(
                    this);
        }

        /**
         * Set {@link DownloaderRetryPolicy.Builder} parameters using the supplied
         * {@link DownloaderRetryPolicy}
         *
         * @param request {@link DownloaderRetryPolicy} from which to copy parameters
         * @return A {@link DownloaderRetryPolicy.Builder} with parameters set according
         * to the supplied request
         */
        public Builder copyFrom(final DownloaderRetryPolicy request) {
            // Overwrites every field, sharing the list by reference; a null request throws
            // NullPointerException. Returns this so values can be adjusted before build.
            shouldRetry400s = request.shouldRetry400s;
            shouldRetry500s = request.shouldRetry500s;
            shouldRetryConnectionFailures = request.shouldRetryConnectionFailures;
            shouldRetryFileIOFailures = request.shouldRetryFileIOFailures;
            shouldRetryTooManyRedirects = request.shouldRetryTooManyRedirects;
            shouldRetryTooManyAttempts = request.shouldRetryTooManyAttempts;
            shouldRetryOtherFailures = request.shouldRetryOtherFailures;
            shouldRetrySha2Failures = request.shouldRetrySha2Failures;
            maxInstallRetries = request.maxInstallRetries;
            installWaitTimesSeconds = request.installWaitTimesSeconds;
            return this;
        }
    }
}
