package s7stub;

// Stands in for the native S7 core: reading and writing image files. png, bmp, jpg/jpeg, gif and
// tif/tiff go through javax.imageio; img600/img700 (the core's own formats) are a plain dump of
// the image with all its properties, recognised by its first bytes whatever the file is called.

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import tornetro.ASysException;

class ImageFiles {
    private static final String MAGIC = "S7-IMAGE-1";

    static Img load(File file) {
        try {
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                in.mark(64);
                byte[] head = new byte[MAGIC.length() + 2];
                int n = in.read(head);
                in.reset();
                if (n == head.length && new String(head, 2, MAGIC.length(), "ISO-8859-1").equals(MAGIC))
                    return readDump(new DataInputStream(in));
                BufferedImage bi = ImageIO.read(in);
                if (bi == null)
                    throw new ASysException("AImage.unknownFileFormat", "<file>" + Dispatch.escape(file.getPath()) + "</file>");
                return fromBufferedImage(bi);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ASysException("AImage.cannotReadFile", "<file>" + Dispatch.escape(file.getPath())
                + "</file>\n<message>" + Dispatch.escape(e.getMessage()) + "</message>");
        }
    }

    /** Grey images (one band) become s8, the others RGB8. */
    static Img fromBufferedImage(BufferedImage bi) {
        int w = bi.getWidth(), h = bi.getHeight();
        Raster r = bi.getRaster();
        if (r.getNumBands() == 1 && bi.getColorModel().getColorSpace().getType() == java.awt.color.ColorSpace.TYPE_GRAY) {
            Img img = new Img(w, h, "s8");
            int max = (1 << bi.getColorModel().getComponentSize(0)) - 1;
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    img.data[0][y * w + x] = (byte)(r.getSample(x, y, 0) * 255 / max);
            return img;
        }
        Img img = new Img(w, h, "RGB8");
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRgb(y * w + x, bi.getRGB(x, y));
        return img;
    }

    /**
     * Writes the image; format as callers name it ("jpg", "png", "img700", ...), or null to take
     * it from the file extension; formatSpec may give the JPEG quality as q=90 or q="90".
     */
    static void save(Img img, File file, String format, String formatSpec) {
        if (format == null || format.length() == 0) {
            String name = file.getName();
            format = name.lastIndexOf('.') < 0 ? "img700" : name.substring(name.lastIndexOf('.') + 1);
        }
        String f = format.toLowerCase();
        if (f.equals("img") || f.equals("img600") || f.equals("img700") || f.equals("rg"))
            f = "dump";
        else if (f.equals("jpg"))
            f = "jpeg";
        else if (f.equals("tif"))
            f = "tiff";
        try {
            if (f.equals("dump")) {
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                try {
                    writeDump(img, out);
                } finally {
                    out.close();
                }
                return;
            }
            Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(f);
            if (!writers.hasNext())
                throw new ASysException("AImage.unknownFileFormat", "<format>" + Dispatch.escape(format) + "</format>");
            ImageWriter writer = writers.next();
            BufferedImage bi = toBufferedImage(img);
            ImageWriteParam param = writer.getDefaultWriteParam();
            Matcher q = Pattern.compile("q\\s*=\\s*\"?(\\d+)").matcher(formatSpec == null ? "" : formatSpec);
            if (f.equals("jpeg") && q.find()) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(Math.max(0, Math.min(100, Integer.parseInt(q.group(1)))) / 100f);
            }
            file.delete();
            ImageOutputStream out = ImageIO.createImageOutputStream(file);
            try {
                writer.setOutput(out);
                writer.write(null, new IIOImage(bi, null, null), param);
            } finally {
                out.close();
                writer.dispose();
            }
        } catch (IOException e) {
            throw new ASysException("AImage.cannotWriteFile", "<file>" + Dispatch.escape(file.getPath())
                + "</file>\n<message>" + Dispatch.escape(e.getMessage()) + "</message>");
        }
    }

    static BufferedImage toBufferedImage(Img img) {
        int w = img.width, h = img.height;
        if ((img.mode.equals("s8") && img.palette == null) || img.mode.equals("s1")) {
            BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
            int mul = img.mode.equals("s1") ? 255 : 1;
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    bi.getRaster().setSample(x, y, 0, (img.data[0][y * w + x] & 0xFF) * mul);
            return bi;
        }
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                bi.setRGB(x, y, img.rgb(y * w + x));
        return bi;
    }

    private static void writeDump(Img img, DataOutputStream out) throws IOException {
        out.writeUTF(MAGIC);
        out.writeUTF(img.mode);
        out.writeInt(img.width);
        out.writeInt(img.height);
        for (int k = 0; k < img.data.length; k++)
            out.write(img.data[k]);
        out.writeBoolean(img.frame != null);
        for (int k = 0; img.frame != null && k < 4; k++)
            out.writeInt(img.frame[k]);
        out.writeBoolean(img.hasScale);
        out.writeDouble(img.scale);
        out.writeInt(img.scaleUnit);
        out.writeBoolean(img.title != null);
        out.writeUTF(img.title == null ? "" : img.title);
        out.writeInt(img.palette == null ? -1 : img.palette.length);
        for (int k = 0; img.palette != null && k < img.palette.length; k++)
            out.writeInt(img.palette[k]);
        byte[] xml = img.xml.getBytes("UTF-8");
        out.writeInt(xml.length);
        out.write(xml);
    }

    private static Img readDump(DataInputStream in) throws IOException {
        in.readUTF();
        String mode = in.readUTF();
        Img img = new Img(in.readInt(), in.readInt(), mode);
        for (int k = 0; k < img.data.length; k++)
            in.readFully(img.data[k]);
        if (in.readBoolean())
            img.frame = new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
        img.hasScale = in.readBoolean();
        img.scale = in.readDouble();
        img.scaleUnit = in.readInt();
        boolean hasTitle = in.readBoolean();
        String title = in.readUTF();
        img.title = hasTitle ? title : null;
        int n = in.readInt();
        if (n >= 0) {
            img.palette = new int[n];
            for (int k = 0; k < n; k++)
                img.palette[k] = in.readInt();
        }
        byte[] xml = new byte[in.readInt()];
        in.readFully(xml);
        img.xml = new String(xml, "UTF-8");
        return img;
    }
}
