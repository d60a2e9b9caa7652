/*
 * Signs a student into the academic affairs server, either directly or through the
 * unified-authentication portal and a single-sign-on hop. It then fetches plain-text pages and
 * reshapes them into flat string lists for the screens. One static HttpClient and cookie store
 * hold the session for all instances, so each query signs in again before its page request, and
 * resetHc discards everything. Saved passwords arrive encrypted and are decrypted with
 * Global.rawKey. Internal failures travel as Failure with a code, which most public methods turn
 * into a one-item list.
 */
package com.ralrevia.nwpufindseats.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrevia.nwpufindseats.baseData.AllGrade;
import com.ralrevia.nwpufindseats.baseData.Global;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 教务网（教务系统）和数字工大（统一认证）的客户端
 * 1>登录：教务网方式直接登录教务系统，数字工大方式先登录统一认证，再经单点登录进入教务系统
 * 2>成绩、教室占用的查询和离线下载，失败时返回只有一项的列表："0" 密码错误，"1" 服务器无法访问
 * 服务器的应答按行分条，每条的各项以制表符分隔
 */
public class JwNetSpider {

    /** 教务系统的地址 */
    public static String jwUrl = "http://jiaowu.nwpu.edu.cn";
    /** 数字工大统一认证的地址 */
    public static String portalUrl = "http://portal.nwpu.edu.cn";
    /** 为false时表示上次认证没有连上服务器 */
    public static boolean axgdBoolean = true;

    /**
     * Codes callers receive as a single-item list: a refused login and an unreachable server. "2"
     * means an empty grade result, or success from offDownRoom.
     */
    private static final String REFUSED = "0";
    private static final String DOWN = "1";
    /**
     * Periods per day; getOccupiedRoom emits exactly this many flags after each room name.
     */
    private static final int PERIODS = 5;

    /**
     * Shared by every call. resetHc replaces both, and lost reads the portal cookie straight from
     * this store.
     */
    private static BasicCookieStore cookieStore;
    private static CloseableHttpClient hc;

    static {
        resetHc();
    }

    /** 登录失败或服务器无法访问，code 为返回给调用者的状态 */
    private static class Failure extends Exception {
        final String code;

        Failure(String code) {
            this.code = code;
        }
    }

    /** 换一个新的客户端，丢掉之前的会话 */
    public static void resetHc() {
        cookieStore = new BasicCookieStore();
        // Timeouts are in milliseconds: ten seconds to connect and twenty while waiting for data.
        // A slow server raises an IOException, which signIn and page map to DOWN and lost maps to
        // null.
        RequestConfig config = RequestConfig.custom().setConnectTimeout(10000)
                .setSocketTimeout(20000).build();
        // 两个服务器都用http；不建https的连接工厂，它与系统自带的org.apache.http.conn.ssl冲突
        Registry<ConnectionSocketFactory> http = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
        // With the store set as the default, cookies from the login responses go along on every
        // later request through hc.
        hc = HttpClients.custom().setDefaultCookieStore(cookieStore).setDefaultRequestConfig(config)
                .setConnectionManager(new PoolingHttpClientConnectionManager(http)).build();
    }

    /**
     * 用输入的密码登录，登录方式取自 "user" 中的 "method"；
     * 连不上服务器时不抛出异常，而是返回false并把 axgdBoolean 置为false
     */
    public boolean firstLogin(Context context, String xh, String password) throws IOException {
        try {
            signIn(context, xh, password);
            return true;
        } catch (Failure failure) {
            // A refused password sets axgdBoolean to true and only DOWN sets it false; either way
            // the caller just sees false.
            axgdBoolean = !DOWN.equals(failure.code);
            return false;
        }
    }

    /** 本学期成绩：课程名、成绩交替；还没有成绩时只有一项 "2" */
    public ArrayList<String> getGrade(Context context, String xh, String password) {
        try {
            ArrayList<String> result = new ArrayList<String>();
            // Rows carry term, course attribute, course name and grade in columns 0 to 3, as the
            // other grade methods read them; only name and grade are kept here.
            for (String[] row : fetch(context, xh, password, "/grades?scope=this")) {
                result.add(row[2]);
                result.add(row[3]);
            }
            // An empty page gives ["2"], which callers must tell apart from the failure codes "0"
            // and "1".
            return result.isEmpty() ? one("2") : result;
        } catch (Failure failure) {
            return one(failure.code);
        }
    }

    /** 按课程属性的全部成绩：每个属性以 (属性, "") 开头，后接课程名、成绩 */
    public ArrayList<String> getAllGrade(Context context, String xh, String password) {
        try {
            // LinkedHashMap keeps attributes in first-appearance order. Each section opens with
            // the attribute and an empty cell so the list stays in pairs. Rows (A, x, 1), (B, y,
            // 2), (A, z, 3) give A, "", x, 1, z, 3, B, "", y, 2.
            Map<String, ArrayList<String>> byAttribute = new LinkedHashMap<String, ArrayList<String>>();
            for (String[] row : fetch(context, xh, password, "/grades?scope=all")) {
                if (!byAttribute.containsKey(row[1])) {
                    byAttribute.put(row[1], new ArrayList<String>(Arrays.asList(row[1], "")));
                }
                byAttribute.get(row[1]).add(row[2]);
                byAttribute.get(row[1]).add(row[3]);
            }
            ArrayList<String> result = new ArrayList<String>();
            for (ArrayList<String> section : byAttribute.values()) {
                result.addAll(section);
            }
            return result.isEmpty() ? one("2") : result;
        } catch (Failure failure) {
            return one(failure.code);
        }
    }

    /** 不及格成绩：("尚不及格", "") 后接至今没有及格的课程，("曾不及格", "") 后接补考或重修后及格的课程 */
    public ArrayList<String> getbjgGrade(Context context, String xh, String password) {
        try {
            // failed maps a course name to its failing grade, and passed collects names that
            // passed in any row. A course failed twice keeps its first position but the later
            // grade.
            Map<String, String> failed = new LinkedHashMap<String, String>();
            Set<String> passed = new HashSet<String>();
            for (String[] row : fetch(context, xh, password, "/grades?scope=all")) {
                if (passed(row[3])) {
                    passed.add(row[2]);
                } else {
                    failed.put(row[2], row[3]);
                }
            }
            ArrayList<String> still = new ArrayList<String>(Arrays.asList("尚不及格", ""));
            ArrayList<String> once = new ArrayList<String>(Arrays.asList("曾不及格", ""));
            for (Map.Entry<String, String> course : failed.entrySet()) {
                // A failed course that also passed in some row goes to the second section. Rows
                // (Calc, 55) and (Calc, 71) put Calc 55 there, while a lone failing row stays in
                // the first.
                ArrayList<String> section = passed.contains(course.getKey()) ? once : still;
                section.add(course.getKey());
                section.add(course.getValue());
            }
            // Both headings are always present even when empty, so a student with no failures gets
            // just their four items; this method never returns "2".
            still.addAll(once);
            return still;
        } catch (Failure failure) {
            return one(failure.code);
        }
    }

    /** 各学期及格的成绩，最早的学期在前；取不到时为空 */
    public ArrayList<AllGrade> getAllJgGrade(Context context, String xh, String password) {
        ArrayList<AllGrade> result = new ArrayList<AllGrade>();
        try {
            Map<String, ArrayList<String>> byTerm = new LinkedHashMap<String, ArrayList<String>>();
            for (String[] row : fetch(context, xh, password, "/grades?scope=all")) {
                if (passed(row[3])) {
                    if (!byTerm.containsKey(row[0])) {
                        byTerm.put(row[0], new ArrayList<String>());
                    }
                    byTerm.get(row[0]).add(row[2]);
                    byTerm.get(row[0]).add(row[3]);
                }
            }
            for (Map.Entry<String, ArrayList<String>> term : byTerm.entrySet()) {
                result.add(new AllGrade(term.getKey(), term.getValue()));
            }
        } catch (Failure failure) {
            // The failure code is dropped, so callers get an empty list both for a refused
            // password and for an unreachable server.
            result.clear();
        }
        return result;
    }

    /**
     * 今天的教室占用：楼内每个教室依次为教室名和第1到5节（"1" 占用，"0" 空闲）；
     * 没有网络时取离线下载的数据
     */
    public static ArrayList<String> getOccupiedRoom(Context context, String xh, String password,
            String num) {
        // Maps a room name to a comma-separated list of occupied periods, taken from today's
        // server page or from the saved week file.
        Map<String, String> taken = new HashMap<String, String>();
        try {
            // Without a connection, the file saved by offDownRoom for this building is read. A
            // missing file raises an IOException and so returns DOWN.
            if (new NetInfo().isNetConnect(context)) {
                for (String[] row : fetch(context, xh, password, roomPath(num, today()))) {
                    taken.put(row[0], row[1]);
                }
            } else {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        context.openFileInput(fileName(num)), "UTF-8"));
                for (String line; (line = reader.readLine()) != null;) {
                    String[] row = line.split("\t", -1);
                    // File lines are day, room and periods; only lines whose day equals today()
                    // are kept.
                    if (String.valueOf(today()).equals(row[0])) {
                        taken.put(row[1], row[2]);
                    }
                }
                reader.close();
            }
        } catch (Failure failure) {
            return one(failure.code);
        } catch (IOException e) {
            return one(DOWN);
        }
        ArrayList<String> result = new ArrayList<String>();
        // Every room of the building is listed whether or not the data mention it, six items per
        // room. A periods value of "1,3" gives room, 1, 0, 1, 0, 0.
        for (String room : rooms(num)) {
            List<String> periods = taken.containsKey(room)
                    ? Arrays.asList(taken.get(room).split(",")) : new ArrayList<String>();
            result.add(room);
            for (int period = 1; period <= PERIODS; period++) {
                result.add(periods.contains(String.valueOf(period)) ? "1" : "0");
            }
        }
        return result;
    }

    /** 离线下载一栋楼一周的教室占用，存入应用的文件，下载日期存入 "downloaddate" */
    public static ArrayList<String> offDownRoom(Context context, String xh, String password,
            String num) {
        try {
            StringBuilder week = new StringBuilder();
            // One sign-in serves all seven page requests, since the session cookies stay in the
            // shared store.
            savedSignIn(context, xh, password);
            for (int day = 1; day <= 7; day++) {
                for (String[] row : page(roomPath(num, day))) {
                    // Writes the day, room and periods format that getOccupiedRoom reads back,
                    // with day 1 for Monday through 7 for Sunday, as in today().
                    week.append(day).append('\t').append(row[0]).append('\t').append(row[1]).append('\n');
                }
            }
            Writer writer = new OutputStreamWriter(
                    context.openFileOutput(fileName(num), Context.MODE_PRIVATE), "UTF-8");
            writer.write(week.toString());
            writer.close();
        } catch (Failure failure) {
            return one(failure.code);
        } catch (IOException e) {
            return one(DOWN);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("downloaddate",
                Context.MODE_PRIVATE).edit();
        // The date is stored under the building's num as yyyy-MM-dd. This line is reached only
        // after the file has been written.
        editor.putString(num, new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
        editor.commit();
        return one("2");
    }

    /** 用保存的账户登录数字工大，返回其会话cookie；失败时 axgdBoolean 置为false */
    public static Cookie lost(String xh, String password) {
        try {
            // The saved password is decrypted with the same key as in savedSignIn. Only the first
            // stored cookie is returned, and any exception, including a failed decrypt, ends in
            // the null path.
            if (portalLogin(xh, AESEncryptor.decrypt(Global.rawKey, password))
                    && !cookieStore.getCookies().isEmpty()) {
                return cookieStore.getCookies().get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        axgdBoolean = false;
        return null;
    }

    private static void signIn(Context context, String xh, String password) throws Failure {
        try {
            // "method" defaults to true, the direct login. false goes through the portal and then
            // the single-sign-on request with the URL-encoded return address.
            if (context.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("method", true)) {
                // Success is a body of exactly "ok". Any other 200 body is REFUSED, while a
                // non-200 status becomes an IOException and so DOWN.
                if (!"ok".equals(execute(form(jwUrl + "/login", xh, password)))) {
                    throw new Failure(REFUSED);
                }
            } else if (!portalLogin(xh, password)) {
                throw new Failure(REFUSED);
            } else if (!"ok".equals(execute(new HttpGet(portalUrl + "/sso?service="
                    + URLEncoder.encode(jwUrl + "/sso", "UTF-8"))))) {
                // A body other than "ok" here counts as DOWN, because the portal has already
                // accepted the password.
                throw new Failure(DOWN);
            }
        } catch (IOException e) {
            throw new Failure(DOWN);
        }
    }

    private static boolean portalLogin(String xh, String password) throws IOException {
        return "ok".equals(execute(form(portalUrl + "/login", xh, password)));
    }

    /** 用保存的（加密的）密码登录后取教务系统的一页 */
    private static List<String[]> fetch(Context context, String xh, String password, String path)
            throws Failure {
        savedSignIn(context, xh, password);
        return page(path);
    }

    /** 用保存的（加密的）密码登录 */
    private static void savedSignIn(Context context, String xh, String password) throws Failure {
        try {
            // A stored value that will not decrypt counts as a refused password, not a server
            // fault.
            password = AESEncryptor.decrypt(Global.rawKey, password);
        } catch (Exception e) {
            throw new Failure(REFUSED);
        }
        signIn(context, xh, password);
    }

    /** 取已登录的教务系统的一页，按行、按制表符拆开 */
    private static List<String[]> page(String path) throws Failure {
        try {
            List<String[]> rows = new ArrayList<String[]>();
            // Blank lines are skipped. The -1 limit keeps empty trailing cells, so a row ending in
            // an empty column still has that column.
            for (String line : execute(new HttpGet(jwUrl + path)).split("\n")) {
                if (line.length() > 0) {
                    rows.add(line.split("\t", -1));
                }
            }
            return rows;
        } catch (IOException e) {
            throw new Failure(DOWN);
        }
    }

    private static HttpPost form(String url, String xh, String password) {
        HttpPost post = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("xh", xh));
        params.add(new BasicNameValuePair("pw", password));
        post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
        return post;
    }

    /** 发出请求，返回应答正文；应答不是200时当作服务器无法访问 */
    private static String execute(HttpUriRequest request) throws IOException {
        HttpResponse response = hc.execute(request);
        // Reading the body first consumes the entity, which frees the pooled connection even when
        // the status check then throws.
        String body = EntityUtils.toString(response.getEntity(), "UTF-8");
        if (response.getStatusLine().getStatusCode() != 200) {
            throw new IOException(response.getStatusLine().toString());
        }
        return body;
    }

    private static boolean passed(String score) {
        try {
            // Numeric grades pass at 60 or above, so 55 fails and 60 passes. A non-numeric grade
            // passes unless it is exactly the failing word.
            return Double.parseDouble(score) >= 60;
        } catch (NumberFormatException e) {
            return !"不及格".equals(score);
        }
    }

    private static String roomPath(String num, int day) {
        return "/rooms?building=" + num + "&day=" + day;
    }

    private static String fileName(String num) {
        return "room_" + num;
    }

    /** 星期几，星期一为1，星期日为7 */
    private static int today() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Sunday becomes 7 and the rest
        // shift down one, so Monday is 1.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    private static String[] rooms(String num) {
        String[][] rooms = { Global.roomXa, Global.roomXc, Global.roomXd, Global.roomXg };
        // The building's index in Global.apartmentNum selects the room array, so these four arrays
        // must follow that order. An unknown num gives index -1 and an
        // ArrayIndexOutOfBoundsException.
        return rooms[Arrays.asList(Global.apartmentNum).indexOf(num)];
    }

    private static ArrayList<String> one(String code) {
        return new ArrayList<String>(Arrays.asList(code));
    }
}
