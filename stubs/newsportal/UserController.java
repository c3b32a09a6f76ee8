// Stand-in for the news-portal server: accounts and the small controllers around them
// (/User/, /Verification/, /QQ/, /WeiXin/, /SinaWeiBo/, /InviteCode/, /Feedback/, /InstallDevices/).
// Passwords arrive as the app sends them (the MD5 hex of the typed text, or a third-party access
// token) and are compared in that form.
package newsportal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static newsportal.NewsPortalServer.newGuid;
import static newsportal.NewsPortalServer.now;
import static newsportal.PortalData.str;
import static newsportal.PortalData.userView;

class UserController {
    private static final Random RANDOM = new Random();

    static void register(final NewsPortalServer s) {
        final PortalData d = s.data;
        s.route("/User/login.json", r -> {
            JsonObject u = d.userByAccount(r.text("UserName"));
            if (u == null || !str(u, "Password").equalsIgnoreCase(r.text("Password"))) {
                throw new NewsPortalServer.Fail("用户名或密码错误");
            }
            r.login(u);
            return userView(u);
        });
        s.route("/User/logout.json", r -> {
            r.login(null);
            return null;
        });
        s.route("/User/register.json", r -> {
            String account = r.need("UserName", "请输入手机号或邮箱");
            if (d.userByAccount(account) != null) {
                throw new NewsPortalServer.Fail("该账户已存在");
            }
            String password = password(r);
            checkCode(d, account, r);
            JsonObject u = new JsonObject();
            u.addProperty("Guid", newGuid());
            u.addProperty("UserName", account);
            u.addProperty(account.contains("@") ? "Email" : "Phone", account);
            u.addProperty("Password", password);
            newUser(d, u, r);
            return userView(u);
        });
        s.route("/User/findPassword.json", r -> {
            String account = r.need("UserName", "请输入手机号或邮箱");
            JsonObject u = d.userByAccount(account);
            if (u == null) {
                throw new NewsPortalServer.Fail("该账号未注册");
            }
            String password = password(r);
            checkCode(d, account, r);
            u.addProperty("Password", password);
            return null;
        });
        s.route("/User/isUnique.json", r -> {
            JsonObject u = d.userByAccount(r.text("UserName"));
            List<JsonObject> l = new ArrayList<>();
            if (u != null) {
                JsonObject o = new JsonObject();
                o.addProperty("Guid", str(u, "Guid"));
                l.add(o);
            }
            return NewsPortalServer.list(l);
        });
        s.route("/User/changePwd.json", r -> {
            JsonObject u = r.needUser();
            if (!str(u, "Password").equalsIgnoreCase(r.text("OldPassword"))) {
                throw new NewsPortalServer.Fail("原密码错误");
            }
            u.addProperty("Password", password(r));
            return null;
        });
        s.route("/User/editUserName.json", r -> {
            JsonObject u = r.userOrGuid();
            String name = r.need("UserName", "请输入昵称");
            if (name.length() > 10) {
                throw new NewsPortalServer.Fail("昵称不能超过10个字");
            }
            unused(d, name, u, "该昵称已被使用");
            u.addProperty("UserName", name);
            return userView(u);
        });
        s.route("/User/editPhone.json", r -> {
            JsonObject u = r.userOrGuid();
            String phone = r.need("Phone", "请输入手机号");
            unused(d, phone, u, "该手机号已被使用");
            checkCode(d, phone, r);
            u.addProperty("Phone", phone);
            return userView(u);
        });
        s.route("/User/editEmail.json", r -> {
            JsonObject u = r.userOrGuid();
            String email = r.need("Email", "请输入邮箱");
            unused(d, email, u, "该邮箱已被使用");
            checkCode(d, email, r);
            u.addProperty("Email", email);
            return userView(u);
        });
        s.route("/User/userInfo.json", r -> userView(r.userOrGuid()));
        s.route("/User/uploadHeadPhoto.json", r -> {
            JsonObject u = r.userOrGuid();
            if (!r.files.containsKey("Photo")) {
                throw new NewsPortalServer.Fail("请选择头像");
            }
            u.addProperty("HeadPhoto", s.saveUpload(r.files.get("Photo").get(0)));
            return userView(u);
        });
        s.route("/User/myPoint.json", r -> NewsPortalServer.page(PortalData.mine(d.pointRecords, r.needUser()), r));

        s.route("/Verification/addVerificationCode.json", r -> {
            String input = r.need("UserInput", "请输入手机号或邮箱");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            d.codes.put(input, code);
            System.out.println("newsportal: verification code for " + input + ": " + code);
            JsonObject v = new JsonObject();
            v.addProperty("Code", code);
            return v;
        });

        for (final String platform : new String[]{"QQ", "WeiXin", "SinaWeiBo"}) {
            s.route("/" + platform + "/login.json", r -> {
                String openId = r.need("OpenId", "授权失败");
                String token = r.need("AccessToken", "授权失败");
                JsonObject u = null;
                for (JsonObject o : d.users.values()) {
                    if (str(o, "OpenId").equals(openId)) {
                        u = o;
                    }
                }
                if (u == null) {
                    String name = r.text("UserName").isEmpty() ? platform + "用户" : r.text("UserName");
                    String unique = name;
                    for (int i = 2; d.userByAccount(unique) != null; i++) {
                        unique = name + i;
                    }
                    u = new JsonObject();
                    u.addProperty("Guid", newGuid());
                    u.addProperty("UserName", unique);
                    u.addProperty("HeadPhoto", r.text("PhotoUrl"));
                    u.addProperty("OpenId", openId);
                    u.addProperty("Password", token);
                    newUser(d, u, r);
                } else {
                    // The app later logs in again through /User/login.json with this token.
                    u.addProperty("Password", token);
                    r.login(u);
                }
                return userView(u);
            });
        }

        s.route("/InviteCode/create.json", r -> {
            JsonObject u = r.needUser();
            if (str(u, "InviteCode").isEmpty()) {
                String code;
                do {
                    code = "";
                    for (int i = 0; i < 6; i++) {
                        code += "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32));
                    }
                } while (inviter(d, code) != null);
                u.addProperty("InviteCode", code);
                System.out.println("newsportal: invite code " + code + " created for " + str(u, "UserName"));
            }
            JsonObject row = new JsonObject();
            row.addProperty("Guid", str(u, "Guid"));
            row.addProperty("InviteCode", str(u, "InviteCode"));
            List<JsonObject> rows = new ArrayList<>();
            rows.add(row);
            JsonObject v = NewsPortalServer.page(rows, r);
            v.addProperty("InviteCode", str(u, "InviteCode"));
            return v;
        });
        s.route("/InviteCode/log.json", r -> {
            String code = r.need("InviteCode", "请输入邀请码");
            if (inviter(d, code) == null) {
                throw new NewsPortalServer.Fail("邀请码不存在");
            }
            JsonObject log = new JsonObject();
            log.addProperty("Guid", newGuid());
            log.addProperty("InviteCode", code);
            log.addProperty("InstallDevicesId", r.text("InstallDevicesId"));
            log.addProperty("UserId", r.user() == null ? "" : str(r.user(), "Guid"));
            log.addProperty("PostDate", now());
            d.inviteLogs.add(log);
            System.out.println("newsportal: invite code " + code + " entered on device " + r.text("InstallDevicesId"));
            return null;
        });

        s.route("/Feedback/edit.json", r -> {
            JsonObject f = new JsonObject();
            f.addProperty("Guid", newGuid());
            f.addProperty("Content", r.need("Content", "请输入反馈内容"));
            f.addProperty("UserId", r.user() == null ? "" : str(r.user(), "Guid"));
            f.addProperty("PostDate", now());
            d.feedback.add(f);
            return null;
        });

        s.route("/InstallDevices/register.json", r -> {
            JsonObject device = new JsonObject();
            for (String k : new String[]{"Guid", "Device", "PackageName", "Version", "Os", "Latitude", "Longitude"}) {
                device.addProperty(k, r.text(k));
            }
            d.devices.put(r.text("Guid"), device);
            JsonObject v = new JsonObject();
            v.addProperty("Version", d.version);
            return v;
        });
    }

    private static String password(Request r) throws NewsPortalServer.Fail {
        String password = r.need("Password", "请输入密码");
        if (!password.equals(r.text("RePassword"))) {
            throw new NewsPortalServer.Fail("两次输入的密码不一致");
        }
        return password;
    }

    /** The code sent to the phone, email or account must be the one given as ValideCode; it is used up. */
    private static void checkCode(PortalData d, String to, Request r) throws NewsPortalServer.Fail {
        String code = d.codes.get(to);
        if (code == null || !code.equals(r.text("ValideCode"))) {
            throw new NewsPortalServer.Fail("验证码错误");
        }
        d.codes.remove(to);
    }

    private static void unused(PortalData d, String account, JsonObject self, String msg) throws NewsPortalServer.Fail {
        JsonObject other = d.userByAccount(account);
        if (other != null && other != self) {
            throw new NewsPortalServer.Fail(msg);
        }
    }

    /** Stores a new account, gives it the welcome points and logs it in. */
    private static void newUser(PortalData d, JsonObject u, Request r) {
        d.addUser(u);
        d.addPoints(u, d.registerPoints, "注册赠送积分");
        r.login(u);
    }

    private static JsonObject inviter(PortalData d, String code) {
        for (JsonObject u : d.users.values()) {
            if (str(u, "InviteCode").equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }
}
