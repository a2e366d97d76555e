package com.teldelix.stub;

/**
 * /StoreServer/StoreSet/ChangePassword: the caller's password changes when the old one is right
 * and the new one has 6 to 16 characters; then only the new one logs in.
 */
public class PasswordArea {

	static void register(StubServer server) {
		server.route("/StoreServer/StoreSet/ChangePassword", request -> {
			if (!request.account.getString("password").equals(request.get("oldPassword"))) {
				return StubServer.fail("1002", "原密码错误");
			}
			String password = request.get("newPassword");
			if (password.length() < 6 || password.length() > 16) {
				return StubServer.fail("1001", "新密码须为6-16位");
			}
			request.account.put("password", password);
			return StubServer.envelope("1000", "密码修改成功", null);
		});
	}
}
