/*
 * Part of the local back end (stubs/): the user centre, a stand-in for the company's REST user
 * service, which can't be had here.
 * - Users are the seed's "users": {account, nickname, hxId, csr: {hxId, avatar}, protocol}. A
 *   user's username is its trade account id; protocol is "N" until the secure protocol is signed.
 *   Phones, ID card numbers and trade passwords belong to the trade accounts (Trading's, seeded
 *   from "accounts").
 * - REST (answers {code (0 = success), msg, ...}):
 *   POST /usercenter/login {account (id or phone), password, appVersion} → datas {user, token};
 *   GET /usercenter/userByToken?tokenApp= → datas {user, token};
 *   GET /tradeaccount/byPhone?phone= → account;
 *   GET /tradeaccount/byCardNo?cardNo= → tradeAccount (absent when none), phone (masked);
 *   POST /jry-device/ajax/notification/saveAndroidDeviceToken.do → accepted (push is a stand-in).
 * - For the trade server: tokenFor (the app token of a trade login), protocolFlag, signProtocol,
 *   sendResetCode and resetPassword (the forgotten-password reset by a code). For the profile:
 *   accountOf.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Users {
    /** A user of the app; written as the app's User. */
    public static class User {
        public String username;
        public String tradeAccount;
        public String nickname;
        public String imgUrl;
        public String hxId;
        public Csr csr;
        /** "Y" once the secure protocol is signed. */
        public transient String protocol;
    }

    public static class Csr {
        public String hxId;
        public String avatar;
    }

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The reset code last sent for each account (taken by a successful reset). */
    public final Map<String, String> resetCodes = new ConcurrentHashMap<>();

    Users(Backend backend) {
        this.backend = backend;
        for (JsonElement element : backend.seed.getAsJsonArray("users")) {
            JsonObject seed = element.getAsJsonObject();
            User user = Rest.GSON.fromJson(seed, User.class);
            user.tradeAccount = seed.get("account").getAsString();
            user.username = user.tradeAccount;
            user.protocol = seed.get("protocol").getAsString();
            users.put(user.tradeAccount, user);
        }
        backend.rest.route("/usercenter/login", req -> {
            String account = accountOf(req.get("account", ""));
            if (account == null || !backend.trading.checkPassword(account, req.get("password", ""))) {
                return Rest.answer(1, "账号或密码错误");
            }
            return session(tokenFor(account));
        });
        backend.rest.route("/usercenter/userByToken", req -> {
            String token = req.get("tokenApp", "");
            return tokens.containsKey(token) ? session(token) : Rest.answer(1, "登录已失效, 请重新登录");
        });
        backend.rest.route("/tradeaccount/byPhone", req -> {
            String account = accountOf(req.get("phone", ""));
            if (account == null) {
                return Rest.answer(1, "该手机号未绑定交易账户");
            }
            Map<String, Object> answer = Rest.answer(0, null);
            answer.put("account", account);
            return answer;
        });
        backend.rest.route("/tradeaccount/byCardNo", req -> {
            Map<String, Object> answer = Rest.answer(0, null);
            for (TradingAccount account : backend.trading.accounts.values()) {
                if (account.idCard.equalsIgnoreCase(req.get("cardNo", ""))) {
                    String phone = account.phone;
                    answer.put("tradeAccount", account.id);
                    answer.put("phone", phone.substring(0, 3) + "****" + phone.substring(7));
                }
            }
            return answer;
        });
        backend.rest.route("/jry-device/ajax/notification/saveAndroidDeviceToken.do", req -> Rest.answer(0, null));
    }

    /** The user of a trade account, made on its first login when the seed has none. */
    public synchronized User user(String account) {
        User user = users.get(account);
        if (user == null) {
            user = new User();
            user.username = account;
            user.tradeAccount = account;
            user.nickname = account;
            user.protocol = "N";
            users.put(account, user);
        }
        return user;
    }

    /** The user of an app token, or null for an unknown token. */
    public User userOfToken(String token) {
        String account = token == null ? null : tokens.get(token);
        return account == null ? null : user(account);
    }

    /** A new app token for a trade account that has just logged in. */
    public String tokenFor(String account) {
        user(account);
        String token = newToken();
        tokens.put(token, account);
        return token;
    }

    /** A new random token (the app's and the trade server's). */
    String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** "N" until the account's user has signed the secure protocol, then "Y". */
    public String protocolFlag(String account) {
        return user(account).protocol;
    }

    public void signProtocol(String account) {
        user(account).protocol = "Y";
    }

    /** Sends (keeps) a new 6-digit reset code for a known account; null for an unknown one. */
    public String sendResetCode(String account) {
        if (!backend.trading.accounts.containsKey(account)) {
            return null;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        resetCodes.put(account, code);
        return code;
    }

    /** Sets a new trade password if the code is the one sent; the code is then used up. */
    public boolean resetPassword(String account, String code, String newPassword) {
        if (code == null || !resetCodes.remove(account, code)) {
            return false;
        }
        backend.trading.setPassword(account, newPassword);
        return true;
    }

    /** The trade account of an account id or a bound phone number, or null. */
    String accountOf(String idOrPhone) {
        for (TradingAccount account : backend.trading.accounts.values()) {
            if (account.id.equals(idOrPhone) || account.phone.equals(idOrPhone)) {
                return account.id;
            }
        }
        return null;
    }

    /** The answer of a login: datas {user, token}. */
    Map<String, Object> session(String token) {
        Map<String, Object> datas = new HashMap<>();
        datas.put("user", user(tokens.get(token)));
        datas.put("token", token);
        Map<String, Object> answer = Rest.answer(0, null);
        answer.put("datas", datas);
        return answer;
    }
}
