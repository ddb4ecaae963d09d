/*
 * Runs one program under Robolectric as a scripted session. run starts the local SDK and chat
 * servers, launches the subclass's launcher activity, then performs each line of the file named by
 * run.steps.file. After every step, settle lets the main looper and worker threads run, and
 * startNewActivities acts as the host: it builds started activities and hands results back. show
 * then prints toasts, notifications, window texts and UnityPlayer's sent entries, and saves a PNG.
 * The activities list is a back stack whose last entry is top(); window lookups read
 * WindowManagerGlobal's view list by reflection.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The README's start command (build/start.sh): starts the local stand-in servers, launches one program as
 * Android would and takes the steps that a person or the host takes, printing after each step what the
 * screen shows and saving a PNG of it under target/screens/. Not a test: surefire runs it only by name.
 *
 * Steps: tap:ID  tapText:TEXT  type:ID=TEXT  back  wait:MS  call:CLASS.METHOD[|ARG...]
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProgramRun {

    /**
     * Back stack of the activities the run built, oldest first; a finished activity is dropped
     * only while more than one remains, so top() always has an activity.
     */
    private final List<Activity> activities = new ArrayList<>();
    /**
     * For each activity started for a result: its caller and the intent, so the result can go back
     * when it finishes.
     */
    private final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<>();
    /**
     * Dialogs already given window focus, so each gets onWindowFocusChanged(true) only once.
     */
    private final java.util.Set<Dialog> focused = new java.util.HashSet<>();
    private final java.util.Set<Notification> notified = new java.util.HashSet<>();
    /**
     * Counts of toasts and UnityPlayer.sent entries already printed; show prints only the entries
     * after them.
     */
    private int toastsSeen;
    private int unitySeen;
    /**
     * Step number for the printed header and the PNG name; header("start") makes it 1.
     */
    private int step;

    protected abstract String program();

    /** The launcher activity, by name, as the manifest names it. */
    protected abstract String launcher();

    @Test
    public void run() throws Exception {
        // The servers' URLs are in the system properties before the launcher activity is built.
        startServers();
        // One step per line; blank lines are skipped below and every other line is trimmed.
        List<String> steps = Files.readAllLines(new File(System.getProperty("run.steps.file")).toPath(),
                StandardCharsets.UTF_8);
        // the host's share chooser, so that a chooser intent resolves and is started
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // The filter matches ACTION_CHOOSER with the default category, which implicit activity
        // intents carry.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chooser, filter);
        // the device's storage, 1 GB free of 4 GB (blocks of 4096 bytes); Robolectric reports none otherwise
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 18, 1 << 18);
        // The launcher is taken through setup, so it is created, started and resumed as on a real
        // launch.
        activities.add(Robolectric.buildActivity(Class.forName(launcher()).asSubclass(Activity.class)).setup().get());
        settle(500);
        header("start");
        show();
        for (String s : steps) {
            if (s.trim().isEmpty()) {
                continue;
            }
            header(s.trim());
            try {
                perform(s.trim());
            } catch (Throwable t) {
                System.out.println("  step failed: " + (t instanceof InvocationTargetException ? t.getCause() : t));
            }
            // Each step gets 600 ms of settling before the screen is printed.
            settle(600);
            show();
        }
    }

    private void startServers() {
        try {
            // The server classes are reached by reflection; if one is missing or fails to start,
            // the run stops with IllegalStateException.
            Object url = Class.forName("com.weldeno.stub.SdkServer").getMethod("start").invoke(null);
            System.setProperty("weldeno.server", String.valueOf(url));
            System.out.println("stand-in SDK server at " + url);
            Object chat = Class.forName("com.dalrolio.stub.ChatStubServer").getConstructor().newInstance();
            // start returns the object whose url() is read, so chat is replaced by it.
            chat = chat.getClass().getMethod("start").invoke(chat);
            url = chat.getClass().getMethod("url").invoke(chat);
            System.setProperty("dalrolio.chat.server", String.valueOf(url));
            System.out.println("stand-in chat server at " + url);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers", e);
        }
    }

    private void perform(String s) throws Exception {
        if (s.startsWith("tap:")) {
            View v = find(s.substring(4));
            if (v == null) {
                throw new IllegalStateException("no view " + s.substring(4));
            }
            tap(v, s.substring(4));
        } else if (s.startsWith("tapText:")) {
            String text = s.substring(8);
            // An exact text match on any shown TextView, searching window by window from the
            // top-most.
            View v = find(w -> w instanceof TextView && text.contentEquals(((TextView) w).getText()));
            if (v == null) {
                throw new IllegalStateException("no view with text " + text);
            }
            // the touch goes to the nearest view that takes clicks (a row around the text)
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isClickable()) {
                    v = p;
                    break;
                }
            }
            // If no ancestor takes clicks, the TextView itself is tapped and goes the touch route
            // in tap.
            tap(v, text);
        } else if (s.startsWith("type:")) {
            // A split limit of 2 keeps any later = in the text; type:ID with no = sets an empty
            // text.
            String[] kv = s.substring(5).split("=", 2);
            // a field by its id, else by its current text or hint
            TextView v = (TextView) find(kv[0]);
            if (v == null) {
                v = (TextView) find(w -> w instanceof EditText && (kv[0].contentEquals(((EditText) w).getText())
                        || kv[0].contentEquals(String.valueOf(((EditText) w).getHint()))));
            }
            if (v == null) {
                throw new IllegalStateException("no view " + kv[0]);
            }
            // setText puts the text in directly, without key events or focus.
            v.setText(kv.length > 1 ? kv[1] : "");
        } else if (s.equals("back")) {
            // the key goes to the focused window: the top one over the top activity that takes focus, else its own
            View w = top().getWindow().getDecorView();
            for (View over : above(w)) {
                // above lists the top-most first, so the first window without FLAG_NOT_FOCUSABLE
                // gets the key.
                if ((params(over).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                    w = over;
                    break;
                }
            }
            // Both the down and the up are sent, as a real key press delivers them.
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (s.startsWith("wait:")) {
            // wait:MS adds that much settling on top of the 600 ms every step already gets.
            settle(Long.parseLong(s.substring(5)));
        } else if (s.startsWith("call:")) {
            call(s.substring(5));
        } else {
            throw new IllegalArgumentException("unknown step " + s);
        }
    }

    /**
     * A click where the view takes clicks, else a touch down and up at its centre (views that read touches); a
     * person can't tap a disabled view, nor one under a window that takes every touch (a dialog, an activity).
     */
    private void tap(View v, String name) {
        if (!v.isEnabled()) {
            throw new IllegalStateException(name + " disabled");
        }
        // The windows are listed top-most first with the activity's own window last, and k is the
        // position of v's window. Only the windows above it are checked; if v's window is not
        // listed, every listed window is checked.
        View screen = top().getWindow().getDecorView();
        List<View> windows = above(screen);
        windows.add(screen);
        int k = windows.indexOf(v.getRootView());
        for (View w : windows.subList(0, k < 0 ? windows.size() : k)) {
            // A window lets the touch pass only if it passes outside touches (NOT_TOUCH_MODAL) or
            // takes none (NOT_TOUCHABLE). For example, a dialog with neither flag over the
            // activity makes a tap on an activity view fail as covered.
            if ((params(w).flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) == 0) {
                throw new IllegalStateException(name + " covered");
            }
        }
        // Buttons are clicked even when no listener was set on them directly.
        if (v.hasOnClickListeners() || v instanceof Button) {
            v.performClick();
            return;
        }
        // the touch goes to the window, at the view's centre, as the screen delivers it
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // For example, a 200 by 80 view at (40, 300) in its window is touched at (140, 340).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        // The events go to the root, so the window's own dispatch finds the target from the
        // coordinates.
        v.getRootView().dispatchTouchEvent(down);
        v.getRootView().dispatchTouchEvent(up);
    }

    /** Calls a public static method by name, as Unity does; arguments are converted to the parameter types. */
    private void call(String spec) throws Exception {
        // Limit -1 keeps trailing empty arguments, so call:X.m| passes one empty string.
        String[] parts = spec.split("\\|", -1);
        String target = parts[0];
        int dot = target.lastIndexOf('.');
        Class<?> cls = Class.forName(target.substring(0, dot));
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        // getMethods lists only public methods, inherited ones included; the first one with the
        // right name and argument count whose arguments all convert is used.
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(target.substring(dot + 1)) || m.getParameterCount() != args.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            try {
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(m.getParameterTypes()[i], args[i]);
                }
            } catch (RuntimeException e) {
                continue;
            }
            // An instance method is called on the class's getInstance() result, so such a class
            // must have a public static getInstance.
            Object target0 = java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null
                    : cls.getMethod("getInstance").invoke(null);
            Object result = m.invoke(target0, values);
            if (m.getReturnType() != void.class) {
                System.out.println("  returned: " + result);
            }
            return;
        }
        throw new NoSuchMethodException(spec);
    }

    /**
     * Numbers and booleans, primitive or boxed, are parsed from the text. Activity or Context gets
     * the top activity and Application the app, whatever the text says. Any other type is read
     * from the text as JSON by Gson.
     */
    private Object convert(Class<?> type, String s) {
        if (type == String.class) {
            return s;
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(s);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(s);
        } else if (type == boolean.class || type == Boolean.class) {
            // Boolean.parseBoolean never throws: any text other than true, in any case, gives
            // false.
            return Boolean.parseBoolean(s);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(s);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(s);
        } else if (type == Activity.class || type == Context.class) {
            return top();
        } else if (type == Application.class) {
            return RuntimeEnvironment.getApplication();
        }
        return new com.google.gson.Gson().fromJson(s, type);
    }

    /** Lets the main looper and the workers (HTTP, timers) run for about ms of real time. */
    private void settle(long ms) {
        // Works in slices of 50 ms of looper time, then a check for new activities, then 25 ms of
        // real sleep for other threads; at least one slice runs even for 0. So a 600 ms settle
        // runs about 24 slices and moves the looper up to 1200 ms ahead.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            startNewActivities();
            SystemClock.sleep(0);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The host's part: focus for new windows, new activities started, results handed back to their callers. */
    private void startNewActivities() {
        // A copy is iterated, so focus callbacks that show or dismiss dialogs don't change the
        // list in use.
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d.isShowing() && focused.add(d)) {
                d.onWindowFocusChanged(true);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult;
        // Drains every start requested by the top activity; since top() changes as each child is
        // added, later starts are read from the new top.
        while ((forResult = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Intent intent = forResult.intent;
            // An intent with no component is only printed; for a chooser, the wrapped intent and
            // its extras are printed as well.
            if (intent.getComponent() == null) {
                Intent sent = Intent.ACTION_CHOOSER.equals(intent.getAction())
                        ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
                System.out.println("  started outside the app: " + intent + (sent != intent ? " of " + sent : "")
                        + (sent.getExtras() != null ? " " + sent.getExtras() : ""));
                continue;
            }
            try {
                Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity parent = top();
                Activity child = Robolectric.buildActivity(c, intent).setup().get();
                activities.add(child);
                // A request code below 0 marks a plain start, so no caller is recorded and no
                // result goes back.
                if (forResult.requestCode >= 0) {
                    callers.put(child, new Object[]{parent, intent});
                }
                System.out.println("  started " + c.getSimpleName());
            } catch (Throwable t) {
                System.out.println("  could not start " + intent.getComponent().getClassName() + ": " + t);
            }
        }
        // A finishing activity leaves the stack and its window is removed; if a caller was
        // recorded, it receives the finished activity's result code and data.
        for (Activity a : new ArrayList<>(activities)) {
            if (a.isFinishing() && activities.size() > 1) {
                activities.remove(a);
                a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
                Object[] caller = callers.remove(a);
                if (caller != null) {
                    shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                            shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
            }
        }
    }

    private Activity top() {
        return activities.get(activities.size() - 1);
    }

    /** Every window's root view (activities, dialogs, popups, floating windows), the top-most first. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        try {
            // WindowManagerGlobal's private mViews is read by reflection; the list is in the order
            // windows were added, so reading it backwards gives the top-most first.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<?> all = (List<?>) views.get(global.getMethod("getInstance").invoke(null));
            for (int i = all.size() - 1; i >= 0; i--) {
                View v = (View) all.get(i);
                // Hidden windows and the windows of finishing activities are left out.
                if (v.isShown() && (!(v.getContext() instanceof Activity) || !((Activity) v.getContext()).isFinishing())) {
                    roots.add(v);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The top activity's decor view is added last if missing, so above and tap can always find
        // it in the list.
        if (!roots.contains(top().getWindow().getDecorView())) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /**
     * The windows over the top activity's own, the top-most first: every window of the top activity (dialogs,
     * popups, whenever added) and the windows of no activity (floating views) added after it.
     */
    private List<View> above(View screen) {
        // i is the position of the top activity's window; windows of the top activity count
        // wherever they sit, while windows of no activity count only if listed before i, that is,
        // added later.
        List<View> all = roots(), over = new ArrayList<>();
        int i = all.indexOf(screen);
        for (int j = 0; j < all.size(); j++) {
            Context c = all.get(j).getContext();
            // Unwraps ContextWrappers, such as a dialog's themed context, down to an Activity or
            // to a context that is not a wrapper.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (j != i && (c == top() || j < i && !(c instanceof Activity))) {
                over.add(all.get(j));
            }
        }
        return over;
    }

    /**
     * A view without window parameters gets defaults whose flags are 0, so it counts as focusable
     * and as blocking touches.
     */
    private static WindowManager.LayoutParams params(View window) {
        ViewGroup.LayoutParams lp = window.getLayoutParams();
        return lp instanceof WindowManager.LayoutParams ? (WindowManager.LayoutParams) lp
                : new WindowManager.LayoutParams();
    }

    private View find(String idName) {
        // The name is looked up in the app's package, then in android's, so framework ids such as
        // button1 work by bare name; an unknown name gives null.
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        int any = id != 0 ? id : top().getResources().getIdentifier(idName, "id", "android");
        return any == 0 ? null : find(v -> v.getId() == any);
    }

    /** The first shown view that matches, window by window from the top-most. */
    private View find(java.util.function.Predicate<View> match) {
        for (View root : roots()) {
            View v = find(root, match);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private View find(View v, java.util.function.Predicate<View> match) {
        // A view that is not shown is skipped together with its whole subtree.
        if (!v.isShown()) {
            return null;
        }
        if (match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void header(String what) {
        step++;
        System.out.println("== " + program() + " step " + step + ": " + what);
    }

    private void show() throws Exception {
        // A finishing top activity is marked, since it stays on the stack while it is the only one
        // left.
        System.out.println("  activity: " + top().getClass().getSimpleName() + (top().isFinishing() ? " (finishing)" : ""));
        Application app = RuntimeEnvironment.getApplication();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Prints only the toasts shown since the last call.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            System.out.println("  toast: " + toastText(toasts.get(toastsSeen)));
        }
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            // Each notification is printed once, as notified remembers it.
            if (notified.add(n)) {
                System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        View screen = top().getWindow().getDecorView();
        // Texts of every window above the screen, with empty ones skipped, then the screen's own
        // texts.
        for (View root : above(screen)) {
            String texts = texts(root);
            if (root != screen && !texts.isEmpty()) {
                System.out.println("  window: " + texts);
            }
        }
        System.out.println("  screen: " + texts(screen));
        try {
            // UnityPlayer's public static sent list, read only when that class is on the class
            // path; entries after unitySeen are printed.
            Field f = Class.forName("com.unity3d.player.UnityPlayer").getField("sent");
            List<?> sent = (List<?>) f.get(null);
            for (; unitySeen < sent.size(); unitySeen++) {
                System.out.println("  unity: " + sent.get(unitySeen));
            }
        } catch (ClassNotFoundException e) {
            // no Unity host in this build
        }
        savePng(screen);
    }

    private String toastText(Toast t) throws Exception {
        // ShadowToast's private text field holds the text given to makeText; a toast without it
        // falls back to the texts of its custom view.
        Field f = ShadowToast.class.getDeclaredField("text");
        f.setAccessible(true);
        Object text = f.get(shadowOf(t));
        if (text == null && t.getView() != null) {
            text = texts(t.getView());
        }
        return String.valueOf(text);
    }

    private String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    private void collect(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Only views with a positive id get a name, so views without an id print their text
            // alone.
            String name = v.getId() > 0 ? idName(v) : "";
            // Empty TextViews are left out, but an empty EditText still prints as "", so input
            // fields show up. A button reads like [ok="OK"], or with " (disabled)" before the
            // bracket when disabled.
            if (t.length() > 0 || v instanceof EditText) {
                sb.append(v instanceof Button ? "[" : "").append(name.isEmpty() ? "" : name + "=")
                        .append('"').append(t).append('"')
                        .append(v instanceof Button ? (v.isEnabled() ? "]" : " (disabled)]") : "").append("  ");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void savePng(View root) throws Exception {
        // At least 1 by 1, as createBitmap rejects a zero size for a root that has not been laid
        // out.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        List<View> windows = above(root);
        // Drawn from the bottom-most window upward, so the top-most window ends up on top.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i);
            if (v == root || v.getWidth() == 0) {
                continue;
            }
            canvas.save();
            android.view.ViewGroup.LayoutParams lp = v.getLayoutParams();
            android.view.WindowManager.LayoutParams wlp = lp instanceof android.view.WindowManager.LayoutParams
                    ? (android.view.WindowManager.LayoutParams) lp : null;
            // A window placed at the top left is drawn at its x and y; any other gravity is drawn
            // centred. For example, a 400 by 300 dialog on a 1080 by 1920 screen lands at (340,
            // 810).
            if (wlp != null && (wlp.gravity & android.view.Gravity.HORIZONTAL_GRAVITY_MASK) == android.view.Gravity.LEFT
                    && (wlp.gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK) == android.view.Gravity.TOP) {
                canvas.translate(wlp.x, wlp.y);
            } else {
                if (wlp != null && (wlp.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    // A dimming window first darkens what lies under it with a 40 percent black.
                    canvas.drawColor(0x66000000);
                }
                canvas.translate(Math.max(0, (w - v.getWidth()) / 2f), Math.max(0, (h - v.getHeight()) / 2f));
            }
            v.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, demo-03.png for step 3 of the demo program; the start screen is step 1.
        File out = new File(dir, String.format("%s-%02d.png", program(), step));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("  png: " + out.getPath());
    }
}
