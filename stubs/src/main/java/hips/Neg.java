// Stand-in for a HIPS filter program (the HIPS "neg" filter): reads a byte
// HIPS image on stdin and writes its negative on stdout. HIPS itself is not
// served by any registry; this is only enough to drive HipsFilter,
// HipsFilterBank and the viewer's Filters dialog.
package hips;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Neg {
    public static void main(String[] args) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = System.in.read(b)) > 0; )
            buf.write(b, 0, n);
        byte[] img = buf.toByteArray();
        // header lines: HIPS, orig_name, seq_name, num_frame, orig_date, orows, ocols, ...
        String[] lines = new String(img, 0, Math.min(img.length, 4096), "ISO-8859-1").split("\n", 8);
        if (lines.length < 8 || !lines[0].equals("HIPS"))
            throw new IOException("not a HIPS image");
        long size = Long.parseLong(lines[3].trim()) * Long.parseLong(lines[5].trim())
            * Long.parseLong(lines[6].trim());
        // byte pixels are the last num_frame * orows * ocols bytes
        for (int i = (int) (img.length - size); i < img.length; i++)
            img[i] = (byte) (255 - (img[i] & 0xff));
        System.out.write(img);
        System.out.flush();
    }
}
