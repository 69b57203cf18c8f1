// Declares the framework's Bundle for Debian's aidl (the SDK's framework.aidl is not on this machine).
package android.os;

parcelable Bundle;
