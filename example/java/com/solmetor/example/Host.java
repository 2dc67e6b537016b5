/*
 * Drives an SDKAcivity under Robolectric the way the platform and the Unity game would. launch
 * installs the package signature and the manifest's providers, builds the activity, then settles.
 * settle alternates idling the main looper with report, which prints only what is new since its
 * last call. Each intent that report drains goes to open: an action beginning with "standin." is
 * answered by answer using the account field, and an explicit intent is built as a screen. Set
 * account before the call whose sign-in it should answer.
 */
package com.solmetor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solmetor.SDKAcivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, as Android and the Unity game would play it under Robolectric: launches
 * SDKAcivity, runs the main looper while the network answers, opens the app's own screens that
 * the SDK starts, answers what a stand-in starts for a result with the account it is given (or a
 * cancel), and prints every message that reaches UnityPlayer and every screen, dialog, toast or
 * intent that opens.
 */
public class Host {
    /**
     * Set by launch; topScreen falls back to it when every screen in the list is finishing.
     */
    public SDKAcivity activity;
    /**
     * Every activity this host built, in build order with the SDKAcivity first; topScreen searches
     * it from the end, and tests read its last entry as the newest screen.
     */
    public final List<Activity> screens = new ArrayList<>();
    /**
     * Cursors: how many Unity messages, shown dialogs and toasts report has already printed, so
     * each one is printed once.
     */
    private int messages, dialogs, toasts;
    /** The account that answers a stand-in's sign-in ("id=.. token=.. name=.."); null cancels. */
    public String account;

    /** The port of the server that the settings (assets/cfgpesapikey.properties, SURL) point at. */
    public static int serverPort() throws IOException {
        java.util.Properties settings = new java.util.Properties();
        // The path is relative to the working directory, so this must run from the module root.
        settings.load(Files.newBufferedReader(Paths.get("src/main/assets/cfgpesapikey.properties")));
        // getPort is -1 when the SURL value names no port.
        return java.net.URI.create(settings.getProperty("SURL")).getPort();
    }

    /** The store lists the Google items of the stand-in server's items.json, as its console would. */
    public static void stockStore() throws IOException {
        JsonObject items = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/items.json")))).getAsJsonObject();
        for (JsonElement e : items.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            // money is in cents: 1999 gives price "$19.99" and price_amount_micros 19,990,000,
            // since one cent is 10,000 micros.
            long cents = item.get("money").getAsLong();
            JsonObject sku = new JsonObject();
            sku.addProperty("productId", item.get("item_id").getAsString());
            // Only product_type "subscription" maps to "subs"; every other type is listed as
            // "inapp".
            sku.addProperty("type", item.get("product_type").getAsString().equals("subscription") ? "subs" : "inapp");
            sku.addProperty("price", String.format("$%d.%02d", cents / 100, cents % 100));
            sku.addProperty("price_amount_micros", cents * 10000);
            sku.addProperty("price_currency_code", item.get("currency").getAsString());
            sku.addProperty("title", item.get("item_name").getAsString());
            BillingClient.StandIn.addProduct(sku.toString());
        }
    }

    public SDKAcivity launch() {
        // Runs before setup so the signature and providers exist when setup drives the activity
        // through create, start and resume.
        installProviders();
        activity = Robolectric.buildActivity(SDKAcivity.class).setup().get();
        screens.add(activity);
        // Prints and handles whatever the launch itself started.
        settle();
        return activity;
    }

    /**
     * As Android does before the app runs: the installed package has its signing certificate, and
     * the content providers that the manifest declares are created.
     */
    private static void installProviders() {
        Application app = RuntimeEnvironment.getApplication();
        // The signature's bytes are the package name's bytes, so its value depends only on the
        // package name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(app.getPackageName().getBytes())};
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // providers is null when the manifest declares none, hence the empty array.
            for (ProviderInfo p : providers == null ? new ProviderInfo[0] : providers) {
                // Each provider class is loaded by its manifest name and registered under its
                // authority; any failure, such as a missing class, becomes the
                // IllegalStateException below.
                Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the looper until nothing new has happened for a second (30 s at the most). */
    public void settle() {
        // end caps the whole run at 30 s, while quietSince is reset whenever report finds
        // something new; the loop stops once 1000 ms pass with nothing new.
        long end = System.currentTimeMillis() + 30000, quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            // Advances the looper's clock by 50 ms, running tasks due in that window. The
            // real-time sleep below lets work on other threads post back before the next pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (report()) {
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends settling at once.
                return;
            }
        }
    }

    /**
     * True if anything new was printed or any intent was handled; settle uses this to keep
     * waiting.
     */
    private boolean report() {
        boolean any = false;
        while (messages < UnityPlayer.messages.size()) {
            String[] m = UnityPlayer.messages.get(messages++);
            // m[1] is the Unity method and m[2] its message; m[0] is not printed.
            System.out.println("  unity: " + m[1] + " " + m[2]);
            any = true;
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        while (dialogs < shown.size()) {
            Dialog d = shown.get(dialogs++);
            System.out.println("  dialog: " + d.getClass().getSimpleName() + texts(d.getWindow().getDecorView()));
            any = true;
        }
        // Only the count is compared, so if several toasts appear in one pass, only the latest
        // text is printed.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so every started intent is opened
        // once, in start order.
        while ((intent = app.getNextStartedActivity()) != null) {
            any = true;
            open(intent);
        }
        return any;
    }

    private void open(Intent intent) {
        String action = intent.getAction() == null ? "" : intent.getAction();
        // These intents get a result sent back instead of being opened as screens.
        if (action.startsWith("standin.")) {
            answer(intent, action);
            return;
        }
        if (intent.getComponent() != null) {
            try {
                // The intent is passed to the built activity. A class that is not an Activity, or
                // one that fails in setup, is printed as failed and skipped.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
                screens.add(screen);
                System.out.println("  screen: " + cls.getSimpleName() + texts(screen.getWindow().getDecorView()));
                return;
            } catch (Exception e) {
                System.out.println("  screen failed: " + intent.getComponent().getClassName() + " " + e);
                return;
            }
        }
        // An intent with neither a "standin." action nor a component is only printed.
        System.out.println("  intent: " + action + " " + intent.getDataString());
    }

    /** A stand-in's sign-in, share or pay screen: answered with the line's account, else cancelled. */
    private void answer(Intent request, String action) {
        // The result goes to the newest screen that is not finishing, taken as the one that made
        // the request.
        Activity top = topScreen();
        // If that screen recorded a startActivityForResult, that recorded intent is answered so
        // its request code matches; otherwise the started intent itself is.
        ShadowActivity.IntentForResult asked = shadowOf(top).getNextStartedActivityForResult();
        Intent data = new Intent();
        // A null account answers RESULT_CANCELED with empty data.
        int result = Activity.RESULT_CANCELED;
        if (account != null) {
            result = Activity.RESULT_OK;
            // Splits on whitespace, then each pair at its first '=': "id=g-1 token=t" gives extras
            // id and token. A pair without '=' is dropped, while "id=" gives an empty id.
            for (String pair : account.trim().split("\\s+")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    data.putExtra(kv[0], kv[1]);
                }
            }
        }
        System.out.println("  " + action + " answered " + (result == Activity.RESULT_OK ? account : "cancel"));
        shadowOf(top).receiveResult(asked == null ? request : asked.intent, result, data);
    }

    private Activity topScreen() {
        // Searches from the newest screen; if all are finishing, it returns the launched
        // SDKAcivity.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                return screens.get(i);
            }
        }
        return activity;
    }

    /**
     * Gives the visible texts as " [a] [b]", appended after a dialog or screen name in the
     * printout.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Depth-first, so texts appear in layout order; empty TextViews add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
