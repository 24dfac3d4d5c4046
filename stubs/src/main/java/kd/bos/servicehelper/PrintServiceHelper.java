// Stand-in for the platform's PrintServiceHelper: printing bills through print templates. The template designer is
// outside this program, so the stand-in prints the bill's own header values, one "field: value" line each, on a
// plain one-page PDF (null when the bill is not in the store).
package kd.bos.servicehelper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * The pageId argument is never read. An exception while loading the bill also gives null, the same
 * as a missing bill. The PDF's five objects and its cross-reference table are written by hand.
 */
public class PrintServiceHelper {

    public static byte[] createSinglePdf(String pageId, String formId, String templateFormId, Object pkId) {
        DynamicObject bill;
        try {
            bill = BusinessDataServiceHelper.loadSingle(pkId, formId);
        } catch (RuntimeException e) {
            bill = null;
        }
        if (bill == null) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        lines.add(formId + " " + pkId + " (" + templateFormId + ")");
        for (Map.Entry<String, Object> e : bill.values().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                v = ((DynamicObjectCollection) v).size() + " rows";
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                v = ref.containsProperty("name") ? ref.getString("name") : ref.getPkValue();
            }
            lines.add(e.getKey() + ": " + v);
        }
        return pdf(lines);
    }

    /** A one-page PDF with the lines in Helvetica; characters outside ASCII are written as \\uXXXX. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 9 Tf 40 800 Td 11 TL\n");
        for (String line : lines) {
            text.append('(').append(escape(line)).append(") Tj T*\n");
        }
        text.append("ET");
        byte[] content = text.toString().getBytes(StandardCharsets.US_ASCII);
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            null,
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n");
            if (objects[i] == null) {
                write(out, "<< /Length " + content.length + " >>\nstream\n");
                out.write(content, 0, content.length);
                write(out, "\nendstream");
            } else {
                write(out, objects[i]);
            }
            write(out, "\nendobj\n");
        }
        int xref = out.size();
        write(out, "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) {
            write(out, String.format("%010d 00000 n \n", off));
        }
        write(out, "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 32 || c > 126) {
                b.append(String.format("\\\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }
}
