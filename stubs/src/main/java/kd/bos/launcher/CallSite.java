// Part of the platform stand-in (no platform class): the class a caller casts a returned value to, read from the
// caller's byte code right after its call. The platform knows a control's class from the form's layout; the stand-in
// has no layout and learns it from the plug-in's own cast (e.g. EntryGrid grid = getControl("entryentity")).
package kd.bos.launcher;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

public final class CallSite {

    private CallSite() {
    }

    /**
     * The class (a subclass of bound) that the first caller outside the stand-in casts the value returned to it to
     * (where that is an interface, the class implementing it);
     * frames that only hand the value on (return it at once) are passed through. Null where there is no such cast.
     */
    public static Class<?> castOfReturnedValue(Class<?> bound) {
        List<StackWalker.StackFrame> frames = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(s -> s.dropWhile(f -> f.getDeclaringClass() == CallSite.class
                        || kd.bos.form.IFormView.class.isAssignableFrom(f.getDeclaringClass()))
                        .limit(12).collect(Collectors.toList()));
        for (StackWalker.StackFrame frame : frames) {
            int[] next = nextInstruction(frame);
            if (next == null) {
                return null;
            }
            if (next[0] == 0xc0) {
                try {
                    Class<?> c = Class.forName(className(frame.getDeclaringClass(), next[1]), false,
                            frame.getDeclaringClass().getClassLoader());
                    if (c.isInterface() && !bound.isAssignableFrom(c)) {
                        // an interface (IApprovalRecord): the stand-in's class of that name without the I
                        c = Class.forName(c.getPackageName() + "." + c.getSimpleName().substring(1), false,
                                frame.getDeclaringClass().getClassLoader());
                    }
                    return bound.isAssignableFrom(c) ? c : null;
                } catch (ClassNotFoundException | IOException e) {
                    return null;
                }
            }
            if (next[0] != 0xb0) {
                return null;
            }
        }
        return null;
    }

    /** {opcode, operand} of the instruction after the frame's call; null where the code can't be read. */
    private static int[] nextInstruction(StackWalker.StackFrame frame) {
        try (DataInputStream in = open(frame.getDeclaringClass())) {
            if (in == null) {
                return null;
            }
            String[] utf8 = readPool(in);
            in.skipBytes(6);
            in.skipBytes(2 * in.readUnsignedShort());
            skipMembers(in);
            int methods = in.readUnsignedShort();
            for (int m = 0; m < methods; m++) {
                in.skipBytes(2);
                boolean match = utf8[in.readUnsignedShort()].equals(frame.getMethodName())
                        & utf8[in.readUnsignedShort()].equals(frame.getDescriptor());
                int attributes = in.readUnsignedShort();
                for (int a = 0; a < attributes; a++) {
                    String name = utf8[in.readUnsignedShort()];
                    int length = in.readInt();
                    if (!match || !"Code".equals(name)) {
                        in.skipBytes(length);
                        continue;
                    }
                    in.skipBytes(4);
                    byte[] code = new byte[in.readInt()];
                    in.readFully(code);
                    int bci = frame.getByteCodeIndex();
                    int at = bci + ((code[bci] & 0xff) == 0xb9 ? 5 : 3);
                    int operand = at + 2 < code.length ? ((code[at + 1] & 0xff) << 8) | (code[at + 2] & 0xff) : 0;
                    return at < code.length ? new int[] {code[at] & 0xff, operand} : null;
                }
            }
            return null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static DataInputStream open(Class<?> c) throws IOException {
        InputStream in = c.getResourceAsStream("/" + c.getName().replace('.', '/') + ".class");
        if (in == null) {
            return null;
        }
        DataInputStream data = new DataInputStream(in);
        data.skipBytes(8);
        return data;
    }

    /** The constant pool's UTF-8 texts by index; a Class entry is kept as "#" + the index of its name. */
    private static String[] readPool(DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        String[] utf8 = new String[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            if (tag == 1) {
                utf8[i] = in.readUTF();
            } else if (tag == 7) {
                utf8[i] = "#" + in.readUnsignedShort();
            } else if (tag == 5 || tag == 6) {
                in.skipBytes(8);
                i++;
            } else {
                in.skipBytes(tag == 15 ? 3 : tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : 4);
            }
        }
        return utf8;
    }

    private static void skipMembers(DataInputStream in) throws IOException {
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            in.skipBytes(6);
            int attributes = in.readUnsignedShort();
            for (int a = 0; a < attributes; a++) {
                in.skipBytes(2);
                in.skipBytes(in.readInt());
            }
        }
    }

    private static String className(Class<?> owner, int classIndex) throws IOException {
        try (DataInputStream in = open(owner)) {
            String[] utf8 = readPool(in);
            return utf8[Integer.parseInt(utf8[classIndex].substring(1))].replace('/', '.');
        }
    }
}
