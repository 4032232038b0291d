/*
 * Stand-in part: the state and the commands of the stand-in for the product's REST server (see StubServer).
 * Written from what the two clients (com.garsalor.rest and diigonetwork) send and read; not the product's
 * server code. Everything lives in memory for the life of the server.
 */
package com.garsalor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Users, items, sync actions, annotations, tags, outliners, teams, links and plans; one lock for all. */
final class Backend {
    static final String CODE_OK = "CODE_OK";
    static final String CODE_FAILED = "CODE_FAILED";
    static final String CODE_INVALID_AUTH = "CODE_INVALID_AUTH";
    static final String CODE_INVALID_PERMISSION = "CODE_INVALID_PERMISSION";
    static final String CODE_DATA_REQUIRED = "CODE_DATA_REQUIRED";
    static final String CODE_DATA_OVERSIZE = "CODE_DATA_OVERSIZE";
    static final String CODE_SERVER_JSON_ERROR = "CODE_SERVER_JSON_ERROR";
    static final String CODE_SYNC_BROKE = "CODE_SYNC_BROKE";

    static final String MSG_INVALID_PASSWORD = "Invalid password.";
    static final String MSG_CANT_FIND_ACCOUNT = "Can't find account.";

    static final int CMD_ADD = 1;
    static final int CMD_UPDATE = 2;
    static final int CMD_DELETE = 3;

    /** Largest accepted upload; the clients send only files below 30 MiB. */
    static final int MAX_FILE_SIZE = 30 * 1024 * 1024;
    /** Actions per sync answer; the clients keep asking until an answer is empty. */
    static final int SYNC_BATCH = 100;
    /** Client-id prefix of bullets the server makes itself (share_to_outliner); clients get 2 and up. */
    static final long SERVER_CLIENT_ID_PREFIX = 1L;

    static final Pattern USERNAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{5,15}$");
    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    /** Commands answered without an access token. */
    static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList("signup", "signup_3rdparty", "login",
            "login_3rdparty", "check_username", "check_email", "forgot_password", "get_server_message"));
    static final Set<String> AUTHED = new HashSet<String>(Arrays.asList("load_user_info", "load_premium_plan",
            "subscribe", "sync", "sync_init", "load_items", "load_items_by_link", "load_src_link",
            "load_permanent_link", "create_bookmark", "create_note", "create_file", "update_item", "remove_item",
            "create_share_link", "bind_share_link", "create_annotated_link", "search_meta", "tag_cloud",
            "recommend_tags", "load_my_outliners", "load_outliners", "create_outliner", "share_to_outliner",
            "load_outliner_share_link", "save_outliner_action", "save_outliner_actions", "load_new_actions",
            "load_client_id", "load_user_teams", "share_to_team", "create_annotation", "update_annotation",
            "remove_annotation"));

    static final class UserRec {
        int id;
        String name;
        String email;
        /** md5 hex (lower case) of the password; null for accounts made through a third party. */
        String passMd5;
        String plan = "Free";
        final Set<String> usedCheckCodes = new HashSet<String>();
    }

    static final class AnnRec {
        int id;
        int linkId;
        int userId;
        Integer annType;
        String md5;
        String content;
        String inlineComment;
        String extra;
        Integer serial;
        Integer serialY;
        Long created;
        Long updated;
        boolean deleted;
    }

    static final class ItemRec {
        int linkId;
        int userId;
        String title;
        String url;
        String desc;
        String itemType;
        String tags;
        String noteContent;
        Integer mode;
        Integer readed;
        long created;
        long updated;
        boolean deleted;
        final List<AnnRec> anns = new ArrayList<AnnRec>();
        final Set<String> teams = new LinkedHashSet<String>();
        final Set<Integer> outliners = new LinkedHashSet<Integer>();
        byte[] bytes;
        String contentType;
        String fileName;
        String fileKey;

        int annCount() {
            int n = 0;
            for (AnnRec a : anns) if (!a.deleted) n++;
            return n;
        }
    }

    static final class SyncPoint {
        String token;
        int userId;
        /** Position in the user's action log. */
        int logPos;
        /** Actions made by sync_init, handed out before the log. */
        List<JsonObject> pending;
    }

    static final class TeamRec {
        int groupId;
        String name;
        String displayName;
        String type;
        final Set<Integer> members = new LinkedHashSet<Integer>();
    }

    static final class BulletRec {
        long serverId;
        long clientId;
        long parent;
        String content;
        String desc;
        boolean expand = true;
        int contributorId;
        String extra;
        long created;
        long updated;
    }

    static final class OutlinerActionRec {
        int actionId;
        int outlinerId;
        int contributorId;
        int status;
        String data;
        long createdAt;
    }

    static final class OutlinerRec {
        int id;
        int userId;
        String title;
        long created;
        long updated;
        int maxActionId;
        String shareKey;
        final Map<Long, BulletRec> bullets = new HashMap<Long, BulletRec>();
        /** Ordered child ids per parent client id (0 is the root). */
        final Map<Long, List<Long>> children = new HashMap<Long, List<Long>>();
        final List<OutlinerActionRec> actions = new ArrayList<OutlinerActionRec>();
    }

    static final class ShareRec {
        String key;
        int userId;
        int itemId;
    }

    static final class AnnotatedRec {
        String key;
        String link;
        String url;
        int userId;
    }

    /** Bytes and type of a stored file, as served over HTTP. */
    static final class FileData {
        final byte[] bytes;
        final String contentType;
        final String redirect;

        FileData(byte[] bytes, String contentType, String redirect) {
            this.bytes = bytes;
            this.contentType = contentType;
            this.redirect = redirect;
        }
    }

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    private final Map<Integer, UserRec> users = new LinkedHashMap<Integer, UserRec>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, Integer> thirdParty = new HashMap<String, Integer>();
    private final Map<Integer, ItemRec> items = new LinkedHashMap<Integer, ItemRec>();
    private final Map<String, ItemRec> filesByKey = new HashMap<String, ItemRec>();
    private final Map<Integer, List<JsonObject>> logs = new HashMap<Integer, List<JsonObject>>();
    private final Map<String, SyncPoint> syncPoints = new HashMap<String, SyncPoint>();
    private final Map<Integer, TeamRec> teams = new LinkedHashMap<Integer, TeamRec>();
    private final Map<Integer, OutlinerRec> outliners = new LinkedHashMap<Integer, OutlinerRec>();
    private final Map<String, ShareRec> shareLinks = new HashMap<String, ShareRec>();
    private final Map<String, AnnotatedRec> annotatedLinks = new HashMap<String, AnnotatedRec>();
    private final List<String> resetMails = new ArrayList<String>();
    private final List<String> commands = new ArrayList<String>();
    private String serverMessage = "";

    private int nextUserId = 1001;
    private int nextLinkId = 1;
    private int nextAnnId = 1;
    private int nextOutlinerId = 1;
    private int nextGroupId = 1;
    private int nextOutlinerActionId = 1;
    private long nextActionSeq = 1;
    private long nextClientPrefix = SERVER_CLIENT_ID_PREFIX + 1;
    private long serverClientIds = 0;
    private long nextBulletServerId = 1;

    Backend(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    // ------------------------------------------------------------------ dispatch

    /**
     * Answers one API command. deviceJson and argJson are the decoded query/form values, body the
     * request body (the file of create_file). Returns the JSON answer, or null for an unknown command.
     */
    synchronized String call(String cmd, String deviceJson, String argJson, byte[] body) {
        if (!PUBLIC.contains(cmd) && !AUTHED.contains(cmd)) return null;
        commands.add(cmd);
        JsonElement argElement;
        try {
            argElement = Json.parse(argJson);
        } catch (JsonParseException e) {
            return fail(CODE_SERVER_JSON_ERROR, "Malformed arg JSON.");
        }
        JsonObject a = argElement.isJsonObject() ? argElement.getAsJsonObject() : new JsonObject();
        JsonObject device = Json.object(deviceJson);
        if (PUBLIC.contains(cmd)) return publicCall(cmd, a);

        UserRec u = auth(device);
        if (u == null) return fail(CODE_INVALID_AUTH, "Invalid access token, please sign in again.");
        long now = System.currentTimeMillis();
        if ("load_user_info".equals(cmd)) return userInfo(u);
        if ("load_premium_plan".equals(cmd)) return plan(u, CODE_OK, "");
        if ("subscribe".equals(cmd)) return plan(u, CODE_FAILED, "Purchases can't be verified by this server.");
        if ("sync".equals(cmd)) return sync(u, a);
        if ("sync_init".equals(cmd)) return syncInit(u, a);
        if ("load_items".equals(cmd)) return loadItems(u, a);
        if ("load_items_by_link".equals(cmd)) return loadItemsByLink(u, a);
        if ("load_src_link".equals(cmd)) return srcLink(u, a, false);
        if ("load_permanent_link".equals(cmd)) return srcLink(u, a, true);
        if ("create_bookmark".equals(cmd)) return createItem(u, a, "bookmark", null, null, null, now);
        if ("create_note".equals(cmd)) return createItem(u, a, "note", null, null, null, now);
        if ("create_file".equals(cmd)) return createFile(u, a, body, now);
        if ("update_item".equals(cmd)) return updateItem(u, a, now);
        if ("remove_item".equals(cmd)) return removeItem(u, a, now);
        if ("create_share_link".equals(cmd)) return createShareLink(u);
        if ("bind_share_link".equals(cmd)) return bindShareLink(u, a);
        if ("create_annotated_link".equals(cmd)) return createAnnotatedLink(u, a);
        if ("search_meta".equals(cmd)) return searchMeta(u, a);
        if ("tag_cloud".equals(cmd)) return tagCloud(u);
        if ("recommend_tags".equals(cmd)) return recommendTags(u, a);
        if ("load_my_outliners".equals(cmd)) return loadMyOutliners(u, a);
        if ("load_outliners".equals(cmd)) return loadOutliners(u, a);
        if ("create_outliner".equals(cmd)) return createOutliner(u, a, now);
        if ("share_to_outliner".equals(cmd)) return shareToOutliner(u, a, now);
        if ("load_outliner_share_link".equals(cmd)) return outlinerShareLink(u, a);
        if ("save_outliner_action".equals(cmd)) return saveOutlinerAction(u, a, now);
        if ("save_outliner_actions".equals(cmd)) return saveOutlinerActions(u, a, now);
        if ("load_new_actions".equals(cmd)) return loadNewActions(u, a);
        if ("load_client_id".equals(cmd)) return loadClientId();
        if ("load_user_teams".equals(cmd)) return loadUserTeams(u);
        if ("share_to_team".equals(cmd)) return shareToTeam(u, a, now);
        if ("create_annotation".equals(cmd)) return createAnnotation(u, a, now);
        if ("update_annotation".equals(cmd)) return updateAnnotation(u, a, now);
        return removeAnnotation(u, a);
    }

    private String publicCall(String cmd, JsonObject a) {
        if ("signup".equals(cmd)) return signup(a);
        if ("signup_3rdparty".equals(cmd)) return signupThirdParty(a);
        if ("login".equals(cmd)) return login(a);
        if ("login_3rdparty".equals(cmd)) return loginThirdParty(a);
        if ("check_username".equals(cmd)) return checkUsername(a);
        if ("check_email".equals(cmd)) return checkEmail(a);
        if ("forgot_password".equals(cmd)) return forgotPassword(a);
        JsonObject r = ok("Result");
        r.addProperty("msg", serverMessage);
        return r.toString();
    }

    /** The user of the device's access token; a user_id on the device must be that user's. */
    private UserRec auth(JsonObject device) {
        String token = Json.str(device, "access_token");
        Integer uid = token == null ? null : tokens.get(token);
        if (uid == null) return null;
        Integer deviceUser = Json.integer(device, "user_id");
        if (deviceUser != null && !deviceUser.equals(uid)) return null;
        return users.get(uid);
    }

    // ------------------------------------------------------------------ answers

    private static JsonObject ok(String className) {
        JsonObject o = new JsonObject();
        o.addProperty("code", CODE_OK);
        o.addProperty("msg", "");
        o.addProperty("class_name", className);
        return o;
    }

    private static String fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("class_name", "Result");
        return o.toString();
    }

    private static String required(String what) {
        return fail(CODE_DATA_REQUIRED, what + " is required.");
    }

    // ------------------------------------------------------------------ users

    private UserRec byName(String name) {
        for (UserRec u : users.values()) if (u.name.equalsIgnoreCase(name)) return u;
        return null;
    }

    private UserRec byEmail(String email) {
        for (UserRec u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private UserRec byAccount(String account) {
        UserRec u = byName(account);
        return u != null ? u : byEmail(account);
    }

    /** Null when the name and email are free and well formed, else the failure answer. */
    private String checkNewAccount(String name, String email) {
        if (!USERNAME.matcher(name).matches())
            return fail(CODE_FAILED, "Username must be 6 to 16 letters, digits or underscores, starting with a letter.");
        if (!EMAIL.matcher(email).matches()) return fail(CODE_FAILED, "Invalid email address.");
        if (byName(name) != null) return fail(CODE_FAILED, "Username is already taken.");
        if (byEmail(email) != null) return fail(CODE_FAILED, "Email is already registered.");
        return null;
    }

    private UserRec newUser(String name, String email, String password) {
        UserRec u = new UserRec();
        u.id = nextUserId++;
        u.name = name;
        u.email = email;
        u.passMd5 = password == null ? null : md5(password);
        users.put(u.id, u);
        return u;
    }

    private String signup(JsonObject a) {
        String name = Json.str(a, "username"), email = Json.str(a, "email"), pwd = Json.str(a, "password");
        if (Json.empty(name)) return required("Username");
        if (Json.empty(email)) return required("Email");
        if (Json.empty(pwd)) return required("Password");
        String bad = checkNewAccount(name, email);
        if (bad != null) return bad;
        if (pwd.length() < 6) return fail(CODE_FAILED, "Password must be at least 6 characters.");
        newUser(name, email, pwd);
        return ok("Result").toString();
    }

    private static String thirdPartyKey(String platform, String token) {
        return platform + "\n" + token;
    }

    private String signupThirdParty(JsonObject a) {
        String platform = Json.str(a, "name_3rdparty"), token = Json.str(a, "token");
        String name = Json.str(a, "username"), email = Json.str(a, "email");
        if (Json.empty(platform)) return required("name_3rdparty");
        if (Json.empty(token)) return required("Token");
        if (Json.empty(name)) return required("Username");
        if (Json.empty(email)) return required("Email");
        if (thirdParty.containsKey(thirdPartyKey(platform, token)))
            return fail(CODE_FAILED, "This account is already registered.");
        String bad = checkNewAccount(name, email);
        if (bad != null) return bad;
        UserRec u = newUser(name, email, null);
        thirdParty.put(thirdPartyKey(platform, token), u.id);
        return ok("Result").toString();
    }

    /** pass_code must be md5(check_code + md5(password)) in hex; each check_code is accepted once. */
    private String login(JsonObject a) {
        String account = Json.str(a, "account"), pass = Json.str(a, "pass_code"), check = Json.str(a, "check_code");
        if (Json.empty(account)) return required("Account");
        if (Json.empty(pass) || Json.empty(check)) return required("Password");
        UserRec u = byAccount(account.trim());
        if (u == null) return fail(CODE_FAILED, MSG_CANT_FIND_ACCOUNT);
        if (u.passMd5 == null || u.usedCheckCodes.contains(check) || !md5(check + u.passMd5).equalsIgnoreCase(pass))
            return fail(CODE_FAILED, MSG_INVALID_PASSWORD);
        u.usedCheckCodes.add(check);
        return accessToken(u);
    }

    private String loginThirdParty(JsonObject a) {
        String platform = Json.str(a, "name_3rdparty"), token = Json.str(a, "token");
        if (Json.empty(platform)) return required("name_3rdparty");
        if (Json.empty(token)) return required("Token");
        Integer uid = thirdParty.get(thirdPartyKey(platform, token));
        if (uid == null) return fail(CODE_FAILED, MSG_CANT_FIND_ACCOUNT);
        return accessToken(users.get(uid));
    }

    private String accessToken(UserRec u) {
        String token = randomKey();
        tokens.put(token, u.id);
        JsonObject r = ok("AccessToken");
        r.addProperty("access_token", token);
        r.addProperty("user_id", u.id);
        return r.toString();
    }

    private String checkUsername(JsonObject a) {
        String name = Json.str(a, "username");
        if (Json.empty(name)) return required("Username");
        if (!USERNAME.matcher(name).matches())
            return fail(CODE_FAILED, "Username must be 6 to 16 letters, digits or underscores, starting with a letter.");
        if (byName(name) != null) return fail(CODE_FAILED, "Username is already taken.");
        return ok("Result").toString();
    }

    private String checkEmail(JsonObject a) {
        String email = Json.str(a, "email");
        if (Json.empty(email)) return required("Email");
        if (!EMAIL.matcher(email).matches()) return fail(CODE_FAILED, "Invalid email address.");
        if (byEmail(email) != null) return fail(CODE_FAILED, "Email is already registered.");
        return ok("Result").toString();
    }

    private String forgotPassword(JsonObject a) {
        String email = Json.str(a, "email");
        if (Json.empty(email)) return required("Email");
        UserRec u = byAccount(email.trim());
        if (u == null) return fail(CODE_FAILED, MSG_CANT_FIND_ACCOUNT);
        resetMails.add(u.email);
        JsonObject r = ok("Result");
        r.addProperty("msg", "Password reset instructions were sent to " + u.email + ".");
        return r.toString();
    }

    private String userInfo(UserRec u) {
        JsonObject r = ok("User");
        r.addProperty("user_id", u.id);
        r.addProperty("user_type", 1);
        r.addProperty("name", u.name);
        r.addProperty("first_name", "");
        r.addProperty("last_name", "");
        r.addProperty("email", u.email);
        r.addProperty("desc", "");
        return r.toString();
    }

    private String plan(UserRec u, String code, String msg) {
        JsonObject r = ok("PremiumPlan");
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.addProperty("premium_plan", u.plan);
        boolean paid = !"Free".equals(u.plan);
        boolean pro = "Professional".equals(u.plan);
        r.addProperty("outliner", true);
        r.addProperty("image", true);
        r.addProperty("image_total", pro ? 100000 : paid ? 1000 : 20);
        r.addProperty("capture", paid);
        r.addProperty("capture_total", pro ? 100000 : paid ? 1000 : 0);
        r.addProperty("pdf", paid);
        r.addProperty("pdf_total", pro ? 100000 : paid ? 1000 : 0);
        return r.toString();
    }

    // ------------------------------------------------------------------ items

    private ItemRec liveItemByUrl(int userId, String url) {
        for (ItemRec it : items.values()) {
            if (!it.deleted && it.userId == userId && url.equals(it.url)) return it;
        }
        return null;
    }

    private Set<String> teamNamesOf(int userId) {
        Set<String> names = new HashSet<String>();
        for (TeamRec t : teams.values()) if (t.members.contains(userId)) names.add(t.name);
        return names;
    }

    /** Owners read their items; team members read items shared to their teams. */
    private boolean canRead(UserRec u, ItemRec it) {
        if (it.userId == u.id) return true;
        for (String t : it.teams) if (teamNamesOf(u.id).contains(t)) return true;
        return false;
    }

    private String fileUrl(ItemRec it) {
        return baseUrl + "files/" + it.fileKey;
    }

    private JsonObject itemSummary(ItemRec it) {
        JsonObject o = new JsonObject();
        o.addProperty("link_id", it.linkId);
        o.addProperty("title", it.title);
        o.addProperty("url", it.url);
        o.addProperty("desc", it.desc);
        o.addProperty("item_type", it.itemType);
        o.addProperty("ann_count", it.annCount());
        o.addProperty("mode", it.mode);
        o.addProperty("readed", it.readed);
        o.addProperty("tags", it.tags);
        o.addProperty("user_id", it.userId);
        o.addProperty("created_at_utc", it.created);
        o.addProperty("updated_at_utc", it.updated);
        return o;
    }

    private JsonObject itemFull(ItemRec it) {
        JsonObject o = itemSummary(it);
        o.addProperty("note_content", it.noteContent);
        JsonArray anns = new JsonArray();
        for (AnnRec a : it.anns) if (!a.deleted) anns.add(annotationJson(a));
        o.add("annotations", anns);
        JsonObject teamList = ok("TeamNameList");
        JsonArray teamArray = new JsonArray();
        for (String name : it.teams) {
            TeamRec t = teamByName(name);
            if (t != null) teamArray.add(teamJson(t));
        }
        teamList.add("teams", teamArray);
        o.add("teams", teamList);
        JsonObject outlinerList = ok("OutlinerNameList");
        JsonArray outlinerArray = new JsonArray();
        for (Integer id : it.outliners) {
            OutlinerRec ol = outliners.get(id);
            if (ol == null) continue;
            JsonObject n = new JsonObject();
            n.addProperty("outliner_id", ol.id);
            n.addProperty("title", ol.title);
            outlinerArray.add(n);
        }
        outlinerList.add("outliners", outlinerArray);
        o.add("outliners", outlinerList);
        return o;
    }

    private static JsonObject annotationJson(AnnRec a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("ann_type", a.annType);
        o.addProperty("ann_md5", a.md5);
        o.addProperty("user_id", a.userId);
        o.addProperty("serial", a.serial);
        o.addProperty("serial_y", a.serialY);
        o.addProperty("content", a.content);
        o.addProperty("inline_comment", a.inlineComment);
        o.addProperty("created_at_utc", a.created);
        o.addProperty("updated_at_utc", a.updated);
        o.addProperty("extra", a.extra);
        o.addProperty("link_id", a.linkId);
        return o;
    }

    /** Appends an action to the owner's log; every sync point of the owner then hands it out. */
    private void logAction(ItemRec it, int cmd) {
        JsonObject o = itemSummary(it);
        o.addProperty("action_id", nextActionSeq++);
        o.addProperty("cmd", cmd);
        log(it.userId).add(o);
    }

    private List<JsonObject> log(int userId) {
        List<JsonObject> l = logs.get(userId);
        if (l == null) {
            l = new ArrayList<JsonObject>();
            logs.put(userId, l);
        }
        return l;
    }

    /** Copies the item fields present in the JSON; link_id, user_id and url are not changed here. */
    private static void applyItemFields(ItemRec it, JsonObject o) {
        if (Json.str(o, "title") != null) it.title = Json.str(o, "title");
        if (Json.str(o, "desc") != null) it.desc = Json.str(o, "desc");
        if (!Json.empty(Json.str(o, "item_type"))) it.itemType = Json.str(o, "item_type");
        if (Json.str(o, "tags") != null) it.tags = Json.str(o, "tags");
        if (Json.str(o, "note_content") != null) it.noteContent = Json.str(o, "note_content");
        if (Json.integer(o, "mode") != null) it.mode = Json.integer(o, "mode");
        if (Json.integer(o, "readed") != null) it.readed = Json.integer(o, "readed");
    }

    /**
     * Creates the item, or updates the user's live item with the same url (a repeated upload).
     * Answers Result4Create with the link id.
     */
    private String createItem(UserRec u, JsonObject item, String defaultType, byte[] bytes, String name,
                              String contentType, long now) {
        String url = Json.str(item, "url");
        if (Json.empty(url)) return required("url");
        ItemRec it = liveItemByUrl(u.id, url);
        boolean isNew = it == null;
        Long created = Json.lng(item, "created_at_utc");
        Long updated = Json.lng(item, "updated_at_utc");
        if (isNew) {
            it = new ItemRec();
            it.linkId = nextLinkId++;
            it.userId = u.id;
            it.url = url;
            it.created = created != null ? created : now;
            it.mode = 2;
            it.readed = 1;
            it.tags = "";
        }
        applyItemFields(it, item);
        if (it.itemType == null) it.itemType = defaultType;
        if (it.title == null) it.title = name != null ? name : url;
        it.updated = updated != null ? updated : isNew ? it.created : now;
        if (bytes != null) {
            if (it.fileKey != null) filesByKey.remove(it.fileKey);
            it.bytes = bytes;
            it.fileName = name;
            it.contentType = Json.empty(contentType) ? "application/octet-stream" : contentType;
            it.fileKey = randomKey();
            filesByKey.put(it.fileKey, it);
        }
        if (isNew) items.put(it.linkId, it);
        logAction(it, isNew ? CMD_ADD : CMD_UPDATE);
        JsonObject r = ok("Result4Create");
        r.addProperty("link_id", it.linkId);
        return r.toString();
    }

    private String createFile(UserRec u, JsonObject a, byte[] body, long now) {
        JsonObject item = Json.obj(a, "file_item");
        if (item == null) return required("file_item");
        if (body == null || body.length == 0) return required("File content");
        if (body.length > MAX_FILE_SIZE) return fail(CODE_DATA_OVERSIZE, "The file is larger than 30 MB.");
        return createItem(u, item, "image", body, Json.str(a, "name"), Json.str(a, "content_type"), now);
    }

    /** The item named by link_id if the user owns it; else null with the failure answer in out[0]. */
    private ItemRec ownedItem(UserRec u, Integer linkId, String[] out, boolean allowDeleted) {
        if (linkId == null) {
            out[0] = required("link_id");
            return null;
        }
        ItemRec it = items.get(linkId);
        if (it == null || (it.deleted && !allowDeleted)) {
            out[0] = fail(CODE_FAILED, "Can't find item " + linkId + ".");
            return null;
        }
        if (it.userId != u.id) {
            out[0] = fail(CODE_INVALID_PERMISSION, "Item " + linkId + " belongs to another user.");
            return null;
        }
        return it;
    }

    private String updateItem(UserRec u, JsonObject a, long now) {
        String[] err = new String[1];
        ItemRec it = ownedItem(u, Json.integer(a, "link_id"), err, false);
        if (it == null) return err[0];
        applyItemFields(it, a);
        Long updated = Json.lng(a, "updated_at_utc");
        it.updated = updated != null ? updated : now;
        logAction(it, CMD_UPDATE);
        return ok("Result").toString();
    }

    private String removeItem(UserRec u, JsonObject a, long now) {
        String[] err = new String[1];
        ItemRec it = ownedItem(u, Json.integer(a, "link_id"), err, true);
        if (it == null) return err[0];
        if (!it.deleted) {
            it.deleted = true;
            it.updated = now;
            if (it.fileKey != null) filesByKey.remove(it.fileKey);
            for (Integer id : it.outliners) {
                OutlinerRec ol = outliners.get(id);
                if (ol != null) ol.updated = now;
            }
            logAction(it, CMD_DELETE);
        }
        return ok("Result").toString();
    }

    private String loadItems(UserRec u, JsonObject a) {
        List<Integer> ids = Json.ints(a, "link_ids");
        if (ids == null) return required("link_ids");
        JsonArray out = new JsonArray();
        for (Integer id : ids) {
            ItemRec it = items.get(id);
            if (it != null && !it.deleted && canRead(u, it)) out.add(itemFull(it));
        }
        JsonObject r = ok("ItemList");
        r.add("items", out);
        return r.toString();
    }

    /** Tree B's loadItemsByurls sends the urls under link_ids. */
    private String loadItemsByLink(UserRec u, JsonObject a) {
        List<String> urls = Json.strings(a, "link_ids");
        if (urls == null) return required("link_ids");
        JsonArray out = new JsonArray();
        for (String url : urls) {
            ItemRec it = liveItemByUrl(u.id, url);
            if (it != null) out.add(itemFull(it));
        }
        JsonObject r = ok("ItemList");
        r.add("items", out);
        return r.toString();
    }

    /** file_id is a link id, an item url or a file link this server handed out. */
    private ItemRec itemByFileId(UserRec u, String fileId) {
        Long id = Json.toLong(fileId);
        if (id != null && String.valueOf(id).equals(fileId.trim())) {
            ItemRec it = items.get(id.intValue());
            return it != null && !it.deleted && canRead(u, it) ? it : null;
        }
        for (ItemRec it : items.values()) {
            if (it.deleted || !canRead(u, it)) continue;
            if (fileId.equals(it.url) || (it.fileKey != null && fileId.startsWith(fileUrl(it)))) return it;
        }
        return null;
    }

    private String srcLink(UserRec u, JsonObject a, boolean permanent) {
        String fileId = Json.str(a, "file_id");
        if (Json.empty(fileId)) return required("file_id");
        ItemRec it = itemByFileId(u, fileId);
        if (it == null) return fail(CODE_FAILED, "Can't find item " + fileId + ".");
        if (permanent && it.bytes == null) return fail(CODE_FAILED, "Item " + it.linkId + " has no stored file.");
        JsonObject r = ok("SrcList");
        r.addProperty("url", it.bytes != null ? fileUrl(it) : it.url);
        return r.toString();
    }

    // ------------------------------------------------------------------ sync

    private SyncPoint newSyncPoint(int userId, int logPos, List<JsonObject> pending) {
        SyncPoint p = new SyncPoint();
        p.token = "sp-" + userId + "-" + randomKey().substring(0, 16);
        p.userId = userId;
        p.logPos = logPos;
        p.pending = pending;
        syncPoints.put(p.token, p);
        return p;
    }

    private static JsonObject actionList(String code, String msg, String syncPoint, List<JsonObject> actions) {
        JsonObject r = ok("ActionList");
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        r.addProperty("sync_point", syncPoint);
        JsonArray arr = new JsonArray();
        for (JsonObject o : actions) arr.add(o);
        r.add("actions", arr);
        return r;
    }

    /** Hands out the next actions after the point and a new point; an unknown point breaks sync. */
    private String sync(UserRec u, JsonObject a) {
        String token = Json.str(a, "sync_point");
        SyncPoint p = token == null ? null : syncPoints.get(token);
        if (p == null || p.userId != u.id)
            return actionList(CODE_SYNC_BROKE, "Unknown sync point, please sync from the start.", null,
                    Collections.<JsonObject>emptyList()).toString();
        List<JsonObject> log = log(u.id);
        List<JsonObject> pending = new ArrayList<JsonObject>(p.pending);
        List<JsonObject> out = new ArrayList<JsonObject>();
        int pos = p.logPos;
        while (out.size() < SYNC_BATCH && !pending.isEmpty()) out.add(pending.remove(0));
        while (out.size() < SYNC_BATCH && pos < log.size()) out.add(log.get(pos++));
        SyncPoint next = out.isEmpty() ? p : newSyncPoint(u.id, pos, pending);
        return actionList(CODE_OK, "", next.token, out).toString();
    }

    /**
     * Starts sync over from the ids the device holds: the next sync hands out every live item
     * (add for new ones, update for known ones), a delete for each held id that is gone, then the
     * log from now on.
     */
    private String syncInit(UserRec u, JsonObject a) {
        List<Integer> held = Json.ints(a, "link_ids");
        if (held == null) return required("link_ids");
        List<JsonObject> pending = new ArrayList<JsonObject>();
        Set<Integer> live = new HashSet<Integer>();
        for (ItemRec it : items.values()) {
            if (it.deleted || it.userId != u.id) continue;
            live.add(it.linkId);
            JsonObject o = itemSummary(it);
            o.addProperty("action_id", 0);
            o.addProperty("cmd", held.contains(it.linkId) ? CMD_UPDATE : CMD_ADD);
            pending.add(o);
        }
        for (Integer id : new LinkedHashSet<Integer>(held)) {
            if (live.contains(id)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("link_id", id);
            o.addProperty("user_id", u.id);
            ItemRec gone = items.get(id);
            if (gone != null && gone.userId == u.id) {
                o.addProperty("url", gone.url);
                o.addProperty("item_type", gone.itemType);
            }
            o.addProperty("action_id", 0);
            o.addProperty("cmd", CMD_DELETE);
            pending.add(o);
        }
        SyncPoint p = newSyncPoint(u.id, log(u.id).size(), pending);
        return actionList(CODE_OK, "", p.token, Collections.<JsonObject>emptyList()).toString();
    }

    // ------------------------------------------------------------------ links

    private static String lastSegment(String link) {
        String s = link.trim();
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        int q = s.indexOf('?');
        if (q >= 0) s = s.substring(0, q);
        return s.substring(s.lastIndexOf('/') + 1);
    }

    private String createShareLink(UserRec u) {
        ShareRec s = new ShareRec();
        s.key = randomKey().substring(0, 20);
        s.userId = u.id;
        shareLinks.put(s.key, s);
        JsonObject r = ok("ShareLink");
        r.addProperty("share_link", baseUrl + "share/" + s.key);
        r.addProperty("item_id", 0);
        return r.toString();
    }

    private String bindShareLink(UserRec u, JsonObject a) {
        String link = Json.str(a, "share_link");
        Integer itemId = Json.integer(a, "item_id");
        if (Json.empty(link)) return required("share_link");
        if (itemId == null || itemId <= 0) return required("item_id");
        ShareRec s = shareLinks.get(lastSegment(link));
        if (s == null || s.userId != u.id) return fail(CODE_FAILED, "Unknown share link.");
        if (s.itemId != 0 && s.itemId != itemId) return fail(CODE_FAILED, "The share link is bound to another item.");
        String[] err = new String[1];
        if (ownedItem(u, itemId, err, false) == null) return err[0];
        s.itemId = itemId;
        JsonObject r = ok("ShareLink");
        r.addProperty("share_link", link);
        r.addProperty("item_id", itemId);
        return r.toString();
    }

    private String createAnnotatedLink(UserRec u, JsonObject a) {
        String url = Json.str(a, "url"), link = Json.str(a, "annotated_link");
        if (Json.empty(url)) return required("url");
        if (Json.empty(link)) return required("annotated_link");
        String key = lastSegment(link);
        AnnotatedRec old = annotatedLinks.get(key);
        if (old != null && (old.userId != u.id || !old.url.equals(url)))
            return fail(CODE_FAILED, "The annotated link is already in use.");
        AnnotatedRec r = new AnnotatedRec();
        r.key = key;
        r.link = link;
        r.url = url;
        r.userId = u.id;
        annotatedLinks.put(key, r);
        return ok("Result").toString();
    }

    // ------------------------------------------------------------------ search and tags

    private static List<String> splitTags(String tags) {
        List<String> out = new ArrayList<String>();
        if (tags == null) return out;
        for (String t : tags.split("\\s*,\\s*")) {
            String s = t.trim();
            if (!s.isEmpty() && !"no_tag".equals(s)) out.add(s);
        }
        return out;
    }

    private static boolean contains(String field, String word) {
        return field != null && field.toLowerCase(Locale.ROOT).contains(word);
    }

    private String searchMeta(UserRec u, JsonObject q) {
        String type = Json.str(q, "item_type");
        Integer mode = Json.integer(q, "mode"), readed = Json.integer(q, "readed");
        Integer offset = Json.integer(q, "offset"), limit = Json.integer(q, "limit");
        String words = Json.str(q, "search_words");
        List<String> terms = new ArrayList<String>();
        if (words != null)
            for (String w : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) if (!w.isEmpty()) terms.add(w);
        List<ItemRec> found = new ArrayList<ItemRec>();
        for (ItemRec it : items.values()) {
            if (it.deleted || it.userId != u.id) continue;
            if (!Json.empty(type) && !type.equals(it.itemType)) continue;
            if (mode != null && !mode.equals(it.mode)) continue;
            if (readed != null && !readed.equals(it.readed)) continue;
            boolean all = true;
            for (String w : terms) {
                boolean hit = contains(it.title, w) || contains(it.url, w) || contains(it.desc, w)
                        || contains(it.tags, w) || contains(it.noteContent, w);
                for (AnnRec an : it.anns)
                    hit = hit || (!an.deleted && (contains(an.content, w) || contains(an.inlineComment, w)));
                all = all && hit;
            }
            if (all) found.add(it);
        }
        Collections.sort(found, new Comparator<ItemRec>() {
            @Override
            public int compare(ItemRec x, ItemRec y) {
                return x.updated != y.updated ? (x.updated > y.updated ? -1 : 1) : y.linkId - x.linkId;
            }
        });
        int from = Math.max(0, offset == null ? 0 : offset);
        int to = limit == null || limit <= 0 ? found.size() : (int) Math.min((long) found.size(), (long) from + limit);
        JsonArray out = new JsonArray();
        for (int i = from; i < to; i++) out.add(itemFull(found.get(i)));
        JsonObject r = ok("ItemList");
        r.add("items", out);
        return r.toString();
    }

    /** The user's tags with the number of live items carrying each, most used first. */
    private List<String> tagsByCount(int userId) {
        final Map<String, Integer> counts = new HashMap<String, Integer>();
        for (ItemRec it : items.values()) {
            if (it.deleted || it.userId != userId) continue;
            for (String t : new LinkedHashSet<String>(splitTags(it.tags))) {
                Integer c = counts.get(t);
                counts.put(t, c == null ? 1 : c + 1);
            }
        }
        List<String> tags = new ArrayList<String>(counts.keySet());
        Collections.sort(tags, new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                int c = counts.get(y) - counts.get(x);
                return c != 0 ? c : x.compareToIgnoreCase(y);
            }
        });
        return tags;
    }

    private static JsonObject tagList(List<String> tags) {
        JsonObject r = ok("TagList");
        JsonArray arr = new JsonArray();
        for (String t : tags) arr.add(t);
        r.add("tags", arr);
        return r;
    }

    private String tagCloud(UserRec u) {
        return tagList(tagsByCount(u.id)).toString();
    }

    /** Tags already on this url, then the user's tags that appear in the title or url. */
    private String recommendTags(UserRec u, JsonObject a) {
        String url = Json.str(a, "url"), title = Json.str(a, "title");
        if (Json.empty(url) && Json.empty(title)) return required("url or title");
        Set<String> out = new LinkedHashSet<String>();
        if (!Json.empty(url)) {
            ItemRec same = liveItemByUrl(u.id, url);
            if (same != null) out.addAll(splitTags(same.tags));
        }
        String text = ((title == null ? "" : title) + " " + (url == null ? "" : url)).toLowerCase(Locale.ROOT);
        for (String t : tagsByCount(u.id)) {
            if (Pattern.compile("(^|[^\\p{L}\\p{N}])" + Pattern.quote(t.toLowerCase(Locale.ROOT)) + "($|[^\\p{L}\\p{N}])")
                    .matcher(text).find()) out.add(t);
        }
        return tagList(new ArrayList<String>(out)).toString();
    }

    // ------------------------------------------------------------------ teams

    private TeamRec teamByName(String name) {
        for (TeamRec t : teams.values()) if (t.name.equals(name)) return t;
        return null;
    }

    private static JsonObject teamJson(TeamRec t) {
        JsonObject o = new JsonObject();
        o.addProperty("group_id", t.groupId);
        o.addProperty("group_name", t.name);
        o.addProperty("group_type", t.type);
        o.addProperty("display_name", t.displayName);
        return o;
    }

    private String loadUserTeams(UserRec u) {
        JsonObject r = ok("TeamNameList");
        JsonArray arr = new JsonArray();
        for (TeamRec t : teams.values()) if (t.members.contains(u.id)) arr.add(teamJson(t));
        r.add("teams", arr);
        return r.toString();
    }

    private String shareToTeam(UserRec u, JsonObject a, long now) {
        List<String> names = Json.strings(a, "group_names");
        if (names == null || names.isEmpty()) return required("group_names");
        String[] err = new String[1];
        ItemRec it = ownedItem(u, Json.integer(a, "link_id"), err, false);
        if (it == null) return err[0];
        Set<String> mine = teamNamesOf(u.id);
        for (String n : names) {
            if (!mine.contains(n)) return fail(CODE_INVALID_PERMISSION, "You are not a member of team " + n + ".");
        }
        it.teams.addAll(names);
        it.updated = now;
        logAction(it, CMD_UPDATE);
        return ok("Result").toString();
    }

    // ------------------------------------------------------------------ annotations

    private AnnRec findAnnotation(ItemRec it, Integer id) {
        for (AnnRec a : it.anns) if (id != null && a.id == id) return a;
        return null;
    }

    private static void applyAnnotationFields(AnnRec an, JsonObject a) {
        if (Json.integer(a, "ann_type") != null) an.annType = Json.integer(a, "ann_type");
        if (Json.str(a, "content") != null) an.content = Json.str(a, "content");
        if (Json.str(a, "inline_comment") != null) an.inlineComment = Json.str(a, "inline_comment");
        if (Json.str(a, "extra") != null) an.extra = Json.str(a, "extra");
        if (Json.integer(a, "serial") != null) an.serial = Json.integer(a, "serial");
        if (Json.integer(a, "serial_y") != null) an.serialY = Json.integer(a, "serial_y");
    }

    /** Answers Result4Create whose link_id is the annotation id; a repeated ann_md5 gives the same id. */
    private String createAnnotation(UserRec u, JsonObject a, long now) {
        String[] err = new String[1];
        ItemRec it = ownedItem(u, Json.integer(a, "link_id"), err, false);
        if (it == null) return err[0];
        String md5 = Json.str(a, "ann_md5");
        AnnRec an = null;
        if (!Json.empty(md5)) {
            for (AnnRec x : it.anns) if (!x.deleted && md5.equals(x.md5)) an = x;
        }
        if (an == null) {
            an = new AnnRec();
            an.id = nextAnnId++;
            an.linkId = it.linkId;
            an.userId = u.id;
            an.md5 = md5;
            an.annType = 0;
            Long created = Json.lng(a, "created_at_utc");
            an.created = created != null ? created : now;
            it.anns.add(an);
        }
        applyAnnotationFields(an, a);
        Long updated = Json.lng(a, "updated_at_utc");
        an.updated = updated != null ? updated : an.created;
        logAction(it, CMD_UPDATE);
        JsonObject r = ok("Result4Create");
        r.addProperty("link_id", an.id);
        return r.toString();
    }

    private String updateAnnotation(UserRec u, JsonObject a, long now) {
        String[] err = new String[1];
        ItemRec it = ownedItem(u, Json.integer(a, "link_id"), err, false);
        if (it == null) return err[0];
        AnnRec an = findAnnotation(it, Json.integer(a, "id"));
        if (an == null || an.deleted) return fail(CODE_FAILED, "Can't find annotation " + Json.str(a, "id") + ".");
        applyAnnotationFields(an, a);
        Long updated = Json.lng(a, "updated_at_utc");
        an.updated = updated != null ? updated : now;
        logAction(it, CMD_UPDATE);
        return ok("Result").toString();
    }

    private String removeAnnotation(UserRec u, JsonObject a) {
        String[] err = new String[1];
        ItemRec it = ownedItem(u, Json.integer(a, "link_id"), err, true);
        if (it == null) return err[0];
        AnnRec an = findAnnotation(it, Json.integer(a, "annotation_id"));
        if (an == null) return fail(CODE_FAILED, "Can't find annotation " + Json.str(a, "annotation_id") + ".");
        if (!an.deleted) {
            an.deleted = true;
            if (!it.deleted) logAction(it, CMD_UPDATE);
        }
        return ok("Result").toString();
    }

    // ------------------------------------------------------------------ outliners

    private OutlinerRec ownedOutliner(UserRec u, Integer id, String[] out) {
        if (id == null) {
            out[0] = required("outliner_id");
            return null;
        }
        OutlinerRec ol = outliners.get(id);
        if (ol == null) {
            out[0] = fail(CODE_FAILED, "Can't find outliner " + id + ".");
            return null;
        }
        if (ol.userId != u.id) {
            out[0] = fail(CODE_INVALID_PERMISSION, "Outliner " + id + " belongs to another user.");
            return null;
        }
        return ol;
    }

    private JsonObject outlinerJson(OutlinerRec ol, boolean withBullets) {
        JsonObject o = new JsonObject();
        o.addProperty("outliner_id", ol.id);
        o.addProperty("user_id", ol.userId);
        o.addProperty("title", ol.title);
        o.addProperty("created_at_utc", ol.created);
        o.addProperty("updated_at_utc", ol.updated);
        o.addProperty("max_saved_action_id", ol.maxActionId);
        o.addProperty("version_id", ol.actions.size());
        if (withBullets) {
            JsonArray arr = new JsonArray();
            Set<Long> seen = new HashSet<Long>();
            addBullets(ol, 0L, arr, seen);
            for (BulletRec b : ol.bullets.values()) {
                if (!seen.contains(b.clientId)) addBullets(ol, b.parent, arr, seen);
            }
            o.add("bulletPoints", arr);
        }
        return o;
    }

    /** Depth first from the parent's children; position is the place among siblings, from 1. */
    private void addBullets(OutlinerRec ol, long parent, JsonArray arr, Set<Long> seen) {
        List<Long> kids = ol.children.get(parent);
        if (kids == null) return;
        for (int i = 0; i < kids.size(); i++) {
            BulletRec b = ol.bullets.get(kids.get(i));
            if (b == null || !seen.add(b.clientId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("bullet_server_id", b.serverId);
            o.addProperty("bullet_client_id", b.clientId);
            o.addProperty("parent_client_id", b.parent);
            o.addProperty("content", b.content);
            o.addProperty("desc", b.desc);
            o.addProperty("garsalor_items", garsalorItems(b.content));
            o.addProperty("position", (double) (i + 1));
            o.addProperty("expand", b.expand);
            o.addProperty("contributor_id", b.contributorId);
            o.addProperty("status", 1);
            o.addProperty("extra", b.extra);
            o.addProperty("created_at_utc", b.created);
            o.addProperty("updated_at_utc", b.updated);
            o.addProperty("outliner_id", ol.id);
            arr.add(o);
            addBullets(ol, b.clientId, arr, seen);
        }
    }

    private static final Pattern ITEM_FLAG = Pattern.compile("<span class=\"garsalorItemFlag\">(.+?)</span>");

    /** The items a bullet's content links (its garsalorItemFlag spans), as the JSON array string "garsalor_items". */
    private static String garsalorItems(String content) {
        JsonArray items = new JsonArray();
        Matcher m = ITEM_FLAG.matcher(content == null ? "" : content);
        while (m.find()) {
            try {
                items.add(Json.parse(m.group(1)));
            } catch (JsonParseException e) {
                // not an item flag
            }
        }
        return items.toString();
    }

    private String loadMyOutliners(UserRec u, JsonObject a) {
        Integer offset = Json.integer(a, "offset"), limit = Json.integer(a, "limit");
        List<OutlinerRec> mine = new ArrayList<OutlinerRec>();
        for (OutlinerRec ol : outliners.values()) if (ol.userId == u.id) mine.add(ol);
        Collections.sort(mine, new Comparator<OutlinerRec>() {
            @Override
            public int compare(OutlinerRec x, OutlinerRec y) {
                return x.updated != y.updated ? (x.updated > y.updated ? -1 : 1) : y.id - x.id;
            }
        });
        int from = Math.max(0, offset == null ? 0 : offset);
        int to = limit == null || limit <= 0 ? mine.size() : (int) Math.min((long) mine.size(), (long) from + limit);
        JsonArray arr = new JsonArray();
        for (int i = from; i < to; i++) arr.add(outlinerJson(mine.get(i), false));
        JsonObject r = ok("OutlinerList");
        r.add("outliners", arr);
        return r.toString();
    }

    private String loadOutliners(UserRec u, JsonObject a) {
        List<Integer> ids = Json.ints(a, "outliner_ids");
        if (ids == null || ids.isEmpty()) return required("outliner_ids");
        JsonArray arr = new JsonArray();
        for (Integer id : ids) {
            OutlinerRec ol = outliners.get(id);
            if (ol != null && ol.userId == u.id) arr.add(outlinerJson(ol, true));
        }
        if (arr.size() == 0) return fail(CODE_FAILED, "Can't find outliner " + ids + ".");
        JsonObject r = ok("OutlinerList");
        r.add("outliners", arr);
        return r.toString();
    }

    private String createOutliner(UserRec u, JsonObject a, long now) {
        String title = Json.str(a, "title");
        if (Json.empty(title)) return required("Title");
        OutlinerRec ol = new OutlinerRec();
        ol.id = nextOutlinerId++;
        ol.userId = u.id;
        ol.title = title;
        ol.created = now;
        ol.updated = now;
        outliners.put(ol.id, ol);
        JsonObject r = ok("Result4Create");
        r.addProperty("link_id", ol.id);
        return r.toString();
    }

    /** Adds the item as a new last top-level bullet, recorded as an action other devices load. */
    private String shareToOutliner(UserRec u, JsonObject a, long now) {
        String[] err = new String[1];
        OutlinerRec ol = ownedOutliner(u, Json.integer(a, "outliner_id"), err);
        if (ol == null) return err[0];
        ItemRec it = ownedItem(u, Json.integer(a, "link_id"), err, false);
        if (it == null) return err[0];
        JsonObject flag = new JsonObject();
        flag.addProperty("title", it.title);
        flag.addProperty("type", it.itemType);
        flag.addProperty("url", it.url);
        flag.addProperty("linkId", String.valueOf(it.linkId));
        flag.addProperty("userId", String.valueOf(it.userId));
        flag.addProperty("annotCount", String.valueOf(it.annCount()));
        List<Long> roots = ol.children.get(0L);
        JsonObject data = new JsonObject();
        data.addProperty("bullet_client_id", String.valueOf(SERVER_CLIENT_ID_PREFIX * 10000000000L + (++serverClientIds)));
        data.addProperty("parent_client_id", "0");
        data.addProperty("index", roots == null ? 0 : roots.size());
        data.addProperty("expand", 1);
        data.addProperty("content", "<span class=\"garsalorItemFlag\">" + flag + "</span>");
        JsonObject op = new JsonObject();
        op.addProperty("type", "create");
        op.add("data", data);
        op.addProperty("timeStamp", now / 1000L);
        JsonArray ops = new JsonArray();
        ops.add(op);
        JsonObject payload = new JsonObject();
        payload.add("data", ops);
        payload.addProperty("timeStamp", now / 1000L);
        payload.addProperty("c_key", md5(String.valueOf(now / 1000L)));
        recordOutlinerAction(ol, u.id, 1, payload, now / 1000L, now);
        it.outliners.add(ol.id);
        it.updated = now;
        logAction(it, CMD_UPDATE);
        return ok("Result").toString();
    }

    private OutlinerActionRec recordOutlinerAction(OutlinerRec ol, int contributor, int status, JsonObject payload,
                                                   long createdAt, long now) {
        JsonArray ops = Json.array(payload, "data");
        if (ops != null) {
            for (JsonElement e : ops) {
                if (!e.isJsonObject()) continue;
                JsonObject op = e.getAsJsonObject();
                JsonObject d = Json.obj(op, "data");
                String type = Json.str(op, "type");
                if (d != null && type != null) applyBulletOp(ol, type, d, contributor, now);
            }
        }
        OutlinerActionRec r = new OutlinerActionRec();
        r.actionId = nextOutlinerActionId++;
        r.outlinerId = ol.id;
        r.contributorId = contributor;
        r.status = status;
        r.data = payload.toString();
        r.createdAt = createdAt;
        ol.actions.add(r);
        ol.maxActionId = r.actionId;
        ol.updated = now;
        return r;
    }

    private void detach(OutlinerRec ol, BulletRec b) {
        List<Long> kids = ol.children.get(b.parent);
        if (kids != null) kids.remove(Long.valueOf(b.clientId));
    }

    private void insert(OutlinerRec ol, BulletRec b, int index) {
        List<Long> kids = ol.children.get(b.parent);
        if (kids == null) {
            kids = new ArrayList<Long>();
            ol.children.put(b.parent, kids);
        }
        kids.add(Math.min(Math.max(index, 0), kids.size()), b.clientId);
    }

    private boolean isInSubtree(OutlinerRec ol, long candidate, long root) {
        Set<Long> seen = new HashSet<Long>();
        for (long id = candidate; id != 0 && seen.add(id); ) {
            if (id == root) return true;
            BulletRec b = ol.bullets.get(id);
            if (b == null) return false;
            id = b.parent;
        }
        return false;
    }

    private void removeSubtree(OutlinerRec ol, long id) {
        BulletRec b = ol.bullets.remove(id);
        if (b != null) detach(ol, b);
        List<Long> kids = ol.children.remove(id);
        if (kids != null) for (Long k : new ArrayList<Long>(kids)) removeSubtree(ol, k);
    }

    /** create / edit / move / delete of one bullet, keyed by bullet_client_id, as the clients apply them. */
    private void applyBulletOp(OutlinerRec ol, String type, JsonObject d, int contributor, long now) {
        Long idValue = Json.lng(d, "bullet_client_id");
        if (idValue == null || idValue <= 0) return;
        long id = idValue;
        BulletRec b = ol.bullets.get(id);
        Long parentValue = Json.lng(d, "parent_client_id");
        long parent = parentValue == null ? 0L : parentValue;
        Integer index = Json.integer(d, "index");
        if ("create".equals(type)) {
            if (index == null || index < 0) return;
            if (b != null) {
                detach(ol, b);
            } else {
                b = new BulletRec();
                b.clientId = id;
                b.serverId = nextBulletServerId++;
                b.created = now;
                b.contributorId = contributor;
                ol.bullets.put(id, b);
            }
            b.parent = parent == id ? 0L : parent;
            b.content = Json.str(d, "content") != null ? Json.str(d, "content") : "";
            b.desc = Json.str(d, "description");
            b.expand = Json.bool(d, "expand") == null || Json.bool(d, "expand");
            b.updated = now;
            insert(ol, b, index);
        } else if (b == null) {
            return;
        } else if ("edit".equals(type)) {
            if (Json.str(d, "content") != null) b.content = Json.str(d, "content");
            if (Json.str(d, "description") != null) b.desc = Json.str(d, "description");
            if (Json.bool(d, "expand") != null) b.expand = Json.bool(d, "expand");
            b.updated = now;
        } else if ("move".equals(type)) {
            if (index == null || index < 0 || isInSubtree(ol, parent, id)) return;
            detach(ol, b);
            b.parent = parent;
            b.updated = now;
            insert(ol, b, index);
            BulletRec p = ol.bullets.get(parent);
            if (p != null) p.expand = true;
        } else if ("delete".equals(type)) {
            removeSubtree(ol, id);
        }
    }

    private String saveOutlinerAction(UserRec u, JsonObject act, long now) {
        String[] err = new String[1];
        OutlinerRec ol = ownedOutliner(u, Json.integer(act, "outliner_id"), err);
        if (ol == null) return err[0];
        String data = Json.str(act, "data");
        if (Json.empty(data)) return required("data");
        JsonElement payload;
        try {
            payload = Json.parse(data);
        } catch (JsonParseException e) {
            return fail(CODE_SERVER_JSON_ERROR, "The action data is not JSON.");
        }
        if (!payload.isJsonObject()) return fail(CODE_SERVER_JSON_ERROR, "The action data is not a JSON object.");
        Integer status = Json.integer(act, "status");
        Long createdAt = Json.lng(act, "created_at");
        OutlinerActionRec r = recordOutlinerAction(ol, u.id, status == null ? 1 : status, payload.getAsJsonObject(),
                createdAt == null || createdAt == 0 ? now / 1000L : createdAt, now);
        JsonObject out = ok("Result4CreateOutlinerAction");
        out.addProperty("action_id", r.actionId);
        return out.toString();
    }

    private String saveOutlinerActions(UserRec u, JsonObject a, long now) {
        JsonArray acts = Json.array(a, "acts");
        if (acts == null || acts.size() == 0) return required("acts");
        for (JsonElement e : acts) {
            if (!e.isJsonObject()) return fail(CODE_SERVER_JSON_ERROR, "An action is not a JSON object.");
            String answer = saveOutlinerAction(u, e.getAsJsonObject(), now);
            if (!CODE_OK.equals(Json.str(Json.object(answer), "code"))) return answer;
        }
        return ok("Result").toString();
    }

    private String loadNewActions(UserRec u, JsonObject a) {
        String[] err = new String[1];
        OutlinerRec ol = ownedOutliner(u, Json.integer(a, "outliner_id"), err);
        if (ol == null) return err[0];
        Integer last = Json.integer(a, "last_action_id");
        JsonArray arr = new JsonArray();
        for (OutlinerActionRec r : ol.actions) {
            if (last != null && r.actionId <= last) continue;
            JsonObject o = new JsonObject();
            o.addProperty("action_id", r.actionId);
            o.addProperty("outliner_id", r.outlinerId);
            o.addProperty("contributor_id", r.contributorId);
            o.addProperty("status", r.status);
            o.addProperty("data", r.data);
            o.addProperty("created_at", r.createdAt);
            arr.add(o);
        }
        JsonObject out = ok("OutlinerActionList");
        out.add("actions", arr);
        return out.toString();
    }

    private String loadClientId() {
        JsonObject r = ok("ClientID");
        r.addProperty("client_id_prefix", nextClientPrefix++);
        return r.toString();
    }

    private String outlinerShareLink(UserRec u, JsonObject a) {
        String[] err = new String[1];
        OutlinerRec ol = ownedOutliner(u, Json.integer(a, "outliner_id"), err);
        if (ol == null) return err[0];
        if (ol.shareKey == null) ol.shareKey = randomKey().substring(0, 20);
        JsonObject r = ok("OutlinerShareLink");
        r.addProperty("share_link", baseUrl + "outliner/" + ol.shareKey);
        return r.toString();
    }

    // ------------------------------------------------------------------ served over HTTP

    /** A stored file by the key of its link. */
    synchronized FileData file(String key) {
        ItemRec it = filesByKey.get(key);
        return it == null || it.deleted ? null : new FileData(it.bytes, it.contentType, null);
    }

    /** The file of a bound share link, or a redirect to the item's page when it has no file. */
    synchronized FileData shared(String key) {
        ShareRec s = shareLinks.get(key);
        ItemRec it = s == null ? null : items.get(s.itemId);
        if (it == null || it.deleted) return null;
        return it.bytes != null ? new FileData(it.bytes, it.contentType, null) : new FileData(null, null, it.url);
    }

    synchronized FileData annotated(String key) {
        AnnotatedRec r = annotatedLinks.get(key);
        return r == null ? null : new FileData(null, null, r.url);
    }

    /** A file item whose url ends with the given path (the clients make item urls under their file prefix). */
    synchronized FileData fileByItemPath(String path) {
        for (ItemRec it : items.values()) {
            if (!it.deleted && it.bytes != null && it.url != null && it.url.endsWith(path))
                return new FileData(it.bytes, it.contentType, null);
        }
        return null;
    }

    /** A plain HTML page of a shared outliner's bullets. */
    synchronized String outlinerPage(String key) {
        for (OutlinerRec ol : outliners.values()) {
            if (key.equals(ol.shareKey)) {
                StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
                sb.append(Readability.escape(ol.title)).append("</title></head><body><h1>")
                        .append(Readability.escape(ol.title)).append("</h1>");
                appendBulletHtml(ol, 0L, sb, new HashSet<Long>());
                return sb.append("</body></html>").toString();
            }
        }
        return null;
    }

    private void appendBulletHtml(OutlinerRec ol, long parent, StringBuilder sb, Set<Long> seen) {
        List<Long> kids = ol.children.get(parent);
        if (kids == null || kids.isEmpty()) return;
        sb.append("<ul>");
        for (Long id : kids) {
            BulletRec b = ol.bullets.get(id);
            if (b == null || !seen.add(id)) continue;
            sb.append("<li>").append(b.content == null ? "" : b.content);
            appendBulletHtml(ol, id, sb, seen);
            sb.append("</li>");
        }
        sb.append("</ul>");
    }

    // ------------------------------------------------------------------ Java API for tests

    synchronized int addUser(String username, String email, String password) {
        if (Json.empty(username) || Json.empty(email) || Json.empty(password))
            throw new IllegalArgumentException("username, email and password are required");
        String bad = checkNewAccount(username, email);
        if (bad != null) throw new IllegalArgumentException(Json.str(Json.object(bad), "msg"));
        return newUser(username, email, password).id;
    }

    private UserRec user(String username) {
        UserRec u = byAccount(username);
        if (u == null) throw new IllegalArgumentException("no user " + username);
        return u;
    }

    synchronized int addTeam(String username, String groupName, String displayName, String groupType) {
        UserRec u = user(username);
        TeamRec t = teamByName(groupName);
        if (t == null) {
            t = new TeamRec();
            t.groupId = nextGroupId++;
            t.name = groupName;
            t.displayName = displayName == null ? groupName : displayName;
            t.type = groupType == null ? "team" : groupType;
            teams.put(t.groupId, t);
        }
        t.members.add(u.id);
        return t.groupId;
    }

    synchronized void setPlan(String username, String plan) {
        if (!Arrays.asList("Free", "Standard", "Professional", "Social").contains(plan))
            throw new IllegalArgumentException("unknown plan " + plan);
        user(username).plan = plan;
    }

    synchronized String plan(String username) {
        return user(username).plan;
    }

    synchronized Integer userId(String username) {
        UserRec u = byAccount(username);
        return u == null ? null : u.id;
    }

    synchronized List<Integer> linkIds(String username) {
        int uid = user(username).id;
        List<Integer> out = new ArrayList<Integer>();
        for (ItemRec it : items.values()) if (!it.deleted && it.userId == uid) out.add(it.linkId);
        return out;
    }

    /** The item as load_items answers it, plus "deleted"; null for an unknown id. */
    synchronized JsonObject item(int linkId) {
        ItemRec it = items.get(linkId);
        if (it == null) return null;
        JsonObject o = itemFull(it);
        o.addProperty("deleted", it.deleted);
        return o;
    }

    synchronized JsonObject itemByUrl(String username, String url) {
        ItemRec it = liveItemByUrl(user(username).id, url);
        return it == null ? null : item(it.linkId);
    }

    synchronized byte[] fileBytes(int linkId) {
        ItemRec it = items.get(linkId);
        return it == null || it.bytes == null ? null : it.bytes.clone();
    }

    synchronized JsonObject outliner(int outlinerId) {
        OutlinerRec ol = outliners.get(outlinerId);
        return ol == null ? null : outlinerJson(ol, true);
    }

    synchronized List<String> tagCloud(String username) {
        return tagsByCount(user(username).id);
    }

    synchronized List<String> passwordResetMails() {
        return new ArrayList<String>(resetMails);
    }

    synchronized List<String> commands() {
        return new ArrayList<String>(commands);
    }

    synchronized void setServerMessage(String message) {
        serverMessage = message == null ? "" : message;
    }

    // ------------------------------------------------------------------ helpers

    private String randomKey() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            MessageDigest d = MessageDigest.getInstance("MD5");
            return hex(d.digest(s.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
