// Stand-in for com.pelvatix.embms.EMBMSSessionSchedule of the vendor eMBMS middleware (a device API that cannot be
// had here): the schedule of an eMBMS session. The tree's EMBMSSessionEntry only holds values of this type and calls
// no member, so the stand-in is the bare type.
package com.pelvatix.embms;

public class EMBMSSessionSchedule {
}
