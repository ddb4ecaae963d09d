/*
 * Value object for a command name and its params string. Equality and hash use both fields, nulls
 * included, with an exact class match. The Expose markers affect only a Gson built to require
 * them.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;

/**
 * 命令消息的参数
 */
public class CmdInfo implements Serializable {
    @Expose
    private String cmd;
    @Expose
    private String params;

    public String getCmd() {
        return cmd;
    }

    public String getParams() {
        return params;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CmdInfo that = (CmdInfo) o;
        // Two infos with the same cmd but different params are not equal.
        return Objects.equals(cmd, that.cmd) && Objects.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cmd, params);
    }
}
