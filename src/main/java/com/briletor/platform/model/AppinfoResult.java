/*
 * Carries an app update check response. forceUpdate selects the mode: "0" means no update, "2" a
 * forced one, and any other value, null included, an optional one. versionCode can be compared
 * with the installed version.
 */
package com.briletor.platform.model;

import android.text.TextUtils;

import com.briletor.platform.json.Model;

public class AppinfoResult extends Result
{
    @Model(path = "downloadUrl")
    public String downloadUrl;

    @Model(path = "updateInfo")
    public String updateInfo;

    @Model(path = "forceUpdate")
    public String forceUpdate;

    @Model(path = "md5Code")
    public String md5Code;

    @Model(path = "versionCode")
    public String versionCode;

    /**
     * Needs both an update mode other than "0" and a non-empty download URL. For example,
     * forceUpdate "1" with an empty downloadUrl gives false.
     */
    public boolean canUpdate()
    {
        return this.isShouldUpdate() && !TextUtils.isEmpty(downloadUrl);
    }

    public boolean isForceUpdate()
    {
        return TextUtils.equals(this.forceUpdate, "2");
    }

    public boolean isShouldUpdate()
    {
        // A null forceUpdate is not equal to "0", so a missing field counts as an update being
        // wanted.
        return !TextUtils.equals(this.forceUpdate, "0");
    }

    public boolean isNewerThan(String version)
    {
        // False if either side is null. Numeric codes compare by value; anything else falls back
        // to plain String ordering, character by character.
        if (versionCode == null || version == null)
        {
            return false;
        }
        try
        {
            // For example, "10" against "9" gives true by value, where String ordering alone would
            // give false.
            return Long.parseLong(versionCode) > Long.parseLong(version);
        }
        catch (NumberFormatException e)
        {
            return versionCode.compareTo(version) > 0;
        }
    }
}
