/*
 * Decides whether a link leaves the engagement window, and opens a link in the matching app on the
 * device. redirect picks a handler by scheme: fb, twitter and whatsapp links go to helpers that
 * target that app, and market or any other scheme gets a plain view intent. Each intent starts
 * from the application context with FLAG_ACTIVITY_NEW_TASK, which a non-activity context needs in
 * order to start an activity.
 */
package com.greedygame.android.helper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.logger.Logger;

public class RedirectionUrlHelper {
    /**
     * A link is external, opened outside the engagement window, when it carries external=1 or is
     * not a web link; "https" links start with "http" too.
     */
    public static boolean isExternal(String url) {
        Uri uri = Uri.parse(url);
        // A link with no hierarchy, such as tel: or mailto:, has no query to read.
        String external = uri.isHierarchical() ? uri.getQueryParameter("external") : null;
        // Example: a tel: link is external because it does not start with http, while an http link
        // is external only when its query has external=1.
        return "1".equals(external) || !url.startsWith("http");
    }

    public static void redirect(String url) {
        final Uri uri = Uri.parse(url);
        // Only ActivityNotFoundException is caught here, and this includes one thrown inside the
        // fb, twitter and whatsapp helpers.
        try {
            // Scheme checks are exact string matches, so an upper-case scheme falls through to the
            // plain view intent.
            if ("fb".equals(uri.getScheme())) {
                newFacebookIntent(url);
            } else if("twitter".equals(uri.getScheme())){
                openTwitterIntent(url);
            }
            else if("whatsapp".equals(uri.getScheme())){
                openWhatsappIntent(url);
            }
            else if("market".equals(uri.getScheme())){
                final Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
                playStoreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GreedyGameAgent.getAppContext().startActivity(playStoreIntent);
            }
            else {
                // Web links and any unrecognised scheme go to whatever app the system resolves for
                // a view intent.
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GreedyGameAgent.getAppContext().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // No app on the device handles the link.
            Logger.getLogger().e("[6.4.6] No app to open " + url, e);
        }
    }

    private static void newFacebookIntent(String url) {
        PackageManager packageManager = GreedyGameAgent.getAppContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        final Uri uri = Uri.parse(url);
        try {
            // The app is targeted only when it is installed and enabled. If it is disabled or
            // missing, the intent opens the link's href query value instead, with no package set.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled){
                intent.setData(uri);
                intent.setPackage("com.facebook.katana");
            }
            else{
                intent.setData(Uri.parse(uri.getQueryParameter("href")));
                Logger.getLogger().i("[6.4.0]Facebook not installed");
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            intent.setData(Uri.parse(uri.getQueryParameter("href")));
            Logger.getLogger().i("[6.4.1]Facebook not installed");
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GreedyGameAgent.getAppContext().startActivity(intent);
    }


    private static void openTwitterIntent(String twitter) {
        PackageManager packageManager = GreedyGameAgent.getAppContext().getPackageManager();
        try {
            // getPackageInfo throws when the app is absent. The broad catch then logs the failure
            // and nothing opens, with no browser fallback.
            packageManager.getPackageInfo("com.twitter.android", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitter));
            intent.setPackage("com.twitter.android");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GreedyGameAgent.getAppContext().startActivity(intent);
        }
        catch (Exception e) {
            Logger.getLogger().e("[6.4.2]Twitter not installed",e);
        }
    }

    private static void openWhatsappIntent(String url){
        // Links without send_text are logged at debug level only, and nothing is opened.
        if (!url.contains("send_text")) {
            Logger.getLogger().d("[6.4.3]Engagement whatsapp message not available");
        } else {
            PackageManager packageManager = GreedyGameAgent.getAppContext().getPackageManager();
            try{
                // Throws NameNotFoundException when WhatsApp is not installed
                packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                String prefix = "send_text";
                // The message is everything after "send_text" plus one separator character, so a
                // link ending in "send_text=hello" gives "hello". The text is not URL-decoded.
                String message = url.substring(url.indexOf(prefix) + prefix.length() + 1, url.length());
                // ACTION_SEND with the package set shares the plain text directly into that app
                // instead of showing a chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("text/plain");
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                GreedyGameAgent.getAppContext().startActivity(shareIntent);
            }
            catch (PackageManager.NameNotFoundException e) {
                Logger.getLogger().e("[6.4.5]Whatsapp not installed",e);
            } 
        }

    }
}
