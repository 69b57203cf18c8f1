package com.ValnoMex.LogiaDeck.stateworker;

import com.ValnoMex.LogiaDeck.DataModel.ServerResponse;

import java.io.File;

/**
 * Failure of a state worker, with the backend or worker code. Unchecked, because StateWorker.run
 * declares nothing.
 */
public class StateWorkerException extends RuntimeException {
    private final int code;

    public StateWorkerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(code=" + code + "): " + getMessage();
    }

    /**
     * The installed app is outdated (validate answered 640). Carries the new version's data and,
     * once the self-update download ends, the verified update file or the failure.
     */
    public static class IgniteOutdatedException extends StateWorkerException {
        public static final int CODE_OUTDATED = 640;

        private final ServerResponse.AppData appData;
        private File updateFile;
        private Exception followingException;

        public IgniteOutdatedException(ServerResponse.AppData appData) {
            super(CODE_OUTDATED, "Ignite is outdated");
            this.appData = appData;
        }

        public ServerResponse.AppData getAppData() {
            return appData;
        }

        public File getUpdateFile() {
            return updateFile;
        }

        public void setUpdateFile(File updateFile) {
            this.updateFile = updateFile;
        }

        public Exception getFollowingException() {
            return followingException;
        }

        public void setFollowingException(Exception followingException) {
            this.followingException = followingException;
        }
    }
}
