package com.garritia.schoolconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.garritia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Starts the school-server stand-in for each test and waits for the app's background work. */
public abstract class AppTestSupport {

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(Integer.getInteger("stubserver.port", 0), System.getProperty("stubserver.data", "stubs/server/data.json"));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        resetGlideTagId();
    }

    /**
     * Each Robolectric test builds a new application in the same class loader, and Glide accepts
     * ViewTarget.setTagId only once per process, so the next onCreate would fail at that line.
     */
    public static void resetGlideTagId() throws Exception {
        for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
            java.lang.reflect.Field field = com.bumptech.glide.request.target.ViewTarget.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("tagId") ? null : Boolean.FALSE);
        }
    }

    /**
     * Replaces the server's data by the default data file changed by the given edit, written to a
     * temporary file, so each test states the data it rests on.
     */
    public void loadData(java.util.function.Consumer<com.google.gson.JsonObject> edit) throws Exception {
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"))), "UTF-8")).getAsJsonObject();
        edit.accept(data);
        File file = File.createTempFile("stubdata", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), data.toString().getBytes("UTF-8"));
        server.load(file.getPath());
    }

    /**
     * Logs a child in through LoginActivity as a user would (firstTime "true" for the first
     * child, "false" when a child is added) and waits until the screen has finished.
     */
    public static LoginActivity logIn(String userId, String password, String firstTime) {
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("firstTime", firstTime);
        final LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.etUserID)).setText(userId);
        ((android.widget.EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.txtLogin).performClick();
        waitFor(login::isFinishing);
        return login;
    }

    /** Runs the main looper until the condition holds (network replies and AsyncTasks post to it), 15 s at most. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets timers and posted work run for the given time of the main looper's clock. */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Draws the activity's whole window into target/&lt;name&gt;.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Retrofit calls back on the main thread only when it finds itself on Dalvik, as on a device;
     * under Robolectric it would call back on OkHttp's threads, where touching a view throws. It
     * picks its platform once, when its class is loaded (the application's onCreate builds the
     * client), so that class is loaded here first, as on Dalvik.
     */
    @org.junit.BeforeClass
    public static void retrofitOnMainThread() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
