package com.elretia.jinan;

import com.elretia.commonlibrary.safety.Des3Encrypt;
import com.elretia.commonlibrary.safety.NativeSet;
import com.elretia.commonlibrary.utils.GsonTools;
import com.elretia.commonlibrary.utils.net.HttpClientUtils;
import com.elretia.jinan.bean.ResultMessage;
import com.elretia.jinan.bean.UserInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stubs.server.Server;

/** The stand-in server for the tests (one for the whole run), and calls to it made the way the app makes them. */
public final class TestServer {

    private static Server server;

    private TestServer() {
    }

    public static synchronized void start() {
        if (server == null) {
            try {
                server = Server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
    }

    /** Posts the Des3-encoded params (name, value, name, value, …) to the endpoint and parses the envelope. */
    public static ResultMessage call(String endpoint, String... params) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], Des3Encrypt.encode(params[i + 1]));
        }
        return GsonTools.getPerson(HttpClientUtils.setAndroidHttpPost(NativeSet.getHost() + endpoint, map), ResultMessage.class);
    }

    /** Registers an account (getcode, then reg) and signs it in; the user that login answers, with its token. */
    public static UserInfo signUp(String email, String password, String phone) {
        String code = Des3Encrypt.decode(call("getcode", "phone", phone).data.toString());
        call("reg", "lname", "测试用户", "phone", phone, "pword", password, "uname", email, "lcode", code);
        ResultMessage login = call("login", "uname", email, "pword", password);
        return GsonTools.getPerson(Des3Encrypt.decode(login.data.toString()), UserInfo.class);
    }

    /** The operator publishes a notice (addtime in epoch seconds; the newest is listed first). */
    public static void publishNote(String id, String title, String content, long addtime) {
        server.addNote(id, title, content, addtime);
    }
}
