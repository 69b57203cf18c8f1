package unnamed;

import android.app.job.JobInfo;
import android.net.Uri;

/**
 * Builds the content-URI trigger of a job (JobInfo.TriggerContentUri).
 */
public final class TriggerContentUriFactory {

    private TriggerContentUriFactory() {
    }

    public static JobInfo.TriggerContentUri create(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }
}
