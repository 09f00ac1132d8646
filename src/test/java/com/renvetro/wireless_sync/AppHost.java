package com.renvetro.wireless_sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.CameraStandIn;

/**
 * The host's part, as a phone would play it: Robolectric runs the app here. It creates
 * CameraService1 and hands its binder to bindService, runs the services the app starts, launches
 * each activity the app starts (delivering results), resumes the one below when the top one
 * finishes, and idles the main looper while the app's HTTP threads work. Tests drive the app
 * through it; its start() is the README's start command, which reads the user's taps from stdin.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost implements TestRule {

    private static final long STEP_MILLIS = 10;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents for other apps (system settings, viewers, share targets). */
    public final List<Intent> outside = new ArrayList<>();
    private boolean verbose;
    private Activity shown;
    private Dialog shownDialog;
    private int startId;

    public AppHost() {
        // As on a phone: unbinding does not tell the connection that the service went away.
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
        // The phone's storage: mounted, with 4 GB free, and its media store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2_000_000, 1_000_000, 1_000_000);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
    }

    /** The phone's media store: a scanned file gets a content URI that answers its id, MIME type and path. */
    public static class MediaStoreProvider extends ContentProvider {
        private final List<String[]> files = new CopyOnWriteArrayList<>(); // scanned on a background thread

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            boolean jpeg = path.endsWith(".jpg");
            files.add(new String[] {String.valueOf(files.size() + 1), jpeg ? "image/jpeg" : "video/mp4", path});
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(jpeg ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, files.size()));
            return b;
        }

        private String[] file(Uri uri) {
            String id = uri.getLastPathSegment();
            return files.stream().filter(f -> f[0].equals(id) && uri.getPath().contains(f[1].startsWith("image") ? "/images/" : "/video/"))
                    .findFirst().orElse(null);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA});
            String[] f = file(uri);
            if (f != null) c.addRow(f);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            String[] f = file(uri);
            return f == null ? null : f[1];
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The media store's thumbnails, as the phone makes them: a still's from its file, at most
     * 512 x 384 (MINI_KIND). A file that holds no picture it can read gets none.
     */
    @Implements(MediaStore.Images.Thumbnails.class)
    public static class ImageThumbnails {
        @Implementation
        protected static Bitmap getThumbnail(ContentResolver cr, long id, int kind, BitmapFactory.Options options) {
            return thumbnail(cr, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        }
    }

    @Implements(MediaStore.Video.Thumbnails.class)
    public static class VideoThumbnails {
        @Implementation
        protected static Bitmap getThumbnail(ContentResolver cr, long id, int kind, BitmapFactory.Options options) {
            return thumbnail(cr, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
        }
    }

    private static Bitmap thumbnail(ContentResolver cr, Uri uri) {
        try (Cursor c = cr.query(uri, null, null, null, null)) {
            String path = c.moveToFirst() ? c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA)) : null;
            // Robolectric's decoder makes a bitmap of any file, so the file is first read as a picture.
            if (path == null || ImageIO.read(new File(path)) == null) return null;
            Bitmap b = BitmapFactory.decodeFile(path);
            float scale = Math.min(1, Math.min(512f / b.getWidth(), 384f / b.getHeight()));
            return Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * scale), Math.round(b.getHeight() * scale), true);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * As a test's rule: when the test ends, its screens close and its services stop, as when the
     * phone ends the app, so that no thread of the app reaches into the next test.
     */
    @Override
    public Statement apply(Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    base.evaluate();
                } finally {
                    end();
                }
            }
        };
    }

    private void end() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.remove(i);
            requestCodes.remove(i);
            if (i == stack.size() && c.get() == shown) c.pause().stop(); // the one on top is resumed
            c.destroy();
        }
        for (String name : new ArrayList<>(services.keySet())) stopService(name);
    }

    /** Starts the app as its launcher does: its service is created, and bound by its screens. */
    public MainActivity launch() {
        if (!isRunning(CameraService1.class)) { // the app's first start, or a start after it ended
            ServiceController<CameraService1> camera = Robolectric.buildService(CameraService1.class).create();
            services.put(CameraService1.class.getName(), camera);
            shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, CameraService1.class),
                    camera.get().onBind(new Intent(app, CameraService1.class)));
        }
        start(new Intent(app, MainActivity.class), -1);
        return (MainActivity) stack.get(0).get();
    }

    /** A later run of the app, whose licence was accepted before: it runs to the top screen. */
    public MainActivity toTopScreen() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("KEY_PREF_EULA", true).commit();
        MainActivity main = launch();
        await(TopScreenActivity.class, 5000);
        return main;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public boolean isRunning(Class<? extends Service> cls) {
        return services.containsKey(cls.getName());
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    /** One round: main-looper tasks due in the next step, then services and activities. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
        runServices();
        runActivities();
        Dialog d = dialog();
        if (d != shownDialog) {
            shownDialog = d;
            if (d != null) print("-- dialog: " + describe(d));
        }
        try {
            Thread.sleep(STEP_MILLIS);
        } catch (InterruptedException e) {
        }
    }

    public void run(long millis) {
        for (long t = 0; t < millis; t += 2 * STEP_MILLIS) step();
    }

    public boolean until(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis; t += 2 * STEP_MILLIS) {
            if (condition.getAsBoolean()) return true;
            step();
        }
        return condition.getAsBoolean();
    }

    /** Runs until an activity of that class is on top, and returns it (or null). */
    public <T extends Activity> T await(Class<T> cls, long millis) {
        until(() -> cls.isInstance(top()), millis);
        return cls.isInstance(top()) ? cls.cast(top()) : null;
    }

    /** The view with this id in the dialog showing now, else on the top screen. */
    public View view(int id) {
        View v = dialog() == null ? null : dialog().findViewById(id);
        if (v == null) v = top().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view " + app.getResources().getResourceEntryName(id) + " on this screen");
        return v;
    }

    /** Taps the view with that id; as on a phone, a disabled one takes no tap. */
    public void click(int id) {
        click(view(id));
    }

    public void click(View v) {
        if (v.isEnabled()) v.performClick();
        step();
    }

    /** Touches the view with that id: MotionEvent.ACTION_DOWN presses it, ACTION_UP lets it go. */
    public void touch(int id, int action) {
        view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        step();
    }

    /** The Back key, as the phone delivers it: down and up to the screen on top. */
    public void back() {
        Activity a = top();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        step();
    }

    /** Turns the phone: the screen on top is built again, and shows again the dialogs it showed. */
    public void rotate() {
        ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
        Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(shadowOf(c.get()), "dialogForId");
        List<Integer> showing = new ArrayList<>();
        dialogs.forEach((id, d) -> {
            if (d.isShowing()) showing.add(id);
            d.dismiss();
        });
        c.recreate();
        for (int id : showing) c.get().showDialog(id);
        step();
    }

    /** The dialog showing now, or null. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Clicks a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog showing now. */
    public void press(int which) {
        if (dialog() == null) throw new IllegalStateException("no dialog is showing");
        click(((AlertDialog) dialog()).getButton(which));
    }

    private void runServices() {
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            // One that stopped itself before this start goes first, as on a phone.
            if (c != null && shadowOf(c.get()).isStoppedBySelf()) {
                stopService(name);
                c = null;
            }
            if (c == null) {
                c = Robolectric.buildService(serviceClass(name), intent).create();
                services.put(name, c);
            }
            c.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            stopService(intent.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) stopService(name);
        }
    }

    private void stopService(String name) {
        ServiceController<? extends Service> c = services.remove(name);
        if (c != null) {
            c.destroy();
            print("-- service stopped: " + name.substring(name.lastIndexOf('.') + 1));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void runActivities() {
        startedActivities();
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) finish(i);
        }
        Activity top = top();
        if (top != null && top != shown) {
            shown = top;
            print("== screen: " + top.getClass().getSimpleName() + (verbose ? "\n" + describe(top.getWindow().getDecorView()) : ""));
        }
    }

    void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            print("-- intent for another app: " + intent);
            return;
        }
        Activity below = top();
        if (below != null) stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(activityClass(component.getClassName()), intent);
        stack.add(c);
        requestCodes.add(requestCode);
        c.setup();
        if (below != null && !below.isFinishing()) stack.get(stack.size() - 2).stop();
    }

    private void finish(int index) {
        ActivityController<? extends Activity> c = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        boolean wasTop = index == stack.size();
        Activity finished = c.get();
        if (wasTop) c.pause();
        c.stop().destroy();
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(below.get()).receiveResult(finished.getIntent(),
                        shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            // As on a phone, one that finished meanwhile (e.g. in onActivityResult) is not resumed.
            if (!below.get().isFinishing()) below.restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the activities the app started since the last step, in order. */
    private void startedActivities() {
        Intent intent;
        while ((intent = shadowApp.getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = top() == null ? null : shadowOf(top()).peekNextStartedActivityForResult();
            int code = -1;
            if (forResult != null && forResult.intent.filterEquals(intent)) {
                shadowOf(top()).getNextStartedActivityForResult();
                code = forResult.requestCode;
            }
            start(intent, code);
        }
    }

    private void print(String line) {
        System.out.println(line);
    }

    /** The views a user sees: id names, texts, pictures, and which are disabled or checked. */
    public String describe(View v) {
        StringBuilder b = new StringBuilder();
        describe(v, b, "  ");
        return b.toString();
    }

    private void describe(View v, StringBuilder b, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? app.getResources().getResourceEntryName(v.getId()) : null;
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            b.append(indent).append(v.getClass().getSimpleName());
            if (id != null) b.append(" #").append(id);
            if (text != null && text.length() > 0) b.append(" \"").append(text).append('"');
            Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
            Bitmap bitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            int image = d == null || (d instanceof BitmapDrawable && bitmap == null) ? 0 : shadowOf(d).getCreatedFromResId();
            if ((image >>> 24) == 0x7f) b.append(" [").append(app.getResources().getResourceEntryName(image)).append(']');
            else if (bitmap != null) b.append(" [picture ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append(']');
            if (!v.isEnabled()) b.append(" (disabled)");
            if (v instanceof Checkable && ((Checkable) v).isChecked()) b.append(" (checked)");
            if (v instanceof AdapterView) b.append(" [").append(((AdapterView<?>) v).getCount()).append(" items]");
            b.append('\n');
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), b, indent);
        } else if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getChildCount(); i++) describe(list.getChildAt(i), b, indent + "  " + (list.getFirstVisiblePosition() + i) + ": ");
        }
    }

    private String describe(Dialog d) {
        return describe(d.getWindow().getDecorView());
    }

    /**
     * Managed dialogs as the phone runs them: showDialog builds and creates a dialog once through
     * onCreateDialog(int, Bundle) and prepares it through onPrepareDialog(int, Dialog, Bundle) at
     * every show (Robolectric's own shadow calls only the forms without the Bundle, and prepares
     * once). robolectric.properties registers it for every test and the start.
     */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                dialog = ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onCreateDialog",
                        ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
                if (dialog == null) return false;
                ReflectionHelpers.callInstanceMethod(dialog, "dispatchOnCreate", ClassParameter.from(Bundle.class, null));
                dialogs.put(id, dialog);
            }
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog", ClassParameter.from(int.class, id),
                    ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
            dialog.show();
            return true;
        }
    }

    /**
     * The README's start command: the camera stand-in on loopback, then the app from its
     * launcher. Each line typed is a user's action: "click ID", "type ID TEXT", "item N" (a list
     * row), "button positive|negative|neutral" (the dialog's), "hold ID" and "release ID" (a press
     * held down), "back", "wait SECONDS", "screen", "quit".
     */
    @Test
    public void start() throws Exception {
        String args = System.getProperty("standin.args", "") + " --discovery " + System.getProperty("discovery.address");
        CameraStandIn camera = CameraStandIn.start(args.trim().split(" +"));
        print("camera stand-in at " + camera.url());
        verbose = true;
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            while (!in.ready()) {
                step();
                if (top() == null) {
                    print("-- the app has ended");
                    camera.stop();
                    return;
                }
            }
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) break;
            try {
                command(line.trim().split(" ", 3));
            } catch (RuntimeException e) {
                print("?? " + e);
            }
        }
        camera.stop();
    }

    private void command(String[] w) {
        if (top() == null && !w[0].equals("wait")) {
            print("-- no screen is showing");
            return;
        }
        switch (w[0]) {
            case "click": click(id(w[1])); break;
            case "type": ((TextView) view(id(w[1]))).setText(w.length > 2 ? w[2] : ""); break;
            case "item": item(Integer.parseInt(w[1])); break;
            case "button": press(w[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE
                    : w[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL); break;
            case "hold": touch(id(w[1]), MotionEvent.ACTION_DOWN); break;
            case "release": touch(id(w[1]), MotionEvent.ACTION_UP); break;
            case "back": back(); break;
            case "wait": run(Long.parseLong(w[1]) * 1000); break;
            case "screen": print("== screen: " + top().getClass().getSimpleName() + "\n" + describe(top().getWindow().getDecorView())); break;
            default: print("?? click ID | type ID TEXT | item N | button positive|negative|neutral | hold ID | release ID | back | wait S | screen | quit");
        }
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("the app has no view named " + name);
        return id;
    }

    /**
     * Clicks row N of the dialog's list (or grid) if one shows, else of the screen's list, first
     * scrolling it onto the screen as a user does.
     */
    public void item(int n) {
        AdapterView<?> list = dialog() == null ? null : adapterView(dialog().getWindow().getDecorView());
        if (list == null) list = (AdapterView<?>) top().findViewById(android.R.id.list);
        if (list == null) throw new IllegalStateException("no list on this screen");
        if (list.getChildAt(n - list.getFirstVisiblePosition()) == null) {
            list.setSelection(n);
            step();
        }
        list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
        step();
    }

    private static AdapterView<?> adapterView(View v) {
        if (v instanceof AdapterView) return (AdapterView<?>) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdapterView<?> a = adapterView(((ViewGroup) v).getChildAt(i));
            if (a != null) return a;
        }
        return null;
    }
}
