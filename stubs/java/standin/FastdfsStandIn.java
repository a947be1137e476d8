// Stand-in for a FastDFS tracker and storage server, which cannot be had: one process on ONE port
// answers the tracker queries (pointing the client back at itself, 127.0.0.1 and the same port)
// and the storage commands, keeping the files in a folder. Speaks the binary protocol as the
// client com.github.tobato:fastdfs-client:1.25.2-RELEASE sends it (10-byte header: 8-byte
// big-endian body length, 1 byte command, 1 byte status; answers carry command 100).
// Run: java stubs/java/standin/FastdfsStandIn.java [port] [folder]
//      (defaults 22122 and /tmp/fastdfs-standin)
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

public class FastdfsStandIn {

    static final byte RESP = 100, QUIT = 82, ACTIVE_TEST = 111;
    static final byte QUERY_STORE_WITHOUT_GROUP = 101, QUERY_FETCH_ONE = 102, QUERY_UPDATE = 103,
            QUERY_STORE_WITH_GROUP = 104;
    static final byte UPLOAD = 11, DELETE = 12, SET_METADATA = 13, DOWNLOAD = 14, GET_METADATA = 15,
            UPLOAD_APPENDER = 23, APPEND = 24, MODIFY = 34, TRUNCATE = 36;
    static final byte ENOENT = 2, EINVAL = 22;
    static final String GROUP = "group1";
    static final AtomicLong SEQ = new AtomicLong();
    static volatile boolean verbose;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 22122;
        File dir = new File(args.length > 1 ? args[1] : "/tmp/fastdfs-standin");
        verbose = true;
        start(port, dir);
        System.out.println("FastdfsStandIn (tracker + storage) on port " + port + ", files in " + dir.getAbsolutePath());
        new CountDownLatch(1).await();
    }

    /** Starts tracker + storage on the port, files kept under dir; close() stops it and its connections. */
    public static Closeable start(final int port, final File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(port));
        final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        open.add(s);
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                try { serve(s, port, dir); } catch (IOException ignored) {
                                } finally { open.remove(s); closeQuietly(s); }
                            }
                        }, "fastdfs-standin-conn");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) { /* closed */ }
                }
            }
        }, "fastdfs-standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return new Closeable() {
            public void close() throws IOException {
                server.close();
                synchronized (open) { for (Socket s : open) closeQuietly(s); open.clear(); }
            }
        };
    }

    /** Answers requests on one connection until the client quits or hangs up. */
    static void serve(Socket s, int port, File dir) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream(), 65536));
        OutputStream out = new BufferedOutputStream(s.getOutputStream(), 65536);
        byte[] head = new byte[10];
        while (true) {
            try { in.readFully(head); } catch (EOFException e) { return; }
            long len = toLong(head, 0);
            byte cmd = head[8];
            if (verbose) System.out.println("cmd " + cmd + " body " + len + " bytes");
            switch (cmd) {
                case QUIT:
                    return;
                case ACTIVE_TEST:
                    skip(in, len);
                    answer(out, (byte) 0, new byte[0]);
                    break;
                case QUERY_STORE_WITHOUT_GROUP:
                // The reply always names group1 and leaves the store path index, byte 39, at 0. A
                // real tracker instead names the group it chose or was asked for, and the path
                // index that storage server is set to use.
                case QUERY_STORE_WITH_GROUP: {
                    skip(in, len); // a named group is served as if it were ours
                    byte[] b = new byte[40]; // group 16, ip 15, port 8, store path index 1
                    put(b, 0, GROUP, 16);
                    put(b, 16, "127.0.0.1", 15);
                    System.arraycopy(longBytes(port), 0, b, 31, 8);
                    answer(out, (byte) 0, b);
                    break;
                }
                case QUERY_FETCH_ONE:
                case QUERY_UPDATE: {
                    byte[] body = read(in, len); // group 16 + file name
                    // The group is echoed from the request and the server is always this one. A
                    // real tracker instead picks one of the storage servers of that group.
                    byte[] b = new byte[39]; // group 16, ip 15, port 8
                    System.arraycopy(body, 0, b, 0, Math.min(16, body.length));
                    put(b, 16, "127.0.0.1", 15);
                    System.arraycopy(longBytes(port), 0, b, 31, 8);
                    answer(out, (byte) 0, b);
                    break;
                }
                // Plain and appender uploads are stored alike here, so append, modify and truncate
                // later work on either kind of file. A real storage server allows those commands
                // only on appender files.
                case UPLOAD:
                case UPLOAD_APPENDER: {
                    byte[] p = read(in, 15); // store path index 1, file size 8, ext 6
                    long size = toLong(p, 1);
                    String ext = str(p, 9, 6);
                    // Every file goes under 00/00, with a name built from the clock, a counter and
                    // a random number. A real storage server spreads files over 256 by 256
                    // subfolders and encodes its address, the time, the file size and a checksum
                    // in the name.
                    String name = String.format("M%02X/00/00/%s%s", p[0] & 0xff, unique(),
                            ext.isEmpty() ? "" : "." + ext);
                    File f = new File(dir, name);
                    f.getParentFile().mkdirs();
                    OutputStream fo = new FileOutputStream(f);
                    try { copy(in, fo, size); } finally { fo.close(); }
                    skip(in, len - 15 - size);
                    byte[] path = name.getBytes(StandardCharsets.UTF_8);
                    byte[] b = new byte[16 + path.length]; // group 16 + path
                    put(b, 0, GROUP, 16);
                    System.arraycopy(path, 0, b, 16, path.length);
                    answer(out, (byte) 0, b);
                    break;
                }
                case DOWNLOAD: {
                    byte[] body = read(in, len); // offset 8, size 8, group 16, path
                    long offset = toLong(body, 0), size = toLong(body, 8);
                    File f = file(dir, str(body, 32, body.length - 32));
                    if (f == null) { answer(out, ENOENT, new byte[0]); break; }
                    long flen = f.length();
                    if (offset < 0 || offset > flen || size < 0) { answer(out, EINVAL, new byte[0]); break; }
                    long n = (size == 0 || offset + size > flen) ? flen - offset : size;
                    out.write(header(n, (byte) 0));
                    InputStream fi = new FileInputStream(f);
                    try { skip(fi, offset); copy(fi, out, n); } finally { fi.close(); }
                    out.flush();
                    break;
                }
                case DELETE: {
                    byte[] body = read(in, len); // group 16 + path
                    File f = file(dir, str(body, 16, body.length - 16));
                    answer(out, f != null && f.delete() ? 0 : ENOENT, new byte[0]);
                    break;
                }
                case APPEND:
                case TRUNCATE:
                case MODIFY: {
                    // path length 8, [offset 8 for modify], size 8, path, [bytes for append/modify]
                    int fixed = cmd == MODIFY ? 24 : 16;
                    byte[] p = read(in, fixed);
                    long pathLen = toLong(p, 0), size = toLong(p, fixed - 8);
                    long offset = cmd == MODIFY ? toLong(p, 8) : 0;
                    File f = file(dir, new String(read(in, pathLen), StandardCharsets.UTF_8));
                    // the client counts a truncate's target size into the body length but never sends it
                    long rest = cmd == TRUNCATE ? 0 : len - fixed - pathLen;
                    if (f == null) { skip(in, rest); answer(out, ENOENT, new byte[0]); break; }
                    RandomAccessFile raf = new RandomAccessFile(f, "rw");
                    try {
                        if (cmd == TRUNCATE) raf.setLength(size);
                        else {
                            raf.seek(cmd == APPEND ? raf.length() : offset);
                            byte[] buf = new byte[65536];
                            for (long left = size; left > 0; ) {
                                int r = (int) Math.min(buf.length, left);
                                in.readFully(buf, 0, r);
                                raf.write(buf, 0, r);
                                left -= r;
                            }
                            rest -= size;
                        }
                    } finally { raf.close(); }
                    skip(in, rest);
                    answer(out, (byte) 0, new byte[0]);
                    break;
                }
                case SET_METADATA:
                case GET_METADATA:
                    skip(in, len); // metadata is not kept: setting succeeds, getting gives none
                    answer(out, (byte) 0, new byte[0]);
                    break;
                default:
                    skip(in, len);
                    answer(out, EINVAL, new byte[0]);
            }
        }
    }

    /** The stored file for a path, or null if it is missing or the path leaves the folder. */
    static File file(File dir, String path) {
        if (path.isEmpty() || path.startsWith("/") || path.contains("..") || path.contains("\\")) return null;
        File f = new File(dir, path);
        return f.isFile() ? f : null;
    }

    static String unique() {
        long n = SEQ.incrementAndGet();
        return String.format("rBAAAV%011x%04x%06x", System.currentTimeMillis(), n & 0xffff,
                (int) (Math.random() * 0xffffff));
    }

    static void answer(OutputStream out, byte status, byte[] body) throws IOException {
        out.write(header(body.length, status));
        out.write(body);
        out.flush();
    }

    static byte[] header(long len, byte status) {
        byte[] h = new byte[10];
        System.arraycopy(longBytes(len), 0, h, 0, 8);
        h[8] = RESP;
        h[9] = status;
        return h;
    }

    static byte[] longBytes(long n) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) b[i] = (byte) (n >>> (56 - 8 * i));
        return b;
    }

    static long toLong(byte[] b, int off) {
        long n = 0;
        for (int i = 0; i < 8; i++) n = (n << 8) | (b[off + i] & 0xff);
        return n;
    }

    static void put(byte[] b, int off, String s, int max) {
        byte[] v = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(v, 0, b, off, Math.min(v.length, max));
    }

    /** A zero-padded text field, trimmed like the client trims it. */
    static String str(byte[] b, int off, int len) {
        if (len <= 0) return "";
        return new String(b, off, len, StandardCharsets.UTF_8).trim();
    }

    static byte[] read(DataInputStream in, long len) throws IOException {
        if (len < 0 || len > 64 * 1024 * 1024) throw new IOException("bad length " + len);
        byte[] b = new byte[(int) len];
        in.readFully(b);
        return b;
    }

    static void skip(InputStream in, long n) throws IOException {
        while (n > 0) {
            long k = in.skip(n);
            if (k <= 0) { if (in.read() < 0) throw new EOFException(); k = 1; }
            n -= k;
        }
    }

    static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[65536];
        while (n > 0) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (r < 0) throw new EOFException();
            out.write(buf, 0, r);
            n -= r;
        }
    }

    static void closeQuietly(Closeable c) {
        try { c.close(); } catch (IOException ignored) { }
    }
}
