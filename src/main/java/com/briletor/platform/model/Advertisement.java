/*
 * Holds one advertisement entry. Each public field is filled from the JSON key named in its @Model
 * path, so a server key rename means editing that path.
 */
package com.briletor.platform.model;

import com.briletor.platform.json.Jsonable;
import com.briletor.platform.json.Model;

public class Advertisement implements Jsonable
{
    @Model(path = "id")
    public int id;

    @Model(path = "link")
    public String link;

    @Model(path = "imgUrl")
    public String imgUrl;

    @Model(path = "heights")
    public String heights;

    @Model(path = "widths")
    public String widths;

    @Model(path = "text")
    public String text;
}
