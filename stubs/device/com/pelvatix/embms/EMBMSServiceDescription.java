// Stand-in for com.pelvatix.embms.EMBMSServiceDescription of the vendor eMBMS middleware (a device API that cannot be
// had here): the description of an eMBMS broadcast service. The tree's EMBMSSessionEntry only holds values of this type and calls
// no member, so the stand-in is the bare type.
package com.pelvatix.embms;

public class EMBMSServiceDescription {
}
