/*
 * Stub of the app's web server, which cannot be had here: a small working replacement built on
 * the JDK's HTTP server and the project's Jackson. It keeps its state in memory, seeded from
 * stub-seed.json, and answers every path the app's requests use. Signed-in paths want the
 * "Token token=..." header that sign-in and sign-up hand out; the card payment page, which a
 * WebView posts, carries the token as a form field.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {
    static final int PAGE_SIZE = 5;
    static final int SHIPPING = 1000;
    static final int STATUS_PENDING = 0;
    static final int STATUS_PREPARING = 3;
    static final int STATUS_CANCELLED = 4;

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    static class Seed {
        List<User> users;
        List<Product> products;
        List<Question> questions;
        String faq;
        LinkedHashMap<String, List<String>> regions;
    }

    static class User {
        String id, name, email, password, phone, image;
        List<String> follows = new ArrayList<String>();
        Map<String, Object> address;
    }

    static class Product {
        String id, title, description, additional_information;
        int price;
        List<String> detail_images = new ArrayList<String>();
        List<String> likers = new ArrayList<String>();
        List<Comment> comments = new ArrayList<Comment>();
        List<String> related = new ArrayList<String>();
    }

    static class Comment {
        String user_id, body;
    }

    static class Question {
        String id, user_id, question, answer;
    }

    static class Line {
        String id, product_id;
        int count;
    }

    static class Order {
        String id, user_id, name, phone, address, paymethod;
        int status_cd;
        long created_at;
        List<Line> lines = new ArrayList<Line>();
    }

    static class Message {
        String id, sender_id, recipient_id, text;
    }

    /** A refusal, sent back with its HTTP status. */
    static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Seed mData;
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Map<String, List<Line>> mCarts = new HashMap<String, List<Line>>();
    private final List<Order> mOrders = new ArrayList<Order>();
    private final List<Message> mMessages = new ArrayList<Message>();
    private final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
    private int mNextId = 100;
    private HttpServer mServer;

    public StubServer() throws IOException {
        InputStream seed = StubServer.class.getResourceAsStream("/stub-seed.json");
        mData = MAPPER.readValue(seed, Seed.class);
        seed.close();
    }

    /** Starts serving on this machine's loopback address at the given port. */
    public StubServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Serves on the port of the app's base-URL setting until the process is stopped. */
    public static void main(String[] args) throws Exception {
        int port = URI.create(bz.goom.peach.app.Constants.getBaseUrl()).getPort();
        new StubServer().start(port);
        System.out.println("Stub server on " + bz.goom.peach.app.Constants.getBaseUrl());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Object answer;
            synchronized (this) {
                answer = route(exchange);
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = exchange.getRequestURI().getPath().endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (answer instanceof Page) {
                body = ((Page) answer).html.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                body = MAPPER.writeValueAsBytes(answer);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            body = MAPPER.writeValueAsBytes(map("error", refusal.getMessage()));
        } catch (Exception e) {
            status = 500;
            body = MAPPER.writeValueAsBytes(map("error", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // One exchange a connection: no client ever reuses a connection the server has dropped.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    private Object route(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        // The card payment page comes by a WebView's POST: its form holds the fields and the token.
        boolean posted = method.equals("POST") && path.endsWith("/paygate_mobile");
        if (posted) {
            query = form(ex);
        }
        // A query key without "=" is empty text (in a form body, a value not sent).
        query.replaceAll((key, value) -> value == null ? "" : value);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        Matcher m;

        if (method.equals("GET") && path.equals("/welcome/index.json")) {
            int page = Integer.parseInt(query.getOrDefault("page", "1"));
            List<Object> list = new ArrayList<Object>();
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < page * PAGE_SIZE && i < mData.products.size(); i++) {
                list.add(productJson(mData.products.get(i), base));
            }
            return list;
        }
        if (method.equals("GET") && (m = match("/products/(\\w+)\\.json", path)) != null) {
            return productJson(product(m.group(1)), base);
        }
        if (method.equals("GET") && path.equals("/products/search")) {
            String text = query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
            List<Object> list = new ArrayList<Object>();
            for (Product p : mData.products) {
                if (p.title.toLowerCase(Locale.ROOT).contains(text)) {
                    list.add(productJson(p, base));
                }
            }
            return list;
        }
        if (method.equals("GET") && path.equals("/queries/suggest")) {
            String prefix = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            List<Object> list = new ArrayList<Object>();
            for (Product p : mData.products) {
                for (String word : p.title.toLowerCase(Locale.ROOT).split(" ")) {
                    if (!prefix.isEmpty() && word.startsWith(prefix)) {
                        list.add(map("query", p.title));
                        break;
                    }
                }
            }
            return list;
        }
        if (method.equals("GET") && (m = match("/images/([\\w-]+)\\.png", path)) != null) {
            return placeholder(m.group(1));
        }
        if (method.equals("GET") && (m = match("/uploads/(\\w+)\\.jpg", path)) != null) {
            byte[] image = mUploads.get(m.group(1));
            if (image == null) {
                throw new Refusal(404, "No such upload");
            }
            return image;
        }
        if (method.equals("POST") && path.equals("/images")) {
            byte[] image = multipartFile(ex, "upload[datafile]");
            String id = nextId();
            mUploads.put(id, image);
            return map("url", base + "/uploads/" + id + ".jpg");
        }
        if (method.equals("POST") && path.equals("/users.json")) {
            return signUp(form(ex), base);
        }
        if (method.equals("POST") && path.equals("/users/sign_in.json")) {
            Map<String, String> f = form(ex);
            for (User u : mData.users) {
                if (u.email.equalsIgnoreCase(String.valueOf(f.get("user[email]")))
                        && u.password.equals(f.get("user[password]"))) {
                    return signedIn(u, base);
                }
            }
            return map();
        }
        if (method.equals("GET") && path.equals("/questions/faq")) {
            return map("faq", mData.faq);
        }
        if (method.equals("GET") && path.equals("/china_regions.json")) {
            return mData.regions;
        }
        if (method.equals("GET") && (m = match("/users/(\\w+)\\.json", path)) != null) {
            User me = tokenUser(ex);
            User u = user(m.group(1));
            return userJson(u, base, me == u);
        }

        // Everything below is for a signed-in user only.
        User me = posted ? tokenUser("Token token=" + query.get("token")) : tokenUser(ex);
        if (me == null) {
            throw new Refusal(401, "Sign in first");
        }
        if (method.equals("PUT") && (m = match("/users/(\\w+)", path)) != null) {
            if (!m.group(1).equals(me.id)) {
                throw new Refusal(403, "Not your account");
            }
            Map<String, String> f = form(ex);
            me.name = keep(f.get("user[name]"), me.name);
            me.phone = keep(f.get("user[phone]"), me.phone);
            me.email = keep(f.get("user[email]"), me.email);
            me.image = keep(f.get("user[image]"), me.image);
            return userJson(me, base, true);
        }
        if ((m = match("/relationships/(\\w+)/(is_following|follow|unfollow)/(\\w+)", path)) != null) {
            User followed = user(m.group(1));
            User follower = user(m.group(3));
            if (m.group(2).equals("is_following")) {
                return follower.follows.contains(followed.id);
            }
            if (follower != me) {
                throw new Refusal(403, "Only you can follow for yourself");
            }
            follower.follows.remove(followed.id);
            if (m.group(2).equals("follow")) {
                follower.follows.add(followed.id);
            }
            return users(followers(followed), base);
        }
        if (method.equals("POST") && (m = match("/products/(\\w+)/likes\\.json", path)) != null) {
            Product p = product(m.group(1));
            if (!p.likers.contains(me.id)) {
                p.likers.add(me.id);
            }
            return users(p.likers, base);
        }
        if (method.equals("DELETE") && (m = match("/products/(\\w+)/likes/(\\w+)\\.json", path)) != null) {
            Product p = product(m.group(1));
            if (!m.group(2).equals(me.id)) {
                throw new Refusal(403, "Only you can unlike for yourself");
            }
            p.likers.remove(me.id);
            return users(p.likers, base);
        }
        if (method.equals("POST") && (m = match("/products/(\\w+)/comments\\.json", path)) != null) {
            Product p = product(m.group(1));
            Comment c = new Comment();
            c.user_id = me.id;
            c.body = form(ex).get("comment[body]");
            if (c.body == null || c.body.isEmpty()) {
                throw new Refusal(422, "A review needs some text");
            }
            p.comments.add(0, c);
            return commentJson(c, base);
        }
        if (method.equals("GET") && path.equals("/cart.json")) {
            return cartJson(me, base);
        }
        if (method.equals("POST") && path.equals("/cart/order_products.json")) {
            String productId = form(ex).get("order_product[product_id]");
            product(productId);
            Line line = null;
            for (Line l : cart(me)) {
                if (l.product_id.equals(productId)) {
                    line = l;
                }
            }
            if (line == null) {
                line = new Line();
                line.id = nextId();
                line.product_id = productId;
                cart(me).add(line);
            }
            line.count++;
            return cartJson(me, base);
        }
        if ((m = match("/cart/order_products/(\\w+)\\.json", path)) != null) {
            Line line = null;
            for (Line l : cart(me)) {
                if (l.id.equals(m.group(1))) {
                    line = l;
                }
            }
            if (line == null) {
                throw new Refusal(404, "No such line in your cart");
            }
            if (method.equals("PUT")) {
                int count = Integer.parseInt(form(ex).get("order_product[count]"));
                if (count < 1) {
                    throw new Refusal(422, "A count starts at 1");
                }
                line.count = count;
            } else if (method.equals("DELETE")) {
                cart(me).remove(line);
            }
            return lineJson(line, base);
        }
        if (method.equals("GET") && path.equals("/orders/new.json")) {
            if (cart(me).isEmpty()) {
                throw new Refusal(422, "Your cart is empty");
            }
            Order order = new Order();
            order.id = nextId();
            order.user_id = me.id;
            order.status_cd = STATUS_PENDING;
            order.created_at = System.currentTimeMillis();
            for (Line l : cart(me)) {
                Line copy = new Line();
                copy.id = nextId();
                copy.product_id = l.product_id;
                copy.count = l.count;
                order.lines.add(copy);
            }
            mOrders.add(order);
            return orderJson(order, base);
        }
        if ((m = match("/orders/(\\w+)/(update_shipping_info|cancel\\.json|alipay|paygate_mobile)", path)) != null) {
            Order order = null;
            for (Order o : mOrders) {
                if (o.id.equals(m.group(1)) && o.user_id.equals(me.id)) {
                    order = o;
                }
            }
            if (order == null) {
                throw new Refusal(404, "No such order");
            }
            String action = m.group(2);
            if (action.equals("update_shipping_info")) {
                Map<String, String> f = form(ex);
                order.name = f.get("name");
                order.phone = f.get("phone");
                order.address = f.get("address");
                if ("true".equals(f.get("default_address"))) {
                    me.address = map("default_address", true, "china_province_id", f.get("china_province"),
                            "china_city_id", f.get("china_city"), "china_district_id", f.get("china_district"),
                            "street_address", f.get("street_address"), "postal_code", f.get("postal_code"),
                            "name", f.get("name"), "phone", f.get("phone"));
                }
                return orderJson(order, base);
            }
            if (action.equals("cancel.json")) {
                if (order.status_cd != STATUS_PREPARING) {
                    throw new Refusal(422, "Only an order being prepared can be cancelled");
                }
                order.status_cd = STATUS_CANCELLED;
                return orderJson(order, base);
            }
            return pay(me, order, action.equals("alipay") ? "alipay" : query.get("paymethod"), query);
        }
        if (method.equals("GET") && path.equals("/messages")) {
            List<Object> list = new ArrayList<Object>();
            for (int i = mMessages.size() - 1; i >= 0; i--) {
                list.add(messageJson(mMessages.get(i), base));
            }
            return list;
        }
        if (method.equals("POST") && path.equals("/messages.json")) {
            Map<String, String> f = form(ex);
            Message message = new Message();
            message.id = nextId();
            message.sender_id = me.id;
            message.recipient_id = f.get("message[recipient_id]");
            message.text = f.get("message[text]");
            mMessages.add(message);
            return messageJson(message, base);
        }
        if (method.equals("GET") && path.equals("/questions.json")) {
            List<Object> list = new ArrayList<Object>();
            for (Question q : mData.questions) {
                if (q.user_id.equals(me.id)) {
                    list.add(map("id", q.id, "question", q.question, "answer", q.answer));
                }
            }
            return list;
        }
        throw new Refusal(404, "No such path: " + method + " " + path);
    }

    /**
     * Pays a pending order: a card needs its number and expiry. Paying puts the order in
     * preparation and empties the cart; the page tells the app through Android.showToast.
     */
    private Page pay(User me, Order order, String paymethod, Map<String, String> query) {
        String message;
        if (order.status_cd != STATUS_PENDING) {
            message = "This order is already paid";
        } else if (!"alipay".equals(paymethod) && (isBlank(query.get("cardnumber"))
                || isBlank(query.get("cardexpiremonth")) || isBlank(query.get("cardexpireyear")))) {
            message = "Payment refused: card information missing";
        } else {
            order.status_cd = STATUS_PREPARING;
            order.paymethod = paymethod;
            cart(me).clear();
            message = "Payment complete";
        }
        return new Page("<html><body><p>" + message + "</p><script>Android.showToast(\"" + message
                + "\");</script></body></html>");
    }

    private Object signUp(Map<String, String> f, String base) throws Refusal {
        List<String> errors = new ArrayList<String>();
        String email = f.get("user[email]");
        if (isBlank(f.get("user[name]"))) {
            errors.add("Name can't be blank");
        }
        if (isBlank(email) || !email.contains("@")) {
            errors.add("Email is invalid");
        } else {
            for (User u : mData.users) {
                if (u.email.equalsIgnoreCase(email)) {
                    errors.add("Email has already been taken");
                }
            }
        }
        String password = f.get("user[password]");
        if (password == null || password.length() < 6) {
            errors.add("Password is too short (minimum is 6 characters)");
        } else if (!password.equals(f.get("user[password_confirmation]"))) {
            errors.add("Password confirmation doesn't match Password");
        }
        if (!errors.isEmpty()) {
            return map("errors", String.join("; ", errors));
        }
        User u = new User();
        u.id = nextId();
        u.name = f.get("user[name]");
        u.email = email;
        u.password = password;
        u.phone = f.get("user[phone]");
        u.image = isBlank(f.get("user[image]")) ? null : f.get("user[image]");
        mData.users.add(u);
        return signedIn(u, base);
    }

    private Map<String, Object> signedIn(User u, String base) throws Refusal {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, u.id);
        Map<String, Object> json = userJson(u, base, true);
        json.put("token", token);
        return json;
    }

    private User tokenUser(HttpExchange ex) {
        return tokenUser(ex.getRequestHeaders().getFirst("Authorization"));
    }

    private User tokenUser(String header) {
        if (header == null || !header.startsWith("Token token=")) {
            return null;
        }
        String id = mTokens.get(header.substring("Token token=".length()));
        return id == null ? null : find(id);
    }

    private User find(String id) {
        for (User u : mData.users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private User user(String id) throws Refusal {
        User u = find(id);
        if (u == null) {
            throw new Refusal(404, "No such user");
        }
        return u;
    }

    private Product product(String id) throws Refusal {
        for (Product p : mData.products) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        throw new Refusal(404, "No such product");
    }

    private List<Line> cart(User u) {
        List<Line> cart = mCarts.get(u.id);
        if (cart == null) {
            cart = new ArrayList<Line>();
            mCarts.put(u.id, cart);
        }
        return cart;
    }

    private List<String> followers(User followed) {
        List<String> ids = new ArrayList<String>();
        for (User u : mData.users) {
            if (u.follows.contains(followed.id)) {
                ids.add(u.id);
            }
        }
        return ids;
    }

    private Map<String, Object> productJson(Product p, String base) throws Refusal {
        List<Object> comments = new ArrayList<Object>();
        for (Comment c : p.comments) {
            comments.add(commentJson(c, base));
        }
        List<String> details = new ArrayList<String>();
        for (String name : p.detail_images) {
            details.add(base + "/images/" + name + ".png");
        }
        List<Object> related = new ArrayList<Object>();
        for (String id : p.related) {
            related.add(map("related_product_id", id, "related_product_image", productImage(id, base)));
        }
        return map("id", p.id, "title", p.title, "price_amount_string", money(p.price),
                "image", productImage(p.id, base), "users", users(p.likers, base), "comments", comments,
                "description", p.description, "additional_information", p.additional_information,
                "detail_images", details, "related_products", related);
    }

    private Map<String, Object> commentJson(Comment c, String base) {
        User author = find(c.user_id);
        return map("body", c.body, "commenter_image", author == null ? null : image(author, base));
    }

    /** A user's name, picture and counts, as lists of users show them. */
    private Map<String, Object> summary(User u, String base) {
        return map("id", u.id, "name", u.name, "image", image(u, base),
                "following", u.follows.size(), "followers", followers(u).size());
    }

    private List<Object> users(List<String> ids, String base) {
        List<Object> list = new ArrayList<Object>();
        for (String id : ids) {
            User u = find(id);
            if (u != null) {
                list.add(summary(u, base));
            }
        }
        return list;
    }

    /** A user with loved products and both follow lists; email, orders and address only for self. */
    private Map<String, Object> userJson(User u, String base, boolean self) throws Refusal {
        Map<String, Object> json = summary(u, base);
        List<Object> loved = new ArrayList<Object>();
        for (Product p : mData.products) {
            if (p.likers.contains(u.id)) {
                loved.add(productJson(p, base));
            }
        }
        json.put("products", loved);
        json.put("followed_users", users(u.follows, base));
        json.put("following_users", users(followers(u), base));
        if (self) {
            json.put("email", u.email);
            json.put("phone", u.phone);
            List<Object> orders = new ArrayList<Object>();
            for (int i = mOrders.size() - 1; i >= 0; i--) {
                Order o = mOrders.get(i);
                if (o.user_id.equals(u.id) && o.status_cd != STATUS_PENDING) {
                    orders.add(orderJson(o, base));
                }
            }
            json.put("orders", orders);
            List<Object> addresses = new ArrayList<Object>();
            if (u.address != null) {
                addresses.add(u.address);
            }
            json.put("user_china_addresses", addresses);
        }
        return json;
    }

    private Map<String, Object> lineJson(Line l, String base) throws Refusal {
        Product p = product(l.product_id);
        return map("id", l.id, "product_id", p.id, "image", productImage(p.id, base), "title", p.title,
                "price_total_string", money(p.price * l.count), "count", l.count);
    }

    private Map<String, Object> cartJson(User u, String base) throws Refusal {
        List<Object> lines = new ArrayList<Object>();
        int items = 0;
        for (Line l : cart(u)) {
            lines.add(lineJson(l, base));
            items += product(l.product_id).price * l.count;
        }
        int shipping = lines.isEmpty() ? 0 : SHIPPING;
        return map("id", u.id, "items_cost_string", money(items), "shipping_cost_string", money(shipping),
                "total_cost_string", money(items + shipping), "order_products", lines);
    }

    private Map<String, Object> orderJson(Order o, String base) throws Refusal {
        List<Object> lines = new ArrayList<Object>();
        int items = 0;
        for (Line l : o.lines) {
            lines.add(lineJson(l, base));
            items += product(l.product_id).price * l.count;
        }
        String[] statuses = {"Waiting for payment", "", "", "Being prepared", "Cancelled"};
        return map("id", o.id, "name", o.name, "phone", o.phone, "address", o.address,
                "shipping_cost_string", money(SHIPPING), "total_cost_string", money(items + SHIPPING),
                "created_at", o.created_at, "order_products", lines, "status_cd", o.status_cd,
                "status_string", statuses[o.status_cd]);
    }

    private Map<String, Object> messageJson(Message message, String base) {
        User sender = find(message.sender_id);
        return map("id", message.id, "text", message.text, "sender_id", message.sender_id,
                "sender", sender == null ? null : summary(sender, base));
    }

    private static String image(User u, String base) {
        return u.image == null || !u.image.startsWith("/") ? u.image : base + u.image;
    }

    private static String productImage(String id, String base) {
        return base + "/images/product-" + id + ".png";
    }

    static String money(int cents) {
        return String.format(Locale.ROOT, "¥%d.%02d", cents / 100, cents % 100);
    }

    /** A plain square in a colour of its own for each name. */
    static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String nextId() {
        return String.valueOf(mNextId++);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String keep(String value, String old) {
        return value == null ? old : value;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Form or query fields; a key without "=" stands for a null value. */
    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The bytes of the named file part of a multipart body. */
    private static byte[] multipartFile(HttpExchange ex, String name) throws IOException, Refusal {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            throw new Refusal(400, "Not a multipart upload");
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        int start = text.indexOf("name=\"" + name + "\"");
        if (start < 0) {
            throw new Refusal(400, "No part named " + name);
        }
        int from = text.indexOf("\r\n\r\n", start) + 4;
        int to = text.indexOf("\r\n" + delimiter, from);
        return text.substring(from, to).getBytes(StandardCharsets.ISO_8859_1);
    }
}
