/*
 * Part of the local back end (stubs/): the profile side of the user centre and the mobile
 * services (nickname, avatar, push settings, app update, feedback, the reset-password form), a
 * stand-in for the company's servers, which can't be had here.
 * - The user of a request is the user centre's (Users) user of its "token"; users, passwords and
 *   reset codes stay in Users.
 * - REST (answers {code (0 = success), msg, ...} unless noted):
 *   POST /usercenter/updateUserDetail {nickname, token};
 *   POST /jry-device/dx/ajax/user/uploadUserImage?token=&project=device, multipart part
 *   "attachment" → datas = the user, imgUrl = the stored image (GET /jry-device/dx/avatar?id=);
 *   GET /jry-device/dxapp/fit/api/wp/getDxAppFitList?serverId=&dataTypes=11,23 → [{dataType, flag}]
 *   and GET …/wp/markDataFlag?serverId=&dataType=&flag= → {dataType, flag} (flag "1" = on, the
 *   default; without a known token both fail with HTTP 500);
 *   GET /cgi-bin/efs/config/queryVersion → {versionCode, versionName, url, content} (newest);
 *   GET /usercenter/retrieveVerifyCode?phone=&companyId=,
 *   POST /usercenter/resetPassword {phone, code, password, companyId} → datas {user, token};
 *   POST /mobile/feedback {content} (checked, then dropped).
 * - For tests: publish (a new version), avatars.
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Profile {
    private static final String AVATAR_PATH = "/jry-device/dx/avatar";

    private final Backend backend;
    /** account → push type → flag. */
    private final Map<String, Map<String, String>> pushFlags = new ConcurrentHashMap<>();
    /** The stored avatars; an avatar's id is its index. */
    public final List<byte[]> avatars = new CopyOnWriteArrayList<>();
    private int versionCode = 1000031;
    private String versionName = "1.3.1";
    private String versionContent = "";

    Profile(Backend backend) {
        this.backend = backend;
        Rest rest = backend.rest;
        rest.route("/usercenter/updateUserDetail", req -> {
            Users.User user = userOf(req);
            String nickname = req.get("nickname", "").trim();
            if (user == null) {
                return Rest.answer(1, "登录已失效, 请重新登录");
            } else if (nickname.isEmpty()) {
                return Rest.answer(1, "昵称不能为空");
            }
            user.nickname = nickname;
            return Rest.answer(0, "修改成功");
        });
        rest.route("/jry-device/dx/ajax/user/uploadUserImage", req -> {
            Users.User user = userOf(req);
            byte[] image = part(req, "attachment");
            if (user == null || image == null || image.length == 0) {
                return Rest.answer(1, user == null ? "登录已失效, 请重新登录" : "没有收到图片");
            }
            avatars.add(image);
            user.imgUrl = Backend.url(AVATAR_PATH + "?id=" + (avatars.size() - 1));
            Map<String, Object> answer = Rest.answer(0, "上传成功");
            answer.put("datas", user);
            return answer;
        });
        rest.route(AVATAR_PATH, req -> avatars.get((int) req.getLong("id", -1)));
        rest.route("/jry-device/dxapp/fit/api/wp/getDxAppFitList", req -> {
            Map<String, String> flags = pushFlagsOf(req);
            List<Map<String, String>> list = new ArrayList<>();
            for (String type : req.get("dataTypes", "").split(",")) {
                list.add(pushSetting(type, flags.containsKey(type) ? flags.get(type) : "1"));
            }
            return list;
        });
        rest.route("/jry-device/dxapp/fit/api/wp/markDataFlag", req -> {
            String type = req.get("dataType", "");
            String flag = "1".equals(req.get("flag")) ? "1" : "0";
            pushFlagsOf(req).put(type, flag);
            return pushSetting(type, flag);
        });
        rest.route("/cgi-bin/efs/config/queryVersion", req -> {
            synchronized (this) {
                Map<String, Object> answer = new HashMap<>();
                answer.put("versionCode", versionCode);
                answer.put("versionName", versionName);
                answer.put("url", Backend.url("/download/efsmobile-" + versionName + ".apk"));
                answer.put("content", versionContent);
                return answer;
            }
        });
        rest.route("/usercenter/retrieveVerifyCode", req -> {
            String account = backend.users.accountOf(req.get("phone", "").trim());
            if (account == null) {
                return Rest.answer(1, "该手机号未注册");
            }
            backend.users.sendResetCode(account);
            return Rest.answer(0, "验证码已发送");
        });
        rest.route("/usercenter/resetPassword", req -> {
            JsonObject form = Rest.GSON.fromJson(req.bodyText(), JsonObject.class);
            String account = backend.users.accountOf(form.get("phone").getAsString());
            if (account == null) {
                return Rest.answer(1, "该手机号未注册");
            } else if (!backend.users.resetPassword(account, form.get("code").getAsString(), form.get("password").getAsString())) {
                return Rest.answer(1, "验证码错误");
            }
            Map<String, Object> answer = backend.users.session(backend.users.tokenFor(account));
            answer.put("msg", "密码重置成功");
            return answer;
        });
        rest.route("/mobile/feedback", req -> {
            String content = req.get("content", "").trim();
            if (content.isEmpty()) {
                return Rest.answer(1, "请输入反馈内容");
            }
            return Rest.answer(0, "提交成功");
        });
    }

    /** Makes a new version the newest one that the update check offers. */
    public synchronized void publish(int versionCode, String versionName, String content) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.versionContent = content;
    }

    /** The user of the request's token, as the user centre knows it; null for none. */
    private Users.User userOf(Rest.Req req) {
        return backend.users.userOfToken(req.get("token"));
    }

    private Map<String, String> pushFlagsOf(Rest.Req req) {
        Users.User user = userOf(req);
        if (user == null) {
            throw new IllegalStateException("登录已失效");
        }
        Map<String, String> flags = pushFlags.get(user.username);
        if (flags == null) {
            flags = new ConcurrentHashMap<>();
            pushFlags.put(user.username, flags);
        }
        return flags;
    }

    private static Map<String, String> pushSetting(String type, String flag) {
        Map<String, String> setting = new HashMap<>();
        setting.put("dataType", type);
        setting.put("flag", flag);
        return setting;
    }

    /** The content of a multipart/form-data part, or null when the request has no such part. */
    private static byte[] part(Rest.Req req, String name) {
        String type = req.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = req.body;
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            if (headers.contains("name=\"" + name + "\"")) {
                int end = next - 2; // the part ends with CRLF before the next boundary
                byte[] content = new byte[Math.max(0, end - headersEnd - 4)];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                return content;
            }
            start = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
