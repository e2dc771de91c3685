package jp.co.ixvano.ebook;

/**
 * The signed-in user's number and session id, as carried (encrypted) in store links and store
 * page parameters.
 */
public class UserSession {
    private String userNo;
    private String sessionId;

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
