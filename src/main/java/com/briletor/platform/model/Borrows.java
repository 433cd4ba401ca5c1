/*
 * Extends Result with the loan array and the count sent beside it.
 */
package com.briletor.platform.model;

import com.briletor.platform.json.Model;

public class Borrows extends Result
{
    @Model(path = "borrowInfoListBo")
    public Borrow[] mBorrows;

    @Model(path = "borrowInfoListBoCount")
    public int borrowInfoListBoCount;
}
