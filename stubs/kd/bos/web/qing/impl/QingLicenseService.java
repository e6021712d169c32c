/*
 * Stand-in for the Qing licence service. There is no licence server here: every licence question is refused.
 */
package kd.bos.web.qing.impl;

public class QingLicenseService
{
    /** The answer to every question: no licence could be had. */
    private static final int NO_LICENSE = 3010001;

    public static int checkQingReportLicense() {
        return NO_LICENSE;
    }

    public static int checkQingReportSnapCenterModule() {
        return NO_LICENSE;
    }
}
