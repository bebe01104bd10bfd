// Stand-in for the platform's request context (current user, org and language); the host sets them.
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    /**
     * This stub starts with user 1, org 1 and zh_CN until a setter changes them, while the
     * platform takes these from the signed-in request.
     */
    private long currUserId = 1L;
    private long orgId = 1L;
    private String lang = "zh_CN";

    /** The one context of this process. */
    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    /** The locale id, e.g. "zh_CN". */
    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
