/*
 * A plain holder for one game role's ids, names, level and VIP level, which turns those values
 * into a JSON object. Its fields are public, so code can set them directly, and the setters add no
 * checks.
 */
package com.mitetor.Bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game role the SDK acts for. toString gives the role as JSON, which WebviewActivity parses
 * and UluHelper.setUluRole stores.
 */
public class ULURole {
    public String roleId;
    public String roleName;
    public String roleLevel;
    public String serverId;
    public String serverName;
    /**
     * An int, so a role whose VIP level is never set has 0, while every unset String field stays
     * null.
     */
    public int vipLevel;

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value drops the key, so any unset String field is left
            // out of the JSON rather than written as null.
            json.put("roleId", roleId);
            json.put("roleName", roleName);
            json.put("roleLevel", roleLevel);
            json.put("serverId", serverId);
            json.put("serverName", serverName);
            // Always written, as 0 when never set.
            json.put("vipLevel", vipLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
