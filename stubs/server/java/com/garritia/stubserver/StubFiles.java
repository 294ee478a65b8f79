// Stand-in for the school's file store: small generated files of the type a file name asks for.
package com.garritia.stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class StubFiles {

    private static final Map<String, String> TYPES = Map.of(
            "png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "bmp", "image/bmp",
            "pdf", "application/pdf", "doc", "application/msword", "xls", "application/vnd.ms-excel",
            "ppt", "application/vnd.ms-powerpoint", "html", "text/html; charset=utf-8");
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private StubFiles() {
    }

    static String extension(String name) {
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    static String contentType(String name) {
        return TYPES.getOrDefault(extension(name), "text/plain; charset=utf-8");
    }

    /** The same bytes for the same name every time. */
    static byte[] bytes(String name) {
        return CACHE.computeIfAbsent(name, StubFiles::make);
    }

    private static byte[] make(String name) {
        String ext = extension(name);
        switch (ext) {
            case "png":
            case "jpg":
            case "jpeg":
            case "bmp":
                return image(name, ext.equals("jpeg") ? "jpg" : ext);
            case "pdf":
                return pdf(name);
            case "html":
                return ("<html><head><title>" + name + "</title></head><body><h1>" + name
                        + "</h1><p>Page served by the stand-in school server.</p></body></html>").getBytes(StandardCharsets.UTF_8);
            default:
                return ("Stand-in file " + name + " (" + contentType(name) + ")\n").getBytes(StandardCharsets.UTF_8);
        }
    }

    /** A 16x16 image in one colour taken from the name. */
    private static byte[] image(String name, String format) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A one-page PDF 1.4 that shows the file's name. */
    private static byte[] pdf(String name) {
        String text = "BT /F1 12 Tf 20 50 Td (" + name.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 100] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
