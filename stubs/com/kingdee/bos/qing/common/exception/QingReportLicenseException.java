/*
 * Stand-in for the Qing report licence exception: a licence question that was refused, with its code.
 */
package com.kingdee.bos.qing.common.exception;

public class QingReportLicenseException extends AbstractQingException
{
    /** The code of a failed licence check that names no other code. */
    private static final int LICENSE_CHECK_FAILED = 3010001;

    /** The licence service's answer 3010007: the snap center module is not licensed. */
    public static final QingReportLicenseException NoSnapCenterModuleException = new QingReportLicenseException(
            "no Qing Report SnapCenter module", 3010007);

    public QingReportLicenseException(String message) {
        this(message, LICENSE_CHECK_FAILED);
    }

    public QingReportLicenseException(String message, int errorCode) {
        super(message, errorCode);
    }
}
