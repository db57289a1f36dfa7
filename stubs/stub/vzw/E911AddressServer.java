/*
 * Stand-in for the carrier's E911 address server (the SGP gateway the address client posts to):
 * a small HTTP server of the JDK on this machine, reached through the client's own settings
 * def_vowifi_sgp_url_on_off=1 and def_vowifi_fake_sgp_url=http://127.0.0.1:PORT/e911. It keeps
 * each line's (mdn's) address. A QUERY answers the stored address (00000) or "no address"
 * (13009). An ADD checks the address: house number, road, city, two-letter state and 5-digit zip
 * are needed; a road without a street type gets alternatives (13008); a missing house number or
 * road is an unverified address (13009); a bad state or zip cannot be found (13028). An ADD with
 * isPartialValidation=Y stores any address whose city, state and zip are good. A request without
 * a token is refused (13013). Run alone: java -cp target/classes stub.vzw.E911AddressServer PORT
 */
package stub.vzw;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class E911AddressServer {
    static final String[] FIELDS = { "houseNumber", "road", "location", "city", "state", "zip", "country" };
    static final String[] STREET_TYPES = { "St", "Ave", "Rd", "Blvd", "Dr", "Ln", "Way", "Ct", "Pl", "Pkwy", "Hwy" };

    private final Map<String, String[]> mAddresses = new ConcurrentHashMap<>();
    private final HttpServer mServer;

    public E911AddressServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/e911";
    }

    /** The address stored for a line, or null. */
    public String[] address(String mdn) {
        return mAddresses.get(mdn);
    }

    /** Stores a line's address as an earlier ADD would: house number, road, location, city, state, zip, country. */
    public void put(String mdn, String... address) {
        mAddresses.put(mdn, address);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody());
            reply = answer(request.getDocumentElement());
        } catch (Exception e) {
            status = 400;
            reply = "bad request: " + e;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(Element request) {
        String type = text(request, "reqType");
        String mdn = text(request, "mdn");
        String token = text(request, "appToken");
        if (token.isEmpty() || "null".equals(token)) return reply("13013", "Invalid token", token, null, null);
        if ("QUERY".equals(type)) {
            String[] stored = mAddresses.get(mdn);
            return stored == null ? reply("13009", "No address", token, null, null)
                    : reply("00000", "Success", token, stored, null);
        }
        if (!"ADD".equals(type)) return reply("13000", "Unsupported request", token, null, null);
        String[] address = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) address[i] = text(request, FIELDS[i]);
        boolean placeOk = !address[3].isEmpty() && address[4].matches("[A-Z]{2}") && address[5].matches("\\d{5}");
        if ("Y".equals(text(request, "isPartialValidation"))) {
            if (!placeOk) return reply("13009", "Address not found", token, null, null);
            mAddresses.put(mdn, address);
            return reply("00000", "Success", token, address, null);
        }
        if (!placeOk) return reply("13028", "Address not found", token, null, null);
        if (address[0].isEmpty() || address[1].isEmpty()) return reply("13009", "Address not verified", token, null, null);
        if (streetType(address[1]) == null) {
            List<String[]> alternatives = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                String[] alternative = address.clone();
                alternative[1] = address[1] + " " + STREET_TYPES[i];
                alternatives.add(alternative);
            }
            return reply("13008", "Alternative addresses", token, null, alternatives);
        }
        mAddresses.put(mdn, address);
        return reply("00000", "Success", token, address, null);
    }

    private static String streetType(String road) {
        String last = road.substring(road.lastIndexOf(' ') + 1).replace(".", "").toLowerCase(Locale.US);
        for (String type : STREET_TYPES) {
            if (type.toLowerCase(Locale.US).equals(last)) return type;
        }
        return null;
    }

    private static String text(Element root, String tag) {
        NodeList nodes = root.getElementsByTagName(tag);
        if (nodes.getLength() == 0) return "";
        String value = nodes.item(0).getTextContent().trim();
        return "null".equals(value) && !"appToken".equals(tag) ? "" : value;
    }

    private static String reply(String code, String message, String token, String[] user, List<String[]> alternatives) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<E911LocationManagementSvc xmlns:ssf=\"http://ssf.vzw.com/common.xsd\">\n<SvcBdy>\n<SvcResp>\n");
        xml.append("<ssf:errCd>").append(code).append("</ssf:errCd>\n");
        xml.append("<ssf:errMsg>").append(message).append("</ssf:errMsg>\n");
        xml.append("<appToken>").append(escape(token)).append("</appToken>\n");
        if (user != null) {
            xml.append("<UserDetailList>\n<UserDetail>\n");
            address(xml, user);
            xml.append("</UserDetail>\n</UserDetailList>\n");
        }
        if (alternatives != null) {
            xml.append("<AlternateAddressList>\n");
            for (String[] alternative : alternatives) address(xml, alternative);
            xml.append("</AlternateAddressList>\n");
        }
        return xml.append("</SvcResp>\n</SvcBdy>\n</E911LocationManagementSvc>\n").toString();
    }

    private static void address(StringBuilder xml, String[] address) {
        xml.append("<Address>\n");
        for (int i = 0; i < FIELDS.length; i++) {
            if (address[i].isEmpty()) continue;
            xml.append('<').append(FIELDS[i]).append('>').append(escape(address[i]))
                    .append("</").append(FIELDS[i]).append(">\n");
        }
        xml.append("</Address>\n");
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        E911AddressServer server = new E911AddressServer(args.length > 0 ? Integer.parseInt(args[0]) : 8911);
        System.out.println("E911 address server at " + server.url());
    }
}
