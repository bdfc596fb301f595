/*
 * Base of the Robolectric tests: it starts Xavier_MainActivity, advances the main looper, and
 * finds rows of the shown RecyclerView to click them. serve starts, once per test JVM, two local
 * HTTP servers on a temporary folder, and online tests point the app at them through the server
 * preference. Helpers that read rows call settle first, so that layout has caught up with the last
 * change.
 */
package jalbenia.iphringtone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts Xavier_MainActivity as Android does, and reaches into its lists as a user taps them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ActivityController<Xavier_MainActivity> controller;
    protected Xavier_MainActivity activity;

    @Before
    public void setUpHost() {
        // Robolectric's player needs to be told how long a source plays; AsyncTasks run in place.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The served folder: two tones and a name with no extension. */
    protected static File served;
    /** The list URLs of two server stand-ins on this folder, the code's password and another. */
    protected static String server, wrongPasswordServer;

    protected static synchronized void serve() throws Exception {
        // The null check on served makes the folder and both servers a one-time set-up shared by
        // every test class in the JVM. synchronized keeps two callers from starting them twice.
        if (served == null) {
            served = Files.createTempDirectory("served").toFile();
            Files.write(new File(served, "Alpha Tone.mp3").toPath(), "alpha tone".getBytes());
            Files.write(new File(served, "beta.mp3").toPath(), "beta".getBytes());
            Files.write(new File(served, "README").toPath(), "readme".getBytes());
            server = startServer("YOUR_PASSWORD");
            wrongPasswordServer = startServer("another");
        }
    }

    private static String startServer(String password) throws Exception {
        int port;
        // Binding to port 0 asks the system for a free port. The socket is closed at once so that
        // the child process can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The server runs in a separate JVM, started from this JVM's own java binary, from a
        // source file path relative to the working directory. The shutdown hook stops it when the
        // test JVM exits.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/RingtoneServer.java",
                served.getPath(), String.valueOf(port), password).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Polls up to 300 times, 100 ms apart (about 30 seconds), and returns the list URL as soon
        // as a connection succeeds.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return "http://127.0.0.1:" + port + "/Audio/zCode/Get.php";
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("server stand-in did not start");
    }

    protected Xavier_MainActivity start() {
        controller = Robolectric.buildActivity(Xavier_MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    protected static void settle() {
        // Runs main-looper work that falls due within 100 ms of virtual time, such as posted
        // callbacks and fragment transactions.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives background work, such as a list filter, up to 200 rounds of 20 ms of real time,
        // running the looper after each round. It then fails if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void goOffline() {
        // A null active network makes Const.isOnline return false.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    protected RecyclerView list() {
        return find(activity.findViewById(R.id.container), RecyclerView.class);
    }

    protected View row(int position) {
        settle();
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the call
        // then fails here with a NullPointerException.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view with this id in the row at this position. */
    protected void tap(int position, int id) {
        row(position).findViewById(id).performClick();
        settle();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T find(View view, Class<T> type) {
        // Depth-first search in child order that checks the view itself first; it returns the
        // first match, or null.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
