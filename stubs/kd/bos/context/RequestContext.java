/*
 * Stand-in for the web platform's request context: who is signed in on the current request's thread. The host
 * (kd.bos.web.WebHost) sets it before each call and clears it afterwards.
 */
package kd.bos.context;

public class RequestContext
{
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

    private final String userId;
    private final String globalSessionId;

    public RequestContext(String userId, String globalSessionId) {
        this.userId = userId;
        this.globalSessionId = globalSessionId;
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** Signs the current thread in as this context; null signs it out. */
    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public String getUserId() {
        return userId;
    }

    public String getGlobalSessionId() {
        return globalSessionId;
    }
}
