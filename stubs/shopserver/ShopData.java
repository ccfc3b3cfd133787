package shopserver;

import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.ExclusionStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;

/**
 * The in-memory data of the stand-in shop backend (loaded from shop-data.json) and the
 * answers to its actions. All access goes through {@link #answer}, which holds the lock.
 */
final class ShopData {

    /** Marks fields the server keeps for itself and never sends. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface ServerOnly {
    }

    /** Default Gson output, minus the server-only fields. */
    static final Gson GSON = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(ServerOnly.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).create();

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Object UNKNOWN = new Object();

    /** A deal. */
    static final class Goods {
        int ID;
        String Title, Price, ImageUrl, ImageUrlHD, SourceSite, CreateDate, UpdateDate, Description, Content;
        int Zan, CommentNums, XingZhi, HaiTao;
        @ServerOnly String TagType;
        @ServerOnly int CategoryID, YouHui, Banner;
    }

    /** A goods category, source site or strategy category. */
    static final class Named {
        int ID;
        String Name, ImageUrl;
    }

    /** A category of the partner market. */
    static final class TaoBao {
        String Name, ImageUrl, Url;
    }

    /** A shopping strategy (article). */
    static final class Strategy {
        int ID;
        String Title, Description, Content, ImageUrl, UpdateDate;
        int CommentNums;
        @ServerOnly int CategoryID;
    }

    /** A user; only ID and Name are ever sent. */
    static final class User {
        int ID;
        String Name;
        @ServerOnly String Password, Email, PushUserID, PushChannelID, EnablePush, DeviceID;
    }

    /** A comment on a good or a strategy. */
    static final class Comment {
        @ServerOnly int GoodsID, GongLveID;
        String Content, UserName, CreateDate;
        @ServerOnly String DeviceID, DeviceName, From;
    }

    /** A favourite of a user. */
    static final class Favourite {
        int ID, UserID, GoodsID;
    }

    /** A feedback message and the shop's reply. */
    static final class Feedback {
        int ID;
        String Name, Content, CreateDate, Reply;
        @ServerOnly String Type;
    }

    /** The newest app version. */
    static final class Version {
        String VersionCode, UpdateInfo, NewVerDownload;
    }

    List<Goods> goods;
    List<Named> categories, sites, strategyCategories;
    List<TaoBao> taobaoCategories;
    List<Strategy> strategies;
    List<User> users;
    List<Comment> goodsComments, strategyComments;
    List<Favourite> favourites;
    List<Feedback> feedbacks;
    Version version;
    transient KeyPair keys;

    /** Puts goods and strategies newest first (the other lists are kept oldest first). */
    void sort() {
        goods.sort(Comparator.comparing((Goods g) -> g.UpdateDate).reversed());
        strategies.sort(Comparator.comparing((Strategy s) -> s.UpdateDate).reversed());
    }

    /** The public key, Base64 of its X.509 encoding, as JSON. */
    String publicKeyJson() {
        return GSON.toJson(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    /** Runs an action and returns its answer as JSON, or null when the action is unknown. */
    synchronized String answer(String action, Map<String, String> p) {
        Object result = switch (action.toLowerCase(Locale.ROOT)) {
            case "getmobileindex" -> obj("HuanDengs", goods.stream().filter(g -> g.Banner == 1).toList(),
                    "YouHuis", goods.stream().filter(g -> g.YouHui == 1).limit(10).toList());
            case "getgoods" -> getGoods(p);
            case "getgoodsbyid" -> goods(num(p, "ID"));
            case "updategoodszan" -> updateZan(goods(num(p, "ID")));
            case "createmyfav" -> createFav(num(p, "UserID"), num(p, "GoodsID"));
            case "deletemyfav" -> deleteFavs(p.getOrDefault("IDs", ""));
            case "getmyfavs" -> page(newestFirst(favourites).stream().filter(f -> f.UserID == num(p, "UserID"))
                    .map(f -> obj("ID", f.ID, "Goods", goods(f.GoodsID))).toList(), p);
            case "getgoodscomments" -> page(newestFirst(goodsComments).stream()
                    .filter(c -> c.GoodsID == num(p, "GoodsID")).toList(), p);
            case "getgonglvecomments" -> page(newestFirst(strategyComments).stream()
                    .filter(c -> c.GongLveID == num(p, "GongLveID")).toList(), p);
            case "creategoodscomment" -> createGoodsComment(p);
            case "creategonglvecomment" -> createStrategyComment(p);
            case "getgoodscategories" -> categories;
            case "getallsourcesitesbysearch" -> sites;
            case "getgoodstaobaojingxuancategories" -> taobaoCategories;
            case "getgoodsbycommentnumsformobile" -> goods.stream()
                    .sorted(Comparator.comparingInt((Goods g) -> g.CommentNums).reversed()).limit(10).toList();
            case "searchgoods" -> goods.stream().filter(g -> g.Title.toLowerCase(Locale.ROOT)
                    .contains(p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT))).toList();
            case "getgoodsbyrandom" -> goods.get(ThreadLocalRandom.current().nextInt(goods.size()));
            case "getgonglvecategories" -> strategyCategories;
            case "getgonglvesformobile" -> page(strategies.stream()
                    .filter(s -> num(p, "categoryID") <= 0 || s.CategoryID == num(p, "categoryID"))
                    .map(ShopData::withoutContent).toList(), p);
            case "getgonglvebyidformobile" -> strategy(num(p, "ID"));
            case "userlogin" -> login(p);
            case "updateuserpush" -> updatePush(p);
            case "userregister" -> register(p);
            case "forgetpassword" -> user(p.get("Name")) != null
                    && user(p.get("Name")).Email.equalsIgnoreCase(p.getOrDefault("Email", ""));
            case "resetpassword" -> resetPassword(p);
            case "createfeedback" -> createFeedback(p);
            case "getfeedbacks" -> page(newestFirst(feedbacks).stream()
                    .filter(f -> empty(p.get("Type")) || p.get("Type").equals(f.Type))
                    .filter(f -> !"1".equals(p.get("Reply")) || !empty(f.Reply)).toList(), p);
            case "getversion" -> version;
            default -> UNKNOWN;
        };
        return result == UNKNOWN ? null : GSON.toJson(result);
    }

    private Object getGoods(Map<String, String> p) {
        String tag = p.get("TagType"), site = p.get("SourceSite");
        int category = num(p, "CategoryID");
        boolean haiTao = "1".equals(p.get("HaiTao")), youHui = "1".equals(p.get("YouHui"));
        return page(goods.stream()
                .filter(g -> empty(tag) || tag.equals(g.TagType))
                .filter(g -> empty(site) || site.equals(g.SourceSite))
                .filter(g -> category <= 0 || g.CategoryID == category)
                .filter(g -> !haiTao || g.HaiTao == 1)
                .filter(g -> !youHui || g.YouHui == 1).toList(), p);
    }

    private static boolean updateZan(Goods g) {
        if (g == null) {
            return false;
        }
        g.Zan++;
        return true;
    }

    private int createFav(int userId, int goodsId) {
        if (user(userId) == null || goods(goodsId) == null) {
            return 0;
        }
        for (Favourite f : favourites) {
            if (f.UserID == userId && f.GoodsID == goodsId) {
                return f.ID;
            }
        }
        Favourite f = new Favourite();
        f.ID = nextId(favourites.stream().map(x -> x.ID));
        f.UserID = userId;
        f.GoodsID = goodsId;
        favourites.add(f);
        return f.ID;
    }

    private boolean deleteFavs(String ids) {
        Set<Integer> remove = Arrays.stream(ids.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .map(Integer::valueOf).collect(Collectors.toSet());
        return favourites.removeIf(f -> remove.contains(f.ID));
    }

    private boolean createGoodsComment(Map<String, String> p) {
        Goods g = goods(num(p, "GoodsID"));
        if (g == null || empty(p.get("Content"))) {
            return false;
        }
        Comment c = comment(p);
        c.GoodsID = g.ID;
        goodsComments.add(c);
        g.CommentNums++;
        return true;
    }

    private boolean createStrategyComment(Map<String, String> p) {
        Strategy s = strategy(num(p, "GongLveID"));
        if (s == null || empty(p.get("Content"))) {
            return false;
        }
        Comment c = comment(p);
        c.GongLveID = s.ID;
        strategyComments.add(c);
        s.CommentNums++;
        return true;
    }

    private static Comment comment(Map<String, String> p) {
        Comment c = new Comment();
        c.Content = p.get("Content");
        c.UserName = p.get("UserName");
        c.DeviceID = p.get("DeviceID");
        c.DeviceName = p.get("DeviceName");
        c.From = p.get("From");
        c.CreateDate = now();
        return c;
    }

    private User login(Map<String, String> p) {
        User u = checkedUser(p);
        if (u == null) {
            return userRef(-1, null);
        }
        u.PushUserID = p.get("PushUserID");
        u.PushChannelID = p.get("PushChannelID");
        u.DeviceID = p.get("DeviceID");
        return u;
    }

    private int updatePush(Map<String, String> p) {
        User u = checkedUser(p);
        if (u == null) {
            return -1;
        }
        u.PushUserID = p.get("PushUserID");
        u.PushChannelID = p.get("PushChannelID");
        u.EnablePush = p.get("EnablePush");
        u.DeviceID = p.get("DeviceID");
        return u.ID;
    }

    private User register(Map<String, String> p) {
        String name = p.get("Name"), email = p.get("Email"), password = p.get("Password");
        if (empty(name) || empty(email) || empty(password) || user(name) != null) {
            return userRef(-1, null);
        }
        User u = userRef(nextId(users.stream().map(x -> x.ID)), name);
        u.Email = email;
        u.Password = password.toUpperCase(Locale.ROOT);
        users.add(u);
        return u;
    }

    private int resetPassword(Map<String, String> p) {
        User u;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(p.getOrDefault("UserID", "")));
            u = user(Integer.parseInt(new String(plain, StandardCharsets.UTF_8).trim()));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return 0;
        }
        String newPassword = p.get("NewPassword");
        if (u == null || empty(newPassword)) {
            return 0;
        }
        if (!u.Password.equalsIgnoreCase(p.getOrDefault("OldPassword", ""))) {
            return -1;
        }
        u.Password = newPassword.toUpperCase(Locale.ROOT);
        return 1;
    }

    private int createFeedback(Map<String, String> p) {
        if (empty(p.get("Name")) || empty(p.get("Content"))) {
            return 0;
        }
        Feedback f = new Feedback();
        f.ID = nextId(feedbacks.stream().map(x -> x.ID));
        f.Name = p.get("Name");
        f.Content = p.get("Content");
        f.Type = p.get("Type");
        f.CreateDate = now();
        feedbacks.add(f);
        return f.ID;
    }

    private Goods goods(int id) {
        return goods.stream().filter(g -> g.ID == id).findFirst().orElse(null);
    }

    private Strategy strategy(int id) {
        return strategies.stream().filter(s -> s.ID == id).findFirst().orElse(null);
    }

    private User user(int id) {
        return users.stream().filter(u -> u.ID == id).findFirst().orElse(null);
    }

    private User user(String name) {
        return users.stream().filter(u -> u.Name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** The user whose name and (double MD5) password match the parameters, or null. */
    private User checkedUser(Map<String, String> p) {
        User u = user(p.get("Name"));
        return u != null && u.Password.equalsIgnoreCase(p.getOrDefault("Password", "")) ? u : null;
    }

    private static User userRef(int id, String name) {
        User u = new User();
        u.ID = id;
        u.Name = name;
        return u;
    }

    private static JsonObject withoutContent(Strategy s) {
        JsonObject o = GSON.toJsonTree(s).getAsJsonObject();
        o.remove("Content");
        return o;
    }

    /** One page ({@code page} from 1, {@code size} default 10) of a list, with the list's size. */
    private static Map<String, Object> page(List<?> all, Map<String, String> p) {
        int size = Math.max(1, num(p, "size", 10));
        int from = Math.min(all.size(), (Math.max(1, num(p, "page", 1)) - 1) * size);
        return obj("List", all.subList(from, Math.min(all.size(), from + size)), "TotalCount", all.size());
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static int nextId(Stream<Integer> ids) {
        return ids.mapToInt(Integer::intValue).max().orElse(0) + 1;
    }

    private static int num(Map<String, String> p, String key) {
        return num(p, key, 0);
    }

    private static int num(Map<String, String> p, String key, int dflt) {
        String v = p.get(key);
        return empty(v) ? dflt : Integer.parseInt(v.trim());
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }
}
