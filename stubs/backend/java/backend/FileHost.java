package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the file host that the seed's relative addresses ("files/<name>": covers, videos,
 * materials, web pages) point at once made absolute. Each file is made from its name: a PDF of {@link #PAGES}
 * pages for .pdf, a picture of one light colour taken from the name for .png/.jpg/.jpeg, a page that shows the
 * name for .html, for .mp4 a video without frames whose movie header gives the length that the seed gives it
 * (in minutes, else {@link #VIDEO_MINUTES}), and the name's bytes for anything else; a Range asks for a part.
 * It answers on a port of its own, with a plain socket: the JDK's HTTP server spells the length header
 * "Content-length", which a download client that looks it up in the header map as "Content-Length" (Aria)
 * does not find.
 */
class FileHost {
    static final int PAGES = 3;
    /** The length of a video that no lesson or replay of the seed names. */
    static final int VIDEO_MINUTES = 10;
    private static final String PREFIX = "files/";
    private static final Pattern RANGE = Pattern.compile("(?i)range:\\s*bytes=(\\d+)-(\\d*)\\s*");

    private final Backend b;
    private final ServerSocket server;

    FileHost(Backend b) throws IOException {
        this.b = b;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "file host");
        thread.setDaemon(true);
        thread.start();
    }

    /** The absolute address of a relative one: files here, anything else on the backend. */
    String url(String name) {
        return (name.startsWith(PREFIX) ? "http://127.0.0.1:" + server.getLocalPort() + "/" : b.baseUrl()) + name;
    }

    void stop() {
        try {
            server.close();
        } catch (IOException e) {
            Backend.LOG.warning("file host: " + e);
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String[] request = String.valueOf(in.readLine()).split(" ");
                Matcher range = null;
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                    Matcher m = RANGE.matcher(header);
                    if (m.matches()) range = m;
                }
                String path = request.length > 1 ? request[1].replaceFirst("^/+", "").replaceFirst("\\?.*", "") : "";
                byte[] file = path.startsWith(PREFIX) ? file(path.substring(PREFIX.length())) : new byte[0];
                int from = range == null ? 0 : Math.min(Integer.parseInt(range.group(1)), file.length);
                int to = range == null || range.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(range.group(2)), file.length - 1);
                String status = file.length == 0 ? "404 Not Found" : range == null ? "200 OK" : "206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + file.length;
                OutputStream out = socket.getOutputStream();
                String kind = path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
                out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + kind + "\r\nContent-Length: " + Math.max(0, to - from + 1)
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                if (!"HEAD".equals(request[0]) && to >= from) out.write(file, from, to - from + 1);
            } catch (IOException e) {
                if (!server.isClosed()) Backend.LOG.warning("file host: " + e);
            }
        }
    }

    private byte[] file(String name) throws IOException {
        String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (type.equals("pdf")) return pdf(name, PAGES);
        if (type.equals("mp4")) return mp4(minutes(PREFIX + name) * 60_000L);
        if (type.matches("png|jpe?g")) {
            BufferedImage picture = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
            int[] light = new int[48 * 32];
            Arrays.fill(light, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.3f, 0.95f));
            picture.setRGB(0, 0, 48, 32, light, 0, 48);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, type.equals("png") ? "png" : "jpeg", out);
            return out.toByteArray();
        }
        if (type.equals("html")) return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>" + name
                + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        return ("file " + name).getBytes(StandardCharsets.UTF_8);
    }

    /** The length in minutes of the seed's lesson or replay at this address, else {@link #VIDEO_MINUTES}. */
    private int minutes(String address) {
        for (JsonObject course : b.study.courses()) {
            for (JsonObject v : Study.courseVideos(course, null)) if (address.equals(Study.str(v, "fileUrl"))) return Study.num(v, "length");
        }
        return VIDEO_MINUTES;
    }

    /** An MP4 of a file type box and a movie box whose header (mvhd, version 0, in ms) gives the length. */
    static byte[] mp4(long millis) {
        ByteBuffer mp4 = ByteBuffer.allocate(24 + 8 + 108);
        mp4.putInt(24).put(ascii("ftypisom")).putInt(0x200).put(ascii("isomiso2"));
        mp4.putInt(8 + 108).put(ascii("moov"));
        mp4.putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) millis);
        mp4.putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int m : new int[] {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) mp4.putInt(m);
        mp4.put(new byte[24]).putInt(1);
        return mp4.array();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A PDF whose pages each say the name and the page number ("name 1 / 3"). */
    static byte[] pdf(String name, int pages) {
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 1; i <= pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (3 + 2 * i) + " 0 R >>");
            String text = "BT /F1 16 Tf 20 360 Td (" + name.replaceAll("[^\\x20-\\x7e]|[()\\\\]", "_") + " " + i + " / " + pages + ") Tj ET";
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
