/*
 * The example host: a game that carries the SDK, run on Robolectric from the command line.
 * Not part of the SDK. `ExampleHost <unity|h5|java>` starts a game activity the way that kind of
 * game does, then reads calls from standard input, one per line, as the game makes them:
 *   unity: a static method of com.tencent.ad.AdManager   (e.g. "showAd 10", "init activity")
 *   h5:    a method of the JTASdkApi the page sees       (e.g. "showInterstitialAd", "commonLog name k=v")
 *   java:  a static method of aim.Increase                (e.g. "showAd 20", "doChargeForString coins_100")
 *   wait <ms>: lets that much time pass on the main looper (fake clock) and the SDK's threads (real time).
 * Arguments are split on blanks ("double quotes" keep blanks), converted to the parameter types;
 * the word activity passes the game's activity, null passes null, a String[] parameter takes the rest.
 * It prints what the game hears back, each toast, dialog, analytics event and started activity, and each call's
 * return value (= ...) or exception (! ...). The stand-in SDK server (stubs/standin/server) is the
 * JVM's HTTP proxy. End of input ends the session.
 */
package com.tencent.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.jstoandroid.api.JTASdkApi;
import com.tt.HtmlCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Runs the session as a JUnit test, because Robolectric only sets up Android under its own
     * runner. Exit code 2 means bad arguments and 1 means the test failed.
     */
    public static void main(String[] args) {
        if (args.length != 1 || !Arrays.asList("unity", "h5", "java").contains(args[0])) {
            System.err.println("usage: ExampleHost unity|h5|java  (calls on standard input)");
            System.exit(2);
        }
        // JUnitCore passes no arguments to a test, so the mode travels as a system property that
        // session() reads back.
        System.setProperty("example.mode", args[0]);
        Result r = JUnitCore.runClasses(ExampleHost.class);
        for (Failure f : r.getFailures()) {
            System.out.println("FAILED: " + f.getTrace());
        }
        // Robolectric leaves non-daemon threads, and exec:java would wait on them.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private Activity activity;
    /**
     * Cursors into what report() has already printed, so each report prints only what is new since
     * the last one.
     */
    private int toasts, dialogs, firebase, facebook, flurry, adShows;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Test
    public void session() throws Exception {
        // Falls back to unity when the test is run directly rather than through main.
        String mode = System.getProperty("example.mode", "unity");
        SdkServer server = new SdkServer();
        String serverStrategy = System.getProperty("example.serverStrategy");
        if (serverStrategy != null) {
            // the ad strategy the server answers for the example game (cgId 7_1001)
            server.adConfig("1001", new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(serverStrategy)), "UTF-8"));
        }
        server.start().useAsProxy();
        activity = gameActivity();
        Object target;
        if (mode.equals("unity")) {
            com.tencent.ad.AdManager.init(activity);
            target = com.tencent.ad.AdManager.class;
        } else if (mode.equals("h5")) {
            // This subclass echoes each URL the SDK loads into the page before loading it.
            WebView webView = new WebView(activity) {
                @Override
                public void loadUrl(String url) {
                    say("page <- " + url);
                    super.loadUrl(url);
                }
            };
            webView.getSettings().setJavaScriptEnabled(true);
            activity.setContentView(webView);
            target = new JTASdkApi(activity, webView);
            // Page scripts reach the object under the name JTASdkApi.
            webView.addJavascriptInterface(target, "JTASdkApi");
            aim.Increase.initH5(activity);
        } else {
            aim.Increase.initJava(activity, new HtmlCallback() {
                public void onFullClose() {
                    say("HtmlCallback.onFullClose()");
                }

                public void onVideoSuccess() {
                    say("HtmlCallback.onVideoSuccess()");
                }

                public void onVideoSkip() {
                    say("HtmlCallback.onVideoSkip()");
                }

                public void onAdFail(String s) {
                    say("HtmlCallback.onAdFail(" + s + ")");
                }

                public void onPayStatus(String s) {
                    say("HtmlCallback.onPayStatus(" + s + ")");
                }
            });
            target = aim.Increase.class;
        }
        say("started " + mode + " game " + activity.getPackageName());
        // pass(0) runs whatever init queued on the main looper and reports it before the first
        // input line is read.
        pass(0);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            List<String> words = new ArrayList<>();
            // A quoted word drops its quotes and keeps its blanks. For example, commonLog "a b"
            // k=v gives [commonLog, a b, k=v].
            Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            // Blank lines and lines whose first word starts with # are skipped without being
            // echoed.
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            say("> " + line.trim());
            // Only wait with exactly one argument means waiting. Any other form goes to call() as
            // an ordinary method name.
            if (words.get(0).equals("wait") && words.size() == 2) {
                pass(Long.parseLong(words.get(1)));
            } else {
                // pass(0) after every call prints what the call caused at once.
                call(target, words.get(0), words.subList(1, words.size()));
                pass(0);
            }
        }
        server.stop();
    }

    /** What the game's host does: a signed app, an android_id, the Facebook app installed, an activity. */
    private static Activity gameActivity() {
        // The Facebook package, the signature and the android_id are set before the activity is
        // built. They are therefore in place before any SDK call.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c0ffee")};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Calls the first method of that name whose parameters the words convert to. */
    private void call(Object target, String name, List<String> words) {
        // A Class target takes only static methods, and an instance target takes only instance
        // methods.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            // A trailing String[] takes all remaining words, which may be none. For example,
            // commonLog name k=v on (String, String[]) gives "name" and ["k=v"].
            boolean rest = params.length > 0 && params[params.length - 1] == String[].class;
            // Overloads are tried in getMethods() order, which is unspecified. The first one whose
            // words all convert is the one invoked.
            if (!method.getName().equals(name) || (target instanceof Class) != Modifier.isStatic(method.getModifiers())
                    || (rest ? words.size() < params.length - 1 : words.size() != params.length)) {
                continue;
            }
            Object[] values = new Object[params.length];
            try {
                for (int i = 0; i < params.length; i++) {
                    values[i] = rest && i == params.length - 1
                            ? words.subList(i, words.size()).toArray(new String[0]) : convert(words.get(i), params[i]);
                }
            } catch (IllegalArgumentException e) {
                // NumberFormatException is an IllegalArgumentException, so a word that does not
                // convert moves on to the next overload instead of failing the line.
                continue;
            }
            try {
                Object value = method.invoke(target instanceof Class ? null : target, values);
                if (method.getReturnType() != void.class) {
                    say("= " + value);
                }
            } catch (InvocationTargetException e) {
                // Reports the exception the invoked method threw, not the reflection wrapper
                // around it.
                say("! " + e.getCause());
            } catch (IllegalAccessException e) {
                say("! " + e);
            }
            return;
        }
        say("! no method " + name + " for " + words.size() + " argument(s) in " + type.getName());
    }

    private Object convert(String word, Class<?> type) {
        // activity is passed to any parameter type that can hold an Activity, such as Context or
        // Object. For a String parameter, the word stays text.
        if (word.equals("activity") && type.isAssignableFrom(Activity.class)) {
            return activity;
        } else if (word.equals("null") && !type.isPrimitive()) {
            return null;
        } else if (type == String.class) {
            return word;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(word);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(word);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(word);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(word);
        } else if ((type == boolean.class || type == Boolean.class) && word.matches("true|false")) {
            return Boolean.valueOf(word);
        }
        // Every other parameter type ends here, including arrays other than a trailing String[].
        throw new IllegalArgumentException(word + " is no " + type.getSimpleName());
    }

    /** Lets ms pass on the main looper (fake clock) while the SDK's threads run (real time), reporting as it goes. */
    private void pass(long ms) throws InterruptedException {
        // Time moves in 50 ms steps, so ms is rounded up. For example, wait 120 runs 3 steps,
        // which is 150 ms on the looper.
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            report();
            // The real sleep gives the SDK's own threads time to do their work and post back to
            // the main looper.
            Thread.sleep(50);
        }
        // Runs everything now due, including work posted during the last sleep. When ms is 0, this
        // is the only step.
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }

    /** Prints the ad shows, toasts, dialogs, analytics events and started activities since the last report. */
    private void report() {
        for (; firebase < FirebaseAnalytics.events.size(); firebase++) {
            FirebaseAnalytics.Event e = FirebaseAnalytics.events.get(firebase);
            say("analytics firebase " + e.name + " " + params(e.params));
        }
        for (; facebook < AppEventsLogger.events.size(); facebook++) {
            AppEventsLogger.Event e = AppEventsLogger.events.get(facebook);
            say("analytics facebook " + e.name + " " + params(e.params));
        }
        for (; flurry < FlurryAgent.events.size(); flurry++) {
            FlurryAgent.Event e = FlurryAgent.events.get(flurry);
            say("analytics flurry " + e.name + " " + params(e.params));
        }
        for (; adShows < standin.AdNetworks.shows.size(); adShows++) {
            say("ad network shows: " + standin.AdNetworks.shows.get(adShows));
        }
        // Only the latest toast's text can be read. Several toasts between two reports all print
        // that same text.
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            say("dialog: " + describe(shown.get(dialogs)));
        }
        // Started activities are built and set up here, so the flow continues inside them. Intents
        // whose class is not on the classpath are only printed.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
            say("activity started: " + intent.toUri(0));
            Class<?> cls = null;
            try {
                cls = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                // not an activity of this app: Android would hand it to another app
            }
            if (cls != null && Activity.class.isAssignableFrom(cls)) {
                started.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup());
            }
        }
        // Iterates over a copy because finished controllers are removed inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(started)) {
            if (c.get().isFinishing()) {
                started.remove(c);
                // Takes a finishing activity through the rest of its lifecycle.
                c.pause().stop().destroy();
                say("activity finished: " + c.get().getClass().getName());
            }
        }
        // Printed on every report once the game activity is finishing, not just the first time.
        if (activity.isFinishing()) {
            say("game activity finished");
        }
    }

    private static String params(Object params) {
        // Unwraps Bundle's text, turning "Bundle[{a=1}]" into "{a=1}". Other values print
        // unchanged, and null prints as "null".
        return String.valueOf(params).replaceFirst("^Bundle\\[(.*)\\]$", "$1");
    }

    /** A dialog's class and the visible texts in it (title, message, list items, buttons). */
    private static String describe(Dialog dialog) {
        StringBuilder s = new StringBuilder(dialog.getClass().getSimpleName());
        if (dialog.getWindow() != null) {
            texts(dialog.getWindow().getDecorView(), s);
        }
        return s.toString();
    }

    private static void texts(View view, StringBuilder s) {
        // An invisible view is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons print in brackets and other texts in quotes, as in: AlertDialog "Title"
            // "Message" [OK].
            s.append(view instanceof Button ? " [" : " \"").append(((TextView) view).getText())
                    .append(view instanceof Button ? "]" : "\"");
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // List items are built from the adapter, because the list may not have laid out
                // its child views yet.
                texts(adapter.getView(i, null, (ViewGroup) view), s);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), s);
            }
        }
    }

    private static void say(String line) {
        System.out.println(line);
        // Flushing keeps the output in order with the input when standard output is piped.
        System.out.flush();
    }
}
