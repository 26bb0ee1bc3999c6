/*
 * Enum of fifteen constants with no fields, methods or constructor.
 */
package com.bralaro.sdks.game.common;

public enum WinType {
	FacebookLike, Login, Account,
	Web, ChangePassword, UpgradeAccount, RCLogin, Services, FBShare, Community,GoogleLogin,
	FbLogin, FbInviteFriend, GoogleGame, Permission
}
