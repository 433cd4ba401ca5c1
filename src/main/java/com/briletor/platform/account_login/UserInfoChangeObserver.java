/*
 * Callback contract for user-info changes, given new and old values, and for borrow-info changes;
 * the nested adapter's empty methods let listeners override only one.
 */
package com.briletor.platform.account_login;

import com.briletor.platform.model.UserInfo;

public interface UserInfoChangeObserver {
    void onUserInfoChange(UserInfo newInfo, UserInfo oldInfo);
    void onBorrowInfoChange();
    public static class UserInfoChangeAdapter implements UserInfoChangeObserver {

        @Override
        public void onUserInfoChange(UserInfo newInfo, UserInfo oldInfo) {

        }

        @Override
        public void onBorrowInfoChange() {

        }
    }
}
