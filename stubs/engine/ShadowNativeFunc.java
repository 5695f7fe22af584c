package engine;

import com.ixvetia.vmall.sdk.android.huawei.conference.mtg.MsgType;
import com.ixvetia.vmall.sdk.android.huawei.conference.mtg.NativeFunc;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native conference engine (libeConference with HME-Audio-v6, lzma, lzo,
 * tinyxml), as a Robolectric shadow of NativeFunc for runs and tests. Instead of loading the
 * libraries it talks to the media server of the conference stand-in (stubs/ConferenceStub.java,
 * at the join message's serverip) and reports to the Java side what the native side would: the
 * join result, the local member, the other members as they join or leave, microphone changes,
 * the meeting's end and a broken connection. Callbacks run on the engine's own thread, spaced
 * so that quick repeats of one event code are not dropped by DataObservable.
 */
@Implements(NativeFunc.class)
public class ShadowNativeFunc {
    static final long SPACING_MS = 300;
    private static final ExecutorService engine = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "conference-engine");
        t.setDaemon(true);
        return t;
    });
    private static NativeFunc instance;
    private static Session session;
    /** serverip, confID and confkey of the last join, for {@link #joinAsPeer}. */
    private static String lastServer, lastConf, lastKey;

    @RealObject
    NativeFunc realObject;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int mcInit(int argc, String[] argv, String pUserContext) {
        instance = realObject;
        return 1;
    }

    @Implementation
    protected int mcFinish() {
        close();
        return 1;
    }

    @Implementation
    protected static synchronized int handleMsg(int msgType, String msg) {
        switch (msgType) {
            case MsgType.MCMSG_JOIN_CONF:
                close();
                lastServer = field(msg, "serverip");
                lastConf = field(msg, "confID");
                lastKey = field(msg, "confkey");
                session = new Session(true);
                session.start(field(msg, "username"), field(msg, "userID"));
                return 1;
            case MsgType.MCMSG_ACTION_MIC:
                if (session != null)
                    session.send("MIC " + field(msg, "userNodeID") + " " + field(msg, "deviceAction"));
                return 1;
            case MsgType.MCMSG_LEAVE_CONF:
                if (session != null) {
                    session.ended = true;
                    session.send("LEAVE");
                }
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Another device joining the meeting this one joined last, as the member with the given
     * phone number; closing it makes that member leave.
     */
    public static synchronized Closeable joinAsPeer(String phone) {
        Session peer = new Session(false);
        peer.start(phone, "52" + System.nanoTime());
        return peer::close;
    }

    @Resetter
    public static synchronized void reset() {
        close();
        instance = null;
    }

    private static synchronized void close() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    private static String field(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml == null ? "" : xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }

    /** Reports one event to the NativeFunc of the current session, on the engine thread. */
    private static void report(Session from, int msgType, String xml) {
        engine.execute(() -> {
            NativeFunc target;
            synchronized (ShadowNativeFunc.class) {
                target = from == session ? instance : null;
            }
            if (target != null)
                target.callback(msgType, xml, null);
            try {
                Thread.sleep(SPACING_MS);
            } catch (InterruptedException ignored) {
            }
        });
    }

    /** One member's connection to the media server. */
    static final class Session {
        final boolean local;
        volatile boolean closed, ended;
        Socket socket;
        PrintWriter out;

        Session(boolean local) {
            this.local = local;
        }

        void start(String username, String userId) {
            try {
                String[] hostPort = lastServer.split(":");
                socket = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
                out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
                send("JOIN " + lastConf + " " + lastKey + " " + URLEncoder.encode(username, StandardCharsets.UTF_8)
                        + " " + userId);
                Thread reader = new Thread(this::read, "conference-engine-reader");
                reader.setDaemon(true);
                reader.start();
            } catch (Exception e) {
                closed = true;
                if (local)
                    report(this, MsgType.MCMSG_JOIN_RESULT, "<MSG><result>1</result></MSG>");
            }
        }

        void send(String line) {
            if (out != null && !closed)
                out.println(line);
        }

        private void read() {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    int space = line.indexOf(' ');
                    int code = Integer.parseInt(line.substring(0, space));
                    if (code == MsgType.MCMSG_CONF_TERMINATE)
                        ended = true;
                    if (local)
                        report(this, code, line.substring(space + 1));
                }
            } catch (Exception ignored) {
            }
            if (local && !closed && !ended)
                report(this, MsgType.MCMSG_NET_BROKEN, "<MSG/>");
        }

        void close() {
            closed = true;
            try {
                if (socket != null)
                    socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
