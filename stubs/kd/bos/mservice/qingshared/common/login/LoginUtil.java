/*
 * Stand-in for the sign-in service's replicated-login check: there is one login per user here, so it never refuses.
 */
package kd.bos.mservice.qingshared.common.login;

import com.kingdee.bos.qing.common.context.QingContext;

public class LoginUtil
{
    public static void checkReplicatedLogin(QingContext context) {
    }
}
