/*
 * Plain data holder for a friend who can be invited, and each one starts out selected.
 */
package com.bralaro.sdks.facebook;

public class FbInviteFriend {
    public String id;
    public String name;
    public String picUrl;
    public boolean isSelected = true;
}
