package com.sylalin.ssposult;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sylalin.sspos.core.http.Http;
import com.sylalin.ssposult.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.List;

/**
 * The host's part of running the app under Robolectric, as Android would: it brings up the
 * launcher activity, starts the activities the app asks for, hands results back when one
 * finishes, delivers scanner keys and taps, and runs the main looper while background work
 * (server calls) comes back.
 */
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Activity> resumed = new HashSet<>();

    public AppHost launch() {
        // The device's part: the app's permissions granted at install, and leave to install its updates.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // a touch screen: no view holds key focus, so the scanner's Enter clicks nothing
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        start(new Intent(app, MainActivity.class));
        settle();
        return this;
    }

    public Activity top() {
        return stack.peek().get();
    }

    /**
     * The HID scanner: a key event per character (Shift pressed around a capital), then Enter, into
     * the top activity's focused window (a dialog over it, if one is shown).
     */
    public void scan(String code) {
        View a = focusedWindow();
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(code.toCharArray())) {
            boolean shift = e.isShiftPressed() && !KeyEvent.isModifierKey(e.getKeyCode());
            if (shift && e.getAction() == KeyEvent.ACTION_DOWN) {
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
            }
            a.dispatchKeyEvent(e);
            if (shift && e.getAction() == KeyEvent.ACTION_UP) {
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
            }
        }
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    private View focusedWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            if (owner(w.getContext()) == top() && w.isShown() && w.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return w;
            }
        }
        return top().getWindow().getDecorView();
    }

    /** Clicks the view whose id name is name in the topmost window that has it. */
    public boolean tap(String name) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0 && id != 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                if (v.isFocusableInTouchMode()) {
                    v.requestFocus(); // as a touch does: a field tapped takes the typed keys
                }
                v.performClick();
                settle();
                return true;
            }
        }
        // a button without an id (a menu entry made in code): the one that shows the text name
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = withText(windows.get(i), name);
            if (v != null) {
                v.performClick();
                settle();
                return true;
            }
        }
        return false;
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && v.hasOnClickListeners() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the app has been quiet for a while: the screen unchanged and no
     * server call under way. A screen that keeps changing (a countdown) ends the wait after 15 s,
     * or 15 s after the last call, a minute at most.
     */
    public void settle() {
        long start = System.currentTimeMillis();
        long end = start + 15000;
        String last = null;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 8) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } catch (RuntimeException crash) {
                // As on a device: the app's handler gets what the main thread throws, the process
                // ends with its activities, and what the handler started comes up anew.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
                while (!stack.isEmpty()) {
                    end(stack.pop());
                }
            }
            hostActivities();
            String now = screenText();
            boolean calling = callInFlight();
            if (calling) {
                end = Math.min(start + 60000, System.currentTimeMillis() + 15000);
            }
            quiet = now.equals(last) && !calling ? quiet + 1 : 0;
            last = now;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Whether a thread is in a call to a server: in the app's Http (the request made, sent, its answer
     * read and handed to the main thread), or in HttpURLConnection or OkHttp.
     */
    private static boolean callInFlight() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).map(StackTraceElement::getClassName)
                .anyMatch(c -> c.equals(Http.class.getName()) || c.equals("sun.net.www.protocol.http.HttpURLConnection")
                        || c.startsWith("okhttp3.RealCall"));
    }

    private void hostActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
        }
        boolean returned = false;
        while (stack.size() > 1 && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            ShadowActivity finished = shadowOf(done.get());
            end(done);
            shadowOf(top()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
            returned = true;
        }
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> c = it.next();
            if (c != stack.peek() && c.get().isFinishing()) {
                end(c);
                it.remove();
            }
        }
        if (returned) {
            resume(stack.peek());
        }
    }

    private void resume(ActivityController<? extends Activity> c) {
        if (resumed.add(c.get())) {
            c.resume();
        }
    }

    private void pause(ActivityController<? extends Activity> c) {
        if (resumed.remove(c.get())) {
            c.pause();
        }
    }

    private void end(ActivityController<? extends Activity> c) {
        pause(c);
        c.stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (intent.getComponent() == null) {
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    && stack.stream().anyMatch(c -> c.get().getClass() == cls)) {
                while (top().getClass() != cls) {
                    end(stack.pop());
                }
                pause(stack.peek());
                stack.peek().newIntent(intent);
                resume(stack.peek());
                return;
            }
            if (!stack.isEmpty()) {
                pause(stack.peek());
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            resumed.add(c.get());
            stack.push(c);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every shown text of every window, topmost last, with the id name of the view that shows it. */
    public String screenText() {
        StringBuilder sb = new StringBuilder();
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (w == top().getWindow().getDecorView() || owner(w.getContext()) == top()) {
                collect(w, sb);
            }
        }
        return sb.toString();
    }

    private static Activity owner(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    private void collect(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(idName(v)).append(": ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static String idName(View v) {
        try {
            return v.getId() <= 0 ? "-" : v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "-";
        }
    }

    /** Draws the top window into a PNG (Robolectric's native graphics). */
    public File screenshot(File file) throws Exception {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View w = windows.get(windows.size() - 1);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, w.getWidth()), Math.max(1, w.getHeight()), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
