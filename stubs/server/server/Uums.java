package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.melrodex.pdfdroid.analysis.AES;
import org.melrodex.pdfdroid.analysis.Xmlread;

import java.util.ArrayList;
import java.util.List;

/**
 * The UUMS "method" RPC at BaseData.BASE_URL. The body is Base64 (Xmlread.getFromBASE64ByteEncode)
 * of {"method":…, "token": AES.jiami(token), "userId":…, "req":{…}}; the reply is Base64 of
 * {"status":…, "msg":…, "data":…}, which HttpSender decodes with Xmlread.getFromBASE64StringUtf.
 * Status "0000" is success, "9999" a token that is not (or no longer) valid, "0002"/"0003" the
 * name checks' "taken"/"free"; any other failure is "0001" with a message. "data" is always
 * present, since the callers call getData().toString(). The login record's names (user, top organisation), contact, organisation and
 * seal-list names (and the contact's organisation address) are sent Base64-encoded: the screens decode them.
 */
public class Uums {

    static final String OK = "0000";
    static final String FAIL = "0001";
    static final String RELOGIN = "9999";

    public static String handle(State s, String body) {
        JsonObject reply;
        String plain = Xmlread.getFromBASE64StringUtf(body.trim());
        JsonObject in = null;
        try {
            in = plain == null ? null : JsonParser.parseString(plain).getAsJsonObject();
        } catch (RuntimeException e) {
            in = null;
        }
        if (in == null || !in.has("method")) {
            reply = reply(FAIL, "请求格式错误", null);
        } else {
            String method = State.str(in, "method");
            StubServer.log("UUMS method " + method);
            JsonObject req = in.has("req") && in.get("req").isJsonObject() ? in.getAsJsonObject("req") : new JsonObject();
            reply = call(s, method, in, req);
            if (reply == null) {
                reply = reply(FAIL, "不支持的方法: " + method, null);
            }
        }
        return Xmlread.getFromBASE64ByteEncode(reply.toString());
    }

    static JsonObject reply(String status, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (data == null) {
            o.addProperty("data", "");
        } else {
            o.add("data", data);
        }
        return o;
    }

    /** Text sent through AES.jiami: decrypted; text that does not decrypt is taken as it is. */
    static String unAes(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        String p = AES.jiemi(s);
        return p == null ? s : p;
    }

    /** Text sent Base64-encoded (Xmlread.getFromBASE64ByteEncode). */
    static String unB64(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        String p = Xmlread.getFromBASE64StringUtf(s);
        return p == null ? s : p;
    }

    /** A login name sent either as it is or Base64-encoded. */
    static State.Account account(State s, String name) {
        State.Account a = s.findAccount(name);
        return a != null ? a : s.findAccount(unB64(name));
    }

    /** An e-mail code's address: the e-mail on record when the name is an account's login name. */
    static String mailbox(State s, String name) {
        State.Account a = name == null || name.contains("@") ? null : s.findAccount(name);
        return a == null || a.email.isEmpty() ? name : a.email;
    }

    private static JsonObject call(State s, String method, JsonObject in, JsonObject req) {
        switch (method) {
            case "login":
                return login(s, req);
            case "sendSMS":
            case "sendEmailValicode":
                return sendCode(s, method, req);
            case "checkValideCode": {
                String name = "6".equals(State.str(req, "codeType")) ? mailbox(s, unB64(State.str(req, "loginName")))
                        : unB64(State.str(req, "loginName"));
                if (s.checkCode(name, State.str(req, "codeType"), State.str(req, "valideCode"), false)) {
                    return reply(OK, "校验成功", null);
                }
                return reply(FAIL, "验证码错误或已过期", null);
            }
            case "checkLoginName":
                return s.findAccount(unB64(State.str(req, "loginName"))) != null
                        ? reply("0002", "账号已存在", null) : reply("0003", "账号可用", null);
            case "checkOfficeName":
                return s.orgNameTaken(unB64(State.str(req, "officeName")))
                        ? reply("0002", "企业名称已存在", null) : reply("0003", "企业名称可用", null);
            case "getScanQRSignData": {
                String key = State.str(req, "uuid") + "|" + State.str(req, "receiverid");
                JsonObject rec = s.scanRecords.remove(key);
                return rec == null ? reply(FAIL, "暂无数据", null) : reply(OK, "成功", rec);
            }
            case "saveScanQRSignData":
                return saveScanQRSignData(s, req);
            default:
                break;
        }
        // every other method acts for the logged-in user given by the token
        State.Account user = s.sessionUser(unAes(State.str(in, "token")));
        boolean known = true;
        switch (method) {
            case "logOut": case "getUserAuditState": case "getEnterpriseUserInfo": case "getSealAndCertCount":
            case "getSealList": case "getSealImgInfo": case "updateSeal": case "checkSignPwd": case "resetSignPwd":
            case "saveScanQRCodeToken": case "scanLogin": case "modifyPwd": case "modifyEmailOrPhone":
            case "accountCancellation": case "getTopOrChildOrg": case "getAllUsers": case "queryContact":
            case "queryBlackUserList": case "getContactInfo":
                break;
            default:
                known = false;
        }
        if (!known) {
            return null;
        }
        if (user == null) {
            return reply(RELOGIN, "登录已失效，请重新登录", null);
        }
        switch (method) {
            case "logOut":
                s.sessions.remove(unAes(State.str(in, "token")));
                return reply(OK, "退出成功", null);
            case "getUserAuditState":
                return reply(OK, "成功", loginInfo(s, user, unAes(State.str(in, "token"))));
            case "getEnterpriseUserInfo": {
                State.Org top = s.topOf(State.str(req, "officeId"));
                if (top == null) {
                    return reply(FAIL, "企业不存在", null);
                }
                JsonObject d = new JsonObject();
                d.addProperty("officeId", top.officeId);
                d.addProperty("officeName", top.orgName);
                d.addProperty("contactPhone", s.orgPhone);
                d.addProperty("address", Xmlread.getFromBASE64ByteEncode(s.orgAddress));
                d.addProperty("email", s.orgEmail);
                return reply(OK, "成功", d);
            }
            case "getSealAndCertCount":
                return sealAndCertCount(s, user, State.str(req, "countType"));
            case "getSealList":
                return sealList(s, user, req);
            case "getSealImgInfo": {
                State.Seal seal = s.seals.get(State.str(req, "sealId"));
                if (seal == null || !seal.userId.equals(user.userId) || seal.cancelled) {
                    return reply(FAIL, "印章不存在", null);
                }
                JsonObject d = new JsonObject();
                d.addProperty("sealId", seal.sealId);
                d.addProperty("imgData", seal.imgData);
                return reply(OK, "成功", d);
            }
            case "updateSeal":
                return updateSeal(s, user, State.str(req, "sealId"), State.str(req, "operType"));
            case "checkSignPwd": {
                if (user.signPwd == null || user.signPwd.isEmpty()) {
                    return reply(FAIL, "尚未设置签章密码", null);
                }
                return user.signPwd.equals(unAes(State.str(req, "signPwd")))
                        ? reply(OK, "签章密码正确", null) : reply(FAIL, "签章密码错误", null);
            }
            case "resetSignPwd": {
                String pwd = unAes(State.str(req, "newSignPwd"));
                if (pwd == null || !pwd.matches("\\d{6}")) {
                    return reply(FAIL, "签章密码须为6位数字", null);
                }
                user.signPwd = pwd;
                return reply(OK, "签章密码重置成功", null);
            }
            case "saveScanQRCodeToken": {
                State.Seal seal = s.seals.get(State.str(req, "sealId"));
                if (seal == null || !seal.userId.equals(user.userId) || seal.cancelled) {
                    return reply(FAIL, "印章不存在", null);
                }
                String changeKey = unAes(State.str(req, "changeKey"));
                if (changeKey == null || changeKey.isEmpty()) {
                    return reply(FAIL, "二维码信息有误", null);
                }
                JsonObject rec = new JsonObject();
                rec.addProperty("userId", user.userId);
                rec.addProperty("sealId", seal.sealId);
                rec.addProperty("sealName", seal.sealName);
                rec.addProperty("sealType", State.str(req, "sealType"));
                rec.addProperty("sealImg", seal.imgData);
                rec.addProperty("uuid", State.str(req, "uuid"));
                s.scanTokens.put(changeKey, rec);
                return reply(OK, "印章已提交", null);
            }
            case "scanLogin": {
                String uuid = State.str(req, "uuid");
                if (uuid.isEmpty()) {
                    return reply(FAIL, "二维码信息有误", null);
                }
                s.scanLogins.put(uuid, user.userId);
                return reply(OK, "扫码登录成功", null);
            }
            case "modifyPwd": {
                String old = unAes(State.str(req, "password"));
                String neu = unAes(State.str(req, "newPassword"));
                if (!user.password.equals(old)) {
                    return reply(FAIL, "原密码错误", null);
                }
                if (neu == null || neu.isEmpty()) {
                    return reply(FAIL, "新密码不能为空", null);
                }
                user.password = neu;
                s.endSessions(user.userId);
                return reply(OK, "密码修改成功，请重新登录", null);
            }
            case "modifyEmailOrPhone": {
                String account = unAes(State.str(req, "newAccount"));
                if (account == null || account.isEmpty()) {
                    return reply(FAIL, "新账号不能为空", null);
                }
                if (s.findAccount(account) != null) {
                    return reply("0002", "该账号已存在", null);
                }
                if (!s.checkCode(account, null, State.str(req, "verificationCode"), true)) {
                    return reply(FAIL, "验证码错误或已过期", null);
                }
                if (account.contains("@")) {
                    user.email = account;
                } else {
                    user.loginName = account;
                }
                return reply(OK, "修改成功", null);
            }
            case "accountCancellation": {
                State.Account named = account(s, State.str(req, "loginName"));
                if (named != user) {
                    return reply(FAIL, "账号不符", null);
                }
                user.cancelled = true;
                s.endSessions(user.userId);
                return reply(OK, "账号已注销", null);
            }
            case "getTopOrChildOrg":
                return org(s, State.str(req, "officeId"), State.str(req, "isTop"));
            case "getAllUsers": {
                State.Org top = s.topOf(user.officeId);
                List<JsonObject> list = new ArrayList<>();
                if (top != null) {
                    for (State.Account a : s.membersUnder(top)) {
                        list.add(user(a));
                    }
                }
                return reply(OK, "成功", s.toArray(list));
            }
            case "queryContact": {
                String type = State.str(req, "queryType");
                String name = unB64(State.str(req, "queryName"));
                List<JsonObject> list = new ArrayList<>();
                for (State.Contact c : s.contacts.values()) {
                    if (c.blocked) {
                        continue;
                    }
                    if ("0".equals(type) ? c.frequent : (name != null && !name.isEmpty() && c.iContactName.contains(name))) {
                        list.add(contact(c));
                    }
                }
                if (!"0".equals(type) && name != null && !name.isEmpty()) {
                    State.Org top = s.topOf(user.officeId);
                    if (top != null) {
                        for (State.Account a : s.membersUnder(top)) {
                            if (a.name.contains(name)) {
                                list.add(user(a));
                            }
                        }
                    }
                }
                return reply(OK, "成功", s.toArray(list));
            }
            case "queryBlackUserList": {
                List<JsonObject> list = new ArrayList<>();
                for (State.Contact c : s.contacts.values()) {
                    if (c.blocked) {
                        list.add(contact(c));
                    }
                }
                return reply(OK, "成功", s.toArray(list));
            }
            case "getContactInfo":
                return contactInfo(s, State.str(req, "iContactId"));
            default:
                return null;
        }
    }

    private static JsonObject login(State s, JsonObject req) {
        State.Account a = account(s, State.str(req, "loginName"));
        String password = unAes(State.str(req, "password"));
        if (a == null || !a.password.equals(password)) {
            return reply(FAIL, "用户名或密码错误", null);
        }
        if (a.cancelled) {
            return reply(FAIL, "该账号已注销", null);
        }
        String uuid = unAes(State.str(req, "uuid"));
        if (uuid != null) {
            a.deviceUuid = uuid;
        }
        String token = s.newToken(a);
        StubServer.log("login of " + a.loginName + " -> token issued");
        return reply(OK, "登录成功", loginInfo(s, a, token));
    }

    /** The login record the app keeps (LoginSuccessInfo). */
    static JsonObject loginInfo(State s, State.Account a, String token) {
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("userId", a.userId);
        d.addProperty("loginName", a.loginName);
        d.addProperty("name", Xmlread.getFromBASE64ByteEncode(a.name));
        d.addProperty("idCard", a.idCard);
        d.addProperty("userType", a.userType);
        d.addProperty("officeId", a.officeId);
        d.addProperty("auditstate", a.auditstate);
        d.addProperty("authState", a.authState);
        d.addProperty("haveSignPwd", a.signPwd == null || a.signPwd.isEmpty() ? "0" : "1");
        d.addProperty("accountCancellation", a.accountCancellation);
        State.Org top = s.topOf(a.officeId);
        d.addProperty("topOfficeId", top == null ? "" : top.officeId);
        d.addProperty("topOfficeName", top == null ? "" : Xmlread.getFromBASE64ByteEncode(top.orgName));
        d.addProperty("topOfficeEmali", top == null ? "" : s.orgEmail);
        d.addProperty("officeAuditState", top == null ? "0" : s.orgAuditState);
        return d;
    }

    private static JsonObject sendCode(State s, String method, JsonObject req) {
        boolean email = method.equals("sendEmailValicode");
        String name = email ? mailbox(s, unB64(State.str(req, "loginName"))) : unB64(State.str(req, "loginName"));
        if (name == null || name.isEmpty() || (email ? !name.contains("@") : !name.matches("1\\d{10}"))) {
            return reply(FAIL, email ? "邮箱格式错误" : "手机号格式错误", null);
        }
        String codeType = email ? "6" : State.str(req, "codeType");
        if ("1".equals(codeType) && s.findAccount(name) == null) {
            return reply(FAIL, "账号不存在", null);
        }
        String code = s.sendCode(name, codeType);
        // No SMS or e-mail goes out from this stub: the code that State.sendCode returns is only
        // written to this server's log.
        StubServer.log((email ? "E-MAIL" : "SMS") + " to " + name + " (codeType " + codeType + "): code " + code);
        return reply(OK, "验证码已发送", null);
    }

    private static JsonObject saveScanQRSignData(State s, JsonObject req) {
        String uuid = State.str(req, "uuid");
        String receiver = State.str(req, "receiverid");
        String signData = State.str(req, "sign_data");
        if (uuid.isEmpty() || receiver.isEmpty()) {
            return reply(FAIL, "参数有误", null);
        }
        JsonObject inner;
        try {
            inner = JsonParser.parseString(Xmlread.getFromBASE64StringUtf(signData)).getAsJsonObject();
        } catch (RuntimeException e) {
            return reply(FAIL, "sign_data 格式错误", null);
        }
        String operate = State.str(inner, "operate");
        if (operate.equals("delete")) {
            // withdrawing a scan-signed record: everything kept under this uuid goes
            int before = s.scanRecords.size();
            s.scanRecords.keySet().removeIf(k -> k.startsWith(uuid + "|"));
            s.scanTokens.remove(uuid);
            StubServer.log("scan record " + uuid + " withdrawn (" + (before - s.scanRecords.size()) + " entries)");
            return reply(OK, "撤销成功", null);
        }
        if (operate.isEmpty()) {
            return reply(FAIL, "缺少 operate", null);
        }
        if (operate.equals("sign")) {
            // the signature value goes to the PC only when it is a PKCS#7 made with a certificate
            // this server issued
            JsonObject p7 = MobileSeal.parse(State.str(inner, "signData"));
            String why = p7 == null ? "signData 格式错误" : StubServer.ca().checkSignedData(State.str(p7, "p7Data"));
            if (why != null) {
                StubServer.log("scan record " + uuid + " refused: " + why);
                return reply(FAIL, "签名值无效", null);
            }
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("uuid", uuid);
        rec.addProperty("receiverid", receiver);
        rec.addProperty("sign_data", signData);
        s.scanRecords.put(uuid + "|" + receiver, rec);
        StubServer.log("scan record " + uuid + " from " + receiver + ": " + operate);
        return reply(OK, "保存成功", null);
    }

    private static JsonObject sealAndCertCount(State s, State.Account user, String countType) {
        boolean org = "1".equals(countType);
        if (!org && !"2".equals(countType)) {
            return reply(FAIL, "countType 有误", null);
        }
        int seals = 0;
        int certs = 0;
        for (State.Seal seal : s.sealsOf(user.userId)) {
            if (seal.org == org) {
                seals++;
                if (s.deviceCerts.containsKey(seal.applyId)) {
                    certs++;
                }
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("sealCount", String.valueOf(seals));
        d.addProperty("certCount", String.valueOf(certs));
        return reply(OK, "成功", d);
    }

    private static JsonObject sealList(State s, State.Account user, JsonObject req) {
        List<State.Seal> all = s.sealsOf(user.userId);
        int pageNo = parse(State.str(req, "pageNo"), 1);
        int pageSize = parse(State.str(req, "pageSize"), 8);
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i >= 0 && i < all.size() && i < pageNo * pageSize; i++) {
            State.Seal seal = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("sealId", seal.sealId);
            o.addProperty("sealName", Xmlread.getFromBASE64ByteEncode(seal.sealName));
            o.addProperty("sealType", seal.sealType);
            o.addProperty("sealTypeText", seal.sealType == 1 ? "电子公章" : seal.sealType == 2 ? "图片印章" : "模板印章");
            o.addProperty("createDate", seal.createDate);
            o.addProperty("sealDefault", seal.isDefault);
            o.addProperty("sealSource", 0);
            page.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total", all.size());
        d.add("iSeals", page);
        return reply(OK, "成功", d);
    }

    private static JsonObject updateSeal(State s, State.Account user, String sealId, String operType) {
        State.Seal seal = s.seals.get(sealId);
        if (seal == null || !seal.userId.equals(user.userId) || seal.cancelled) {
            return reply(FAIL, "印章不存在", null);
        }
        if ("1".equals(operType)) {
            for (State.Seal other : s.sealsOf(user.userId)) {
                other.isDefault = other == seal;
            }
            return reply(OK, "已设为默认印章", null);
        } else if ("0".equals(operType)) {
            seal.cancelled = true;
            seal.isDefault = false;
            return reply(OK, "印章已注销", null);
        }
        return reply(FAIL, "operType 有误", null);
    }

    private static JsonObject org(State s, String officeId, String isTop) {
        State.Org org = s.orgs.get(officeId);
        if (org == null) {
            return reply(FAIL, "机构不存在", null);
        }
        if ("0".equals(isTop)) {
            return reply(OK, "成功", childOrg(s, s.topOf(officeId)));
        }
        JsonArray users = directUsers(s, org);
        JsonArray children = new JsonArray();
        for (State.Org c : org.children) {
            children.add(childOrg(s, c));
        }
        JsonObject d = new JsonObject();
        d.add("iAllUsers", users);
        d.add("iChildOrgInfos", children);
        d.addProperty("total", String.valueOf(users.size() + children.size()));
        return reply(OK, "成功", d);
    }

    private static JsonObject childOrg(State s, State.Org org) {
        JsonObject o = new JsonObject();
        o.addProperty("officeId", org.officeId);
        o.addProperty("orgName", Xmlread.getFromBASE64ByteEncode(org.orgName));
        o.addProperty("hasChild", !org.children.isEmpty());
        List<State.Account> members = s.membersUnder(org);
        o.addProperty("userSize", members.size());
        JsonArray users = directUsers(s, org);
        o.add("iAllUsers", users);
        return o;
    }

    /** The org's own members, without the cancelled ones. */
    private static JsonArray directUsers(State s, State.Org org) {
        JsonArray users = new JsonArray();
        for (String id : org.members) {
            State.Account a = s.accounts.get(id);
            if (a != null && !a.cancelled) {
                users.add(user(a));
            }
        }
        return users;
    }

    private static JsonObject user(State.Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("iContactId", a.userId);
        o.addProperty("iContactName", Xmlread.getFromBASE64ByteEncode(a.name));
        o.addProperty("isOrg", "0");
        return o;
    }

    private static JsonObject contact(State.Contact c) {
        JsonObject o = new JsonObject();
        o.addProperty("iContactId", c.iContactId);
        o.addProperty("iContactName", Xmlread.getFromBASE64ByteEncode(c.iContactName));
        o.addProperty("isOrg", c.isOrg);
        return o;
    }

    private static JsonObject contactInfo(State s, String id) {
        JsonObject d = new JsonObject();
        State.Contact c = s.contacts.get(id);
        if (c != null) {
            d.addProperty("icontactPhone", c.phone);
            d.addProperty("icontactEmail", c.email);
            d.addProperty("icontactOrgName", Xmlread.getFromBASE64ByteEncode(c.orgName));
            d.addProperty("icontactOrgPhone", c.orgPhone);
            d.addProperty("icontactOrgAddress", Xmlread.getFromBASE64ByteEncode(c.orgAddress));
            d.addProperty("icontactOrgEmail", c.orgEmail);
            return reply(OK, "成功", d);
        }
        State.Account a = s.accounts.get(id);
        if (a == null) {
            return reply(FAIL, "联系人不存在", null);
        }
        State.Org org = s.orgs.get(a.officeId);
        State.Org top = s.topOf(a.officeId);
        d.addProperty("icontactPhone", a.loginName);
        d.addProperty("icontactEmail", a.email);
        d.addProperty("icontactOrgName", Xmlread.getFromBASE64ByteEncode(org == null ? "" : (top != null && top != org ? top.orgName + " " : "") + org.orgName));
        d.addProperty("icontactOrgPhone", s.orgPhone);
        d.addProperty("icontactOrgAddress", Xmlread.getFromBASE64ByteEncode(s.orgAddress));
        d.addProperty("icontactOrgEmail", s.orgEmail);
        return reply(OK, "成功", d);
    }

    static int parse(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
