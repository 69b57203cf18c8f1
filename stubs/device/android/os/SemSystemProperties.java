// Stand-in for the vendor API android.os.SemSystemProperties, which exists only in that vendor's
// firmware (API 28 and later) and which the engine reads by reflection (util/DevicePropertyUtil.kt).
// Only the member the engine calls. Like the vendor class it reads the device's system property
// store, here through the framework's android.os.SystemProperties.
package android.os;

public class SemSystemProperties {

    private SemSystemProperties() {
    }

    /** The value of the system property key, or def when it is not set. */
    public static String get(String key, String def) {
        String value = SystemProperties.get(key);
        return value == null || value.isEmpty() ? def : value;
    }
}
