/*
 * Serializable holder that pairs a user id string with a typed list of response items. It is built
 * either empty and filled through the setters, or in one step with the two-argument constructor.
 */
package com.oblator.swit.smartswitch.elanbon;

import java.io.Serializable;
import java.util.List;

/**
 * Brief Generic Entity
 */
public class RSClient<T> implements Serializable {

    private String userUid;
    private List<T> respBody;

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public List<T> getRespBody() {
        return respBody;
    }

    public void setRespBody(List<T> respBody) {
        this.respBody = respBody;
    }

    public RSClient(String userUid, List<T> respBody) {
        this.userUid = userUid;
        this.respBody = respBody;
    }

    public RSClient() {
    }
}
