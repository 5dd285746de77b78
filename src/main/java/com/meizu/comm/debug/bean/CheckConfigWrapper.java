/*
 * Serializable envelope whose single data field carries a list of CheckConfig entries, stored and
 * returned as given.
 */
package com.meizu.comm.debug.bean;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class CheckConfigWrapper implements Serializable {
    private static final long serialVersionUID = -7484324883254351357L;
    private List<CheckConfig> data;

    public List<CheckConfig> getData() {
        return data;
    }

    public void setData(List<CheckConfig> data) {
        this.data = data;
    }
}
