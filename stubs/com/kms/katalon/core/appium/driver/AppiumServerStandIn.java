// Stand-in for an Appium server and its device: a W3C WebDriver server whose screen is the started app's XML.
package com.kms.katalon.core.appium.driver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("unchecked")
public class AppiumServerStandIn {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final Pattern PATH = Pattern.compile("/session(?:/([^/]+))?(?:/element/([^/]+))?(/.*)?");
    private static final Pattern BOUNDS = Pattern.compile("\\[(-?\\d+),(-?\\d+)\\]\\[(-?\\d+),(-?\\d+)\\]");

    private final HttpServer server;
    private final Consumer<String> listener;
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Elements handed out; an element's id is its index (requests are served one at a time). */
    private final List<Element> elements = new ArrayList<>();

    private record Session(String app, Document screen, boolean ios) {
    }

    /** A W3C error: the error code and its message. */
    private static class Failure extends RuntimeException {
        final String error;

        Failure(String error, String message) {
            super(message);
            this.error = error;
        }
    }

    private AppiumServerStandIn(Consumer<String> listener) throws IOException {
        this.listener = listener;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AppiumServerStandIn start() throws IOException {
        return start(line -> {
        });
    }

    /** Starts a server that also hands each log line to the listener. */
    public static AppiumServerStandIn start(Consumer<String> listener) throws IOException {
        return new AppiumServerStandIn(listener);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<String> getLog() {
        return log;
    }

    public void stop() {
        server.stop(0);
    }

    private void log(String line) {
        log.add(line);
        listener.accept(line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object value;
        try {
            Map<String, Object> body = exchange.getRequestMethod().equals("POST")
                    ? JSON.readValue(exchange.getRequestBody(), Map.class) : Map.of();
            value = dispatch(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
        } catch (Exception e) {
            // Every Failure is answered with status 404 and anything else with 500, whereas the
            // W3C WebDriver error table gives some of these codes other statuses, such as 400 for
            // invalid selector and 500 for session not created.
            status = e instanceof Failure ? 404 : 500;
            String error = e instanceof Failure f ? f.error : "unknown error";
            value = Map.of("error", error, "message", error + ": " + e.getMessage(), "stacktrace", "");
        }
        byte[] out = JSON.writeValueAsBytes(Collections.singletonMap("value", value));
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private Object dispatch(String method, String path, Map<String, Object> body) throws Exception {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) {
            throw new Failure("unknown command", method + " " + path);
        }
        if (m.group(1) == null) {
            return createSession(body);
        }
        Session s = sessions.get(m.group(1));
        if (s == null) {
            throw new Failure("invalid session id", "No session " + m.group(1));
        }
        Element el = m.group(2) == null ? null : elements.get(Integer.parseInt(m.group(2)));
        String command = method + " " + (m.group(3) == null ? "" : m.group(3));
        switch (command) {
            case "DELETE ":
                sessions.remove(m.group(1));
                log("close " + s.app());
                return null;
            case "GET /source":
                return source(s, s.screen());
            case "GET /screenshot":
                // The screenshot is a blank black PNG the size of the element's or root's
                // rectangle, unlike a real Appium server, which returns the captured pixels of the
                // screen.
                return png(rect(el != null ? el : root(s)));
            case "POST /element":
            case "POST /elements":
                List<Map<String, String>> found = find(el != null ? el : s.screen(), (String) body.get("using"),
                        (String) body.get("value"));
                if (command.endsWith("s")) {
                    return found;
                }
                if (found.isEmpty()) {
                    throw new Failure("no such element", "No element by " + body.get("using") + " " + body.get("value"));
                }
                return found.get(0);
            case "GET /rect":
                int[] r = rect(el);
                return Map.of("x", r[0], "y", r[1], "width", r[2], "height", r[3]);
            // In this stub a tap is only logged and the screen document stays as it was, while a
            // real device would carry out the tap in the app.
            case "POST /click":
                log("tap " + xpathOf(el));
                return null;
            case "POST /value":
                // In this stub typing replaces the value attribute on iOS or the text attribute on
                // Android with the given text, instead of sending keystrokes to the device.
                el.setAttribute(s.ios() ? "value" : "text", (String) body.get("text"));
                log("setText " + xpathOf(el) + " " + body.get("text"));
                return null;
            case "POST /execute/sync":
                return execute(s, (String) body.get("script"), (List<?>) body.get("args"));
            case "GET /contexts":
                // In this stub only the native context is reported, while a real Appium server
                // also lists web view contexts when the app has them.
                return List.of("NATIVE_APP");
            default:
                if (command.startsWith("GET /attribute/")) {
                    String name = command.substring("GET /attribute/".length());
                    return el.hasAttribute(name) ? el.getAttribute(name) : null;
                }
                throw new Failure("unknown command", method + " " + path);
        }
    }

    private Object createSession(Map<String, Object> body) throws Exception {
        Map<String, Object> requested = (Map<String, Object>) body.get("capabilities");
        Map<String, Object> caps = new LinkedHashMap<>();
        for (Object first : (List<?>) requested.getOrDefault("firstMatch", List.of())) {
            caps.putAll((Map<String, Object>) first);
        }
        caps.putAll((Map<String, Object>) requested.getOrDefault("alwaysMatch", Map.of()));
        String app = (String) caps.getOrDefault("appium:app",
                caps.getOrDefault("appium:appPackage", caps.get("appium:bundleId")));
        File file = app == null ? null : new File(app);
        if (file == null || !file.isFile()) {
            file = Path.of(System.getProperty("appium.standin.apps", "."), app + ".xml").toFile();
        }
        if (!file.isFile()) {
            throw new Failure("session not created", "No app " + app + " (" + file + ")");
        }
        Document screen = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Session s = new Session(app, screen, "ios".equalsIgnoreCase(String.valueOf(caps.get("platformName"))));
        if (!s.ios()) {
            int[] r = rect(root(s));
            caps.put("appium:deviceScreenSize", r[2] + "x" + r[3]);
        }
        String id = UUID.randomUUID().toString();
        sessions.put(id, s);
        log("start " + app);
        return Map.of("sessionId", id, "capabilities", caps);
    }

    private Object execute(Session s, String script, List<?> args) throws Exception {
        Map<String, Object> arg = args == null || args.isEmpty() ? Map.of() : (Map<String, Object>) args.get(0);
        if ("mobile: source".equals(script)) {
            Document copy = (Document) s.screen().cloneNode(true);
            NodeList all = copy.getElementsByTagName("*");
            for (String name : String.valueOf(arg.getOrDefault("excludedAttributes", "")).split(",")) {
                for (int i = 0; i < all.getLength(); i++) {
                    ((Element) all.item(i)).removeAttribute(name.trim());
                }
            }
            return source(s, copy);
        }
        if ("mobile: deviceScreenInfo".equals(script)) {
            String scale = s.screen().getDocumentElement().getAttribute("scale");
            // When the root has no scale attribute, this stub answers a fixed scale of 3 instead
            // of reading it from a device.
            return Map.of("scale", scale.isEmpty() ? 3 : Integer.parseInt(scale));
        }
        throw new Failure("unknown method", "Unsupported script " + script);
    }

    private String source(Session s, Document screen) throws Exception {
        StringWriter out = new StringWriter();
        var transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.transform(new DOMSource(screen), new StreamResult(out));
        return s.ios() ? "<AppiumAUT>" + out + "</AppiumAUT>" : out.toString();
    }

    private List<Map<String, String>> find(Node context, String using, String value) {
        String expression = switch (using) {
            case "xpath" -> value;
            case "id" -> ".//*[@resource-id=$v or @name=$v]";
            case "accessibility id" -> ".//*[@content-desc=$v or @name=$v or @label=$v]";
            case "class name" -> ".//*[name()=$v or @class=$v or @type=$v]";
            case "name" -> ".//*[@name=$v or @text=$v]";
            default -> throw new Failure("invalid selector", "Unsupported locator strategy " + using);
        };
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setXPathVariableResolver(name -> value);
        NodeList nodes;
        try {
            nodes = (NodeList) xpath.evaluate(expression, context, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new Failure("invalid selector", "Invalid XPath " + expression);
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element element) {
                elements.add(element);
                found.add(Map.of("element-6066-11e4-a52e-4f735466cecf", String.valueOf(elements.size() - 1)));
            }
        }
        return found;
    }

    private Element root(Session s) throws XPathExpressionException {
        return (Element) XPathFactory.newInstance().newXPath().evaluate("(//*[@bounds or @width])[1]", s.screen(),
                XPathConstants.NODE);
    }

    /** x, y, width and height from Android bounds or iOS x/y/width/height. */
    private static int[] rect(Element e) {
        Matcher m = BOUNDS.matcher(e.getAttribute("bounds"));
        if (m.matches()) {
            int x = Integer.parseInt(m.group(1));
            int y = Integer.parseInt(m.group(2));
            return new int[] { x, y, Integer.parseInt(m.group(3)) - x, Integer.parseInt(m.group(4)) - y };
        }
        return Stream.of("x", "y", "width", "height")
                .mapToInt(a -> e.hasAttribute(a) ? (int) Double.parseDouble(e.getAttribute(a)) : 0).toArray();
    }

    private static String png(int[] rect) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(rect[2], rect[3], BufferedImage.TYPE_INT_RGB), "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String xpathOf(Node node) {
        String path = "";
        for (; node instanceof Element; node = node.getParentNode()) {
            int index = 1;
            for (Node s = node.getPreviousSibling(); s != null; s = s.getPreviousSibling()) {
                index += s.getNodeName().equals(node.getNodeName()) ? 1 : 0;
            }
            path = "/" + node.getNodeName() + "[" + index + "]" + path;
        }
        return path;
    }
}
