package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in server part for the app start: the app config with its splash promotion, and the
 * promotion's ad images, which it serves itself.
 */
public class StartupRoutes {
    private static final String HOST = "learn.portal.example/";
    private final StandInServer server;
    private int forbidShare;
    private final List<String> adImages = new ArrayList<>();

    public StartupRoutes(StandInServer server) {
        this.server = server;
        server.route(HOST + "apis/service/appConfig", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Exchange exchange) throws IOException {
                exchange.json(appConfig());
            }
        });
    }

    /** Sets the promotion: the share switch and one ad whose images are served here. */
    public synchronized void setPromotion(int forbidShare, String... imageNames) throws IOException {
        this.forbidShare = forbidShare;
        adImages.clear();
        for (String name : imageNames) {
            final byte[] png = png(name.hashCode());
            String path = HOST + "img/" + name + ".png";
            server.route(path, new StandInServer.Route() {
                @Override
                public void handle(StandInServer.Exchange exchange) throws IOException {
                    exchange.send(200, "image/png", png);
                }
            });
            adImages.add(server.url(path));
        }
    }

    private synchronized Map<String, Object> appConfig() {
        Map<String, Object> ad = new HashMap<>();
        ad.put("imgs", new ArrayList<>(adImages));
        Map<String, Object> data = new HashMap<>();
        data.put("forbidShare", forbidShare);
        data.put("ad", Collections.singletonList(ad));
        Map<String, Object> body = new HashMap<>();
        body.put("result", 1);
        body.put("data", data);
        return body;
    }

    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, new Color(rgb).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
