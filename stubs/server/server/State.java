package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's state: read from seed.json at start, then changed only by requests.
 * Accounts with passwords and login tokens, the organisation tree and contacts, seals with their
 * images and sign passwords, device certificates issued to seals, scan-to-sign records, codes
 * "sent" by SMS or e-mail, and the plan counts of the apps. All access is synchronized on this
 * object.
 */
public class State {

    public static class Account {
        public String userId, loginName, email, password, name, idCard, userType, officeId;
        public String auditstate, authState, signPwd, accountCancellation;
        /** cancelled by the method accountCancellation; the field of that name is the login reply's flag */
        public boolean cancelled;
        public String authorizeId;
        public String deviceUuid = "";
    }

    public static class Org {
        public String officeId, orgName;
        public Org parent;
        public final List<Org> children = new ArrayList<>();
        public final List<String> members = new ArrayList<>();
    }

    public static class Contact {
        public String iContactId, iContactName, isOrg, phone, email, orgName, orgPhone, orgAddress, orgEmail;
        public boolean frequent, blocked;
    }

    public static class Seal {
        public String sealId, userId, sealName, sealCode, applyId, algorithm, state, createDate, imgData;
        public int sealType, sealDataType;
        public boolean isDefault, org, cancelled;
    }

    /** A certificate issued to a seal on one device (certApply), fetched again by getCert. */
    public static class DeviceCert {
        public String applyId, userId, deviceId, privateHalf, cerData, algorithm;
    }

    /** A document of the cloud document / contract services (see Cloud). */
    public static class Document {
        public String key, token, fileId, name;
        public byte[] content;
        public String sealData, arithmetic, signature, signedBy;
    }

    public static class App {
        public String appKey, appSecret;
        public int availableNum;
    }

    /** A code "sent" by SMS or e-mail: kept until used or expired. */
    public static class SentCode {
        public String account, codeType, code;
        public long expires;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** token -> userId */
    public final Map<String, String> sessions = new HashMap<>();
    public Org topOrg;
    public String orgPhone, orgAddress, orgEmail, orgAuditState;
    public final Map<String, Org> orgs = new LinkedHashMap<>();
    public final Map<String, Contact> contacts = new LinkedHashMap<>();
    public final Map<String, Seal> seals = new LinkedHashMap<>();
    /** applyId -> issued certificate */
    public final Map<String, DeviceCert> deviceCerts = new HashMap<>();
    public final Map<String, App> apps = new LinkedHashMap<>();
    /** "uuid|receiverid" -> the stored req object of saveScanQRSignData */
    public final Map<String, JsonObject> scanRecords = new HashMap<>();
    /** changeKey -> the seal chosen for scan-to-sign (saveScanQRCodeToken) */
    public final Map<String, JsonObject> scanTokens = new HashMap<>();
    /** uuid of a scanned login QR -> userId (scanLogin) */
    public final Map<String, String> scanLogins = new HashMap<>();
    /** "uuid" of the open API's temporary store -> data (temporary.put.pc.data / get.mobile.data) */
    public final Map<String, String> temporaryData = new HashMap<>();
    /** signAuthCode -> {appKey, sealCode, docHash, used} */
    public final Map<String, JsonObject> signAuthCodes = new HashMap<>();
    /** serviceNum values already charged by subAvailableNum */
    public final Map<String, Integer> chargedServiceNums = new HashMap<>();
    public final Map<String, Document> documents = new LinkedHashMap<>();
    public final List<JsonObject> products = new ArrayList<>();
    /** business platform: api token -> aes key; access token / session id -> userId */
    public final Map<String, String> apiTokens = new HashMap<>();
    public final Map<String, String> businessSessions = new HashMap<>();
    public final List<SentCode> sentCodes = new ArrayList<>();
    public boolean faceCheckPasses = true;
    public JsonObject update;

    private final SecureRandom random = new SecureRandom();

    public static State load(Path seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        State s = new State();
        for (JsonElement e : seed.getAsJsonArray("apps")) {
            JsonObject o = e.getAsJsonObject();
            App a = new App();
            a.appKey = str(o, "appKey");
            a.appSecret = str(o, "appSecret");
            a.availableNum = o.get("availableNum").getAsInt();
            s.apps.put(a.appKey, a);
        }
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.userId = str(o, "userId");
            a.loginName = str(o, "loginName");
            a.email = str(o, "email");
            a.password = str(o, "password");
            a.name = str(o, "name");
            a.idCard = str(o, "idCard");
            a.userType = str(o, "userType");
            a.officeId = str(o, "officeId");
            a.auditstate = str(o, "auditstate");
            a.authState = str(o, "authState");
            a.signPwd = str(o, "signPwd");
            a.accountCancellation = str(o, "accountCancellation");
            a.authorizeId = "AUTH" + a.userId;
            s.accounts.put(a.userId, a);
        }
        JsonObject org = seed.getAsJsonObject("organisation");
        s.orgPhone = str(org, "contactPhone");
        s.orgAddress = str(org, "address");
        s.orgEmail = str(org, "email");
        s.orgAuditState = str(org, "auditState");
        s.topOrg = s.readOrg(org, null);
        for (JsonElement e : seed.getAsJsonArray("contacts")) {
            JsonObject o = e.getAsJsonObject();
            Contact c = new Contact();
            c.iContactId = str(o, "iContactId");
            c.iContactName = str(o, "iContactName");
            c.isOrg = str(o, "isOrg");
            c.phone = str(o, "phone");
            c.email = str(o, "email");
            c.orgName = str(o, "orgName");
            c.orgPhone = str(o, "orgPhone");
            c.orgAddress = str(o, "orgAddress");
            c.orgEmail = str(o, "orgEmail");
            c.frequent = o.get("frequent").getAsBoolean();
            c.blocked = o.get("blocked").getAsBoolean();
            s.contacts.put(c.iContactId, c);
        }
        for (JsonElement e : seed.getAsJsonArray("seals")) {
            JsonObject o = e.getAsJsonObject();
            Seal x = new Seal();
            x.sealId = str(o, "sealId");
            x.userId = str(o, "userId");
            x.sealName = str(o, "sealName");
            x.sealType = o.get("sealType").getAsInt();
            x.sealDataType = o.get("sealDataType").getAsInt();
            x.sealCode = str(o, "sealCode");
            x.applyId = str(o, "applyId");
            x.algorithm = str(o, "algorithm");
            x.state = str(o, "state");
            x.isDefault = o.get("default").getAsBoolean();
            x.org = o.get("org").getAsBoolean();
            x.createDate = str(o, "createDate");
            x.imgData = str(o, "imgData");
            s.seals.put(x.sealId, x);
        }
        for (JsonElement e : seed.getAsJsonArray("documents")) {
            JsonObject o = e.getAsJsonObject();
            Document d = new Document();
            d.key = str(o, "key");
            d.token = str(o, "token");
            d.fileId = str(o, "fileId");
            d.name = str(o, "name");
            d.content = java.util.Base64.getMimeDecoder().decode(str(o, "content"));
            s.documents.put(d.key, d);
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            s.products.add(e.getAsJsonObject());
        }
        s.update = seed.getAsJsonObject("update");
        s.faceCheckPasses = seed.get("faceCheckPasses").getAsBoolean();
        return s;
    }

    private Org readOrg(JsonObject o, Org parent) {
        Org org = new Org();
        org.officeId = str(o, "officeId");
        org.orgName = str(o, "orgName");
        org.parent = parent;
        if (o.has("members")) {
            for (JsonElement m : o.getAsJsonArray("members")) {
                org.members.add(m.getAsString());
            }
        }
        orgs.put(org.officeId, org);
        if (o.has("departments")) {
            for (JsonElement d : o.getAsJsonArray("departments")) {
                org.children.add(readOrg(d.getAsJsonObject(), org));
            }
        }
        return org;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
    }

    // ---- accounts and sessions ----

    public Account findAccount(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (name.equals(a.loginName) || name.equals(a.email) || name.equals(a.userId)) {
                return a;
            }
        }
        return null;
    }

    public String newToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a.userId);
        return token;
    }

    public Account sessionUser(String token) {
        if (token == null) {
            return null;
        }
        String userId = sessions.get(token);
        Account a = userId == null ? null : accounts.get(userId);
        return a == null || a.cancelled ? null : a;
    }

    public void endSessions(String userId) {
        sessions.values().removeIf(userId::equals);
    }

    // ---- codes sent by SMS / e-mail ----

    public String sendCode(String account, String codeType) {
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.removeIf(c -> c.account.equals(account) && c.codeType.equals(codeType));
        SentCode c = new SentCode();
        c.account = account;
        c.codeType = codeType;
        c.code = code;
        c.expires = System.currentTimeMillis() + 5 * 60 * 1000L;
        sentCodes.add(c);
        return code;
    }

    /** Compares with the last code sent to the account (any code type when codeType is null). */
    public boolean checkCode(String account, String codeType, String code, boolean consume) {
        long now = System.currentTimeMillis();
        sentCodes.removeIf(c -> c.expires < now);
        for (SentCode c : sentCodes) {
            if (c.account.equals(account) && (codeType == null || c.codeType.equals(codeType))
                    && c.code.equals(code)) {
                if (consume) {
                    sentCodes.remove(c);
                }
                return true;
            }
        }
        return false;
    }

    public String lastCode(String account) {
        String code = null;
        for (SentCode c : sentCodes) {
            if (c.account.equals(account)) {
                code = c.code;
            }
        }
        return code;
    }

    // ---- organisation ----

    public Org topOf(String officeId) {
        Org o = orgs.get(officeId);
        while (o != null && o.parent != null) {
            o = o.parent;
        }
        return o;
    }

    public boolean orgNameTaken(String name) {
        for (Org o : orgs.values()) {
            if (o.orgName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public List<Account> membersUnder(Org org) {
        List<Account> list = new ArrayList<>();
        collectMembers(org, list);
        return list;
    }

    private void collectMembers(Org org, List<Account> list) {
        for (String id : org.members) {
            Account a = accounts.get(id);
            if (a != null && !a.cancelled) {
                list.add(a);
            }
        }
        for (Org c : org.children) {
            collectMembers(c, list);
        }
    }

    // ---- seals ----

    public List<Seal> sealsOf(String userId) {
        List<Seal> list = new ArrayList<>();
        for (Seal s : seals.values()) {
            if (s.userId.equals(userId) && !s.cancelled) {
                list.add(s);
            }
        }
        return list;
    }

    public Seal sealByApplyId(String applyId) {
        for (Seal s : seals.values()) {
            if (s.applyId.equals(applyId)) {
                return s;
            }
        }
        return null;
    }

    public Document documentByFileId(String fileId) {
        for (Document d : documents.values()) {
            if (d.fileId.equals(fileId)) {
                return d;
            }
        }
        return null;
    }

    public App app(String appKey) {
        return apps.get(appKey == null ? "" : appKey);
    }

    public JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }
}
