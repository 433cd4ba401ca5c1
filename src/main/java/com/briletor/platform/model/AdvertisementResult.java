/*
 * Extends Result with the advertisement array and a count that is read as its own value, not taken
 * from the array length.
 */
package com.briletor.platform.model;

import com.briletor.platform.json.Model;

public class AdvertisementResult extends Result
{
    @Model(path = "advertListBo")
    public Advertisement[] mAdvertisements;

    @Model(path = "advertListBoCount")
    public int mAdvertisementsCount;
}
