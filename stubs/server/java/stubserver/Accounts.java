package stubserver;

import static stubserver.BackendServer.NOT_AUTHORISED;
import static stubserver.BackendServer.FAILED;
import static stubserver.BackendServer.reply;
import static stubserver.BackendServer.str;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The backend stand-in's accounts (part of stubs/server): mail and password, guest, Google and
 * Facebook ids (loginType 3 and 4), tokens and mail codes. Mail codes are printed, not mailed.
 * Login replies are {code, data:{token, uid, isRegister}}. Refusals: 40001 bad mail, 40002 mail
 * taken (code for binding), 40009 mail taken (register), 40003 no such account, 40006 wrong
 * password, 40004 wrong mail code, 40008 stale mail code, 40007 already bound, 40012 last way to
 * log in, 40306 another third-party id, 40302 bad token.
 */
class Accounts {

    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    private static final Pattern MAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static final class Account {
        String uid, mail = "", password = "";
        final Map<Integer, String> thirds = new HashMap<>();
    }

    private final BackendServer server;
    private final Map<String, Account> byUid = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    // mail -> {code, time sent}; codes replaced by a newer one or used are stale
    private final Map<String, String[]> codes = new HashMap<>();
    private final Set<String> staleCodes = new HashSet<>();
    private int nextUid = 100001;

    Accounts(BackendServer server) {
        this.server = server;
    }

    // loginType 1 guest (a new account each time), 2 mail + MD5 password, 3/4 third-party id.
    JSONObject login(JSONObject b) throws Exception {
        int type = b.optInt("loginType", -1);
        if (type == 1) {
            return session(create(), true);
        } else if (type == 2) {
            String mail = str(b, "mail");
            Account a = byMail(mail);
            if (!MAIL.matcher(mail).matches()) {
                return reply(40001, null);
            } else if (a == null) {
                return reply(40003, null);
            }
            return a.password.equalsIgnoreCase(str(b, "password")) ? session(a, false) : reply(40006, null);
        } else if ((type == 3 || type == 4) && !str(b, "accessId").isEmpty() && !str(b, "accessToken").isEmpty()) {
            Account a = byThird(type, str(b, "accessId"));
            if (a != null) {
                return session(a, false);
            }
            a = create();
            a.thirds.put(type, str(b, "accessId"));
            return session(a, true);
        }
        return reply(NOT_AUTHORISED, null);
    }

    JSONObject autoLogin(JSONObject b) throws Exception {
        Account a = byToken(b);
        return a == null ? reply(NOT_AUTHORISED, null) : reply(0, user(str(b, "token"), a, false));
    }

    JSONObject logout(JSONObject b) throws Exception {
        return reply(tokens.remove(str(b, "token")) == null ? NOT_AUTHORISED : 0, null);
    }

    // {mail, password (MD5), code or captcha (the mail code), gameId}
    JSONObject register(JSONObject b) throws Exception {
        String mail = str(b, "mail");
        String code = str(b, "code").isEmpty() ? str(b, "captcha") : str(b, "code");
        int refusal = !MAIL.matcher(mail).matches() ? 40001 : byMail(mail) != null ? 40009
                : str(b, "password").isEmpty() ? 40006 : checkCode(mail, code);
        if (refusal != 0) {
            return reply(refusal, null);
        }
        Account a = create();
        a.mail = mail;
        a.password = str(b, "password");
        return session(a, true);
    }

    // A code to bind or register a mail (no account may have it yet), or to reset the password
    // of the account that has it.
    JSONObject sendCode(JSONObject b, boolean forPassword) throws Exception {
        String mail = str(b, "mail");
        if (!MAIL.matcher(mail).matches()) {
            return reply(40001, null);
        } else if (forPassword != (byMail(mail) != null)) {
            return reply(forPassword ? 40003 : 40002, null);
        }
        String[] old = codes.get(mail);
        if (old != null) {
            staleCodes.add(mail + " " + old[0]);
        }
        String code = String.format(java.util.Locale.ROOT, "%06d", server.random.nextInt(1000000));
        codes.put(mail, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("mail code for " + mail + ": " + code);
        return reply(0, null);
    }

    String lastCode(String mail) {
        String[] sent = codes.get(mail);
        return sent == null ? null : sent[0];
    }

    // {token, mail, password, captcha}: gives a guest or third-party account a mail login.
    JSONObject bindMail(JSONObject b) throws Exception {
        Account a = byToken(b);
        String mail = str(b, "mail");
        int refusal = a == null ? NOT_AUTHORISED : !a.mail.isEmpty() ? 40007 : !MAIL.matcher(mail).matches() ? 40001
                : byMail(mail) != null ? 40002 : checkCode(mail, str(b, "captcha"));
        if (refusal == 0) {
            a.mail = mail;
            a.password = str(b, "password");
        }
        return reply(refusal, null);
    }

    // {loginStatus 1 + token, or 0 + authCode from init, mail, captcha, password}
    JSONObject resetPassword(JSONObject b) throws Exception {
        boolean allowed = b.optInt("loginStatus") == 1 ? byToken(b) != null : server.authCodes.contains(str(b, "authCode"));
        Account a = byMail(str(b, "mail"));
        int refusal = !allowed ? NOT_AUTHORISED : a == null ? 40003 : checkCode(a.mail, str(b, "captcha"));
        if (refusal == 0) {
            a.password = str(b, "password");
        }
        return reply(refusal, null);
    }

    // {token, loginType 3|4, accessId, accessToken}
    JSONObject bindThird(JSONObject b) throws Exception {
        Account a = byToken(b);
        int type = b.optInt("loginType");
        String id = str(b, "accessId");
        if (a == null || id.isEmpty() || str(b, "accessToken").isEmpty()) {
            return reply(NOT_AUTHORISED, null);
        } else if (type != 3 && type != 4) {
            return reply(FAILED, null);
        }
        Account other = byThird(type, id);
        if ((other != null && other != a) || (a.thirds.containsKey(type) && !a.thirds.get(type).equals(id))) {
            return reply(40007, null);
        }
        a.thirds.put(type, id);
        return reply(0, null);
    }

    JSONObject unbindThird(JSONObject b) throws Exception {
        Account a = byToken(b);
        if (a == null) {
            return reply(NOT_AUTHORISED, null);
        }
        int type = b.optInt("loginType");
        String bound = a.thirds.get(type);
        int ways = a.thirds.size() + (a.mail.isEmpty() ? 0 : 1);
        int refusal = bound == null ? FAILED : !str(b, "accessId").isEmpty() && !bound.equals(str(b, "accessId")) ? 40306
                : ways <= 1 ? 40012 : 0;
        if (refusal == 0) {
            a.thirds.remove(type);
        }
        return reply(refusal, null);
    }

    // {token}: the account's mail ("" if none) and whether Facebook (3) and Google (4) are bound.
    JSONObject info(JSONObject b) throws Exception {
        Account a = byToken(b);
        if (a == null) {
            return reply(40003, null);
        }
        return reply(0, new JSONObject().put("uid", a.uid).put("mail", a.mail)
                .put("facebookBound", a.thirds.containsKey(3)).put("googleBound", a.thirds.containsKey(4)));
    }

    boolean exists(String uid) {
        return byUid.containsKey(uid);
    }

    // The uid of the request's token, or null
    String uidOf(JSONObject b) {
        return tokens.get(str(b, "token"));
    }

    private int checkCode(String mail, String code) {
        String[] sent = codes.get(mail);
        if (sent != null && sent[0].equals(code)) {
            if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFETIME_MS) {
                return 40008;
            }
            codes.remove(mail);
            staleCodes.add(mail + " " + code);
            return 0;
        }
        return staleCodes.contains(mail + " " + code) ? 40008 : 40004;
    }

    private Account create() {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        byUid.put(a.uid, a);
        return a;
    }

    private JSONObject session(Account a, boolean isRegister) throws Exception {
        String token = server.newId(16);
        tokens.put(token, a.uid);
        return reply(0, user(token, a, isRegister));
    }

    private static JSONObject user(String token, Account a, boolean isRegister) throws Exception {
        return new JSONObject().put("token", token).put("uid", a.uid).put("isRegister", isRegister);
    }

    private Account byToken(JSONObject b) {
        String uid = tokens.get(str(b, "token"));
        return uid == null ? null : byUid.get(uid);
    }

    private Account byMail(String mail) {
        for (Account a : byUid.values()) {
            if (!mail.isEmpty() && a.mail.equalsIgnoreCase(mail)) {
                return a;
            }
        }
        return null;
    }

    private Account byThird(int type, String id) {
        for (Account a : byUid.values()) {
            if (id.equals(a.thirds.get(type))) {
                return a;
            }
        }
        return null;
    }
}
