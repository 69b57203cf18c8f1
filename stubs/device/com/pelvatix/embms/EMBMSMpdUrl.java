// Stand-in for com.pelvatix.embms.EMBMSMpdUrl of the vendor eMBMS middleware (a device API that cannot be
// had here): the MPEG-DASH manifest URL of an eMBMS streaming session. The tree's EMBMSSessionEntry only holds values of this type and calls
// no member, so the stand-in is the bare type.
package com.pelvatix.embms;

public class EMBMSMpdUrl {
}
