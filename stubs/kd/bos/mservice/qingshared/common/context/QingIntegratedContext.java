/*
 * Stand-in for the integrated Qing context: the context of the user signed in on the current request.
 */
package kd.bos.mservice.qingshared.common.context;

import com.kingdee.bos.qing.common.context.QingContext;

import kd.bos.context.RequestContext;

public class QingIntegratedContext extends QingContext
{
    public QingIntegratedContext() {
        super(RequestContext.get().getUserId());
    }
}
