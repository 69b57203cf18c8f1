// Stand-in for com.pelvatix.embms.EMBMSFileDescriptor of the vendor eMBMS middleware (a device API that cannot be
// had here): a file offered for download in an eMBMS session. The tree's EMBMSSessionEntry only holds values of this type and calls
// no member, so the stand-in is the bare type.
package com.pelvatix.embms;

public class EMBMSFileDescriptor {
}
