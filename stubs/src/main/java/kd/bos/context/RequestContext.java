// Stand-in for the host platform: who is asking, in which org and language.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static RequestContext current = new RequestContext(1L, 0L, "zh_CN");
    private final long userId;
    private final long orgId;
    private final Lang lang;

    public RequestContext(long userId, long orgId, String lang) {
        this.userId = userId;
        this.orgId = orgId;
        this.lang = Lang.from(lang);
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getOrgId() {
        return orgId;
    }

    public Lang getLang() {
        return lang;
    }

    /**
     * The account id is fixed in this stub, whereas the platform returns the account of the
     * current request.
     */
    public String getAccountId() {
        return "standin";
    }

    public String getClient() {
        return "web";
    }

    public String getLoginIP() {
        return "localhost";
    }
}
