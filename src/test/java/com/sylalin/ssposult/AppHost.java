package com.sylalin.ssposult;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sylalin.sspos.core.http.Http;
import com.sylalin.ssposult.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.List;
import java.util.Map;

/**
 * The host's part of running the app under Robolectric, as Android would: it brings up the
 * launcher activity, starts the activities the app asks for, hands results back when one
 * finishes, delivers scanner keys and taps, and runs the main looper while background work
 * (server calls) comes back. It fires due alarms, starts the services the app starts, and has the
 * device's USB hardware attached: the card reader, the bag dispenser's serial board and a printer.
 */
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Set<Activity> resumed = new HashSet<>();
    private final Map<String, Service> services = new HashMap<>();
    /** The app as the test before left it. */
    private static AppHost last;

    public AppHost launch() {
        if (last != null) {
            // its process is gone: its activities are finished, so that their countdowns stop and late answers are
            // dropped (a sale screen left there timed out minutes later and cancelled this app's sale)
            last.stack.forEach(c -> c.get().finish());
        }
        last = this;
        // The device's part: the app's permissions granted at install, and leave to install its updates.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // a touch screen: no view holds key focus, so the scanner's Enter clicks nothing
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        UsbManager usb = app.getSystemService(UsbManager.class);
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 4292, 33485, "MingWah", UsbConstants.USB_CLASS_HID), true);
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", 0x0403, 0x6001, "FTDI", UsbConstants.USB_CLASS_VENDOR_SPEC), true);
        shadowOf(usb).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/004", 1305, 8211, "USB Printer", UsbConstants.USB_CLASS_PRINTER), true);
        start(new Intent(app, MainActivity.class));
        settle();
        return this;
    }

    /**
     * The shop's setting code scanned on the home screen (shop 0001, that POS of the server on this machine), then the
     * connection dialog closed and its two questions answered.
     */
    public AppHost configure(int port, String pos) {
        scan("[]setting[]selfpos[]127.0.0.1[]" + port + "[]0001[]" + pos + "[]");
        tap("theExitButton");
        tap("theCancelButton");
        tap("theConfirmButton");
        return this;
    }

    /** The app started again over its saved data, as after the process ended: its activities end, it is created anew. */
    public AppHost relaunch() {
        while (!stack.isEmpty()) {
            end(stack.pop());
        }
        services.clear();
        RuntimeEnvironment.getApplication().onCreate();
        start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        settle();
        return this;
    }

    /** Time passes to the app's next alarm: it goes off. */
    public void alarm() {
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        if (next != null) {
            ring(next);
        }
        settle();
    }

    private static void ring(ShadowAlarmManager.ScheduledAlarm alarm) {
        try {
            alarm.operation.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            // a cancelled alarm does not go off
        }
    }

    /** A USB device with one interface of the given class: bulk endpoints in (0x81) and out (0x01). */
    private static UsbDevice usbDevice(String name, int vendor, int product, String maker, int cls) {
        UsbInterface face = new UsbInterface(0, 0, null, cls, 0, 0);
        face.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0, 50);
        config.setInterfaces(new UsbInterface[]{face});
        return new UsbDevice.Builder(name, vendor, product, 0, 0, 0, maker, null, "1.00", new UsbConfiguration[]{config},
                null, false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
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

    /** Taps the view whose id name is name in the topmost window that has it, else the shown text name. */
    public boolean tap(String name) {
        return tap(name, 1);
    }

    /** Taps it times times in quick succession (a tenth of a second apart), then lets the app settle. */
    public boolean tap(String name, int times) {
        View v = find(name);
        if (v == null) {
            return false;
        }
        if (v.isFocusableInTouchMode()) {
            v.requestFocus(); // as a touch does: a field tapped takes the typed keys
        }
        View target = target(v) != null ? target(v) : v;
        for (int i = 0; i < times; i++) {
            if (i > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            click(target);
        }
        settle();
        ListPopupWindow dropdown = ShadowListPopupWindow.getLatestListPopupWindow();
        if (dropdown != null && dropdown.getAnchorView() == target
                && (dropdown.getListView() == null || !dropdown.getListView().isShown())) {
            Shadow.directlyOn(dropdown, ListPopupWindow.class, "show"); // legacy graphics would show no window
            settle();
        }
        return true;
    }

    private View find(String name) {
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0 && id != 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        // a view without an id (a menu entry made in code, a row of a list): the one that shows the text name
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = withText(windows.get(i), name);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Where a finger's tap on v goes: v or the nearest parent that takes clicks, else a row of the list it sits in. */
    private static View target(View v) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p.isClickable() || p.hasOnClickListeners() || p.getParent() instanceof AdapterView) {
                return p;
            }
        }
        return null;
    }

    private static void click(View v) {
        if (v.isClickable() || v.hasOnClickListeners() || !(v.getParent() instanceof AdapterView)) {
            v.performClick();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int at = list.getPositionForView(v);
        list.performItemClick(v, at, list.getItemIdAtPosition(at));
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && target(v) != null && text.contentEquals(((TextView) v).getText())) {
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
     * server call under way, 15 s at most (a countdown on screen keeps changing it).
     */
    public void settle() {
        long end = System.currentTimeMillis() + 15000;
        String last = null;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 8) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } catch (RuntimeException crash) {
                crashed(crash);
            }
            hostActivities();
            String now = screenText();
            quiet = now.equals(last) && !callInFlight() ? quiet + 1 : 0;
            last = now;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Runs the app until the screen shows text (a server's answer on its way), a minute at most. */
    public boolean waitFor(String text) {
        long end = System.currentTimeMillis() + 60000;
        while (!screenText().contains(text) && System.currentTimeMillis() < end) {
            settle();
        }
        return screenText().contains(text);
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

    /**
     * As on a device: the app's handler gets what the main thread throws, the process ends with its
     * activities, and what the handler started comes up anew.
     */
    private void crashed(RuntimeException crash) {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        while (!stack.isEmpty()) {
            end(stack.pop());
        }
    }

    @SuppressWarnings("unchecked")
    private void hostActivities() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm due = alarms.peekNextScheduledAlarm();
        boolean wall = due != null && (due.type == AlarmManager.RTC || due.type == AlarmManager.RTC_WAKEUP);
        if (due != null && due.triggerAtTime <= (wall ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
            ring(alarms.getNextScheduledAlarm());
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            try {
                String name = service.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), service).create().get());
                }
                services.get(name).onStartCommand(service, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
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
            ActivityController<? extends Activity> c;
            try {
                c = Robolectric.buildActivity(cls, intent).setup();
            } catch (RuntimeException crash) {
                crashed(crash);
                return;
            }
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
        if (v instanceof WebView && ((WebView) v).getUrl() != null) {
            sb.append(idName(v)).append(": ").append(((WebView) v).getUrl()).append('\n');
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
