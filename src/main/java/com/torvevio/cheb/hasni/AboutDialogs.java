package com.torvevio.cheb.hasni;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {
    /**
     * Returns the dialog without showing it, and the caller decides when to display it. The title
     * is the about_dialog_title format filled in with the app name.
     */
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        
        // The view is inflated through this themed wrapper and the builder gets the same wrapper,
        // so both the content and the dialog frame take the AboutDialog style.
        Context themeContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View dialogView = View.inflate(themeContext, R.layout.about_dialog, null);
        
        TextView appVersion = (TextView) dialogView.findViewById(R.id.app_version);
        if (appVersion != null) {
            // The version is an empty string when the package lookup fails, so the line still
            // renders, only without a number.
            String version = getVersionName(context);
            // Html.fromHtml lets the format resource carry markup, which the view then renders as
            // styled text.
            appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, version)));
        }
        
        TextView appDeveloper = (TextView) dialogView.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            // The name is written as HTML so the fromHtml call below renders it in bold.
            String developer = "<b>User</b>";
            appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, developer)));
            // The row is made visible explicitly, so it shows even when the layout hides it by
            // default.
            appDeveloper.setVisibility(View.VISIBLE);
        }
        
        TextView buildVersion = (TextView) dialogView.findViewById(R.id.build_version);
        if (buildVersion != null) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.0/332"));
        }
        
        TextView copyright = (TextView) dialogView.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }
        
        View separator = dialogView.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }
        
        // The three branding views are set to GONE rather than INVISIBLE, so they take no space in
        // the layout.
        View builderAbout = dialogView.findViewById(R.id.about_andromo);
        if (builderAbout != null) {
            builderAbout.setVisibility(View.GONE);
        }
        
        View builderLogo = dialogView.findViewById(R.id.andromo_logo);
        if (builderLogo != null) {
            builderLogo.setVisibility(View.GONE);
        }
        
        View builderBanner = dialogView.findViewById(R.id.andromo_banner);
        if (builderBanner != null) {
            builderBanner.setVisibility(View.GONE);
        }
        
        TextView customText = (TextView) dialogView.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }
        
        AnalyticsSettings.isEnabled();
        
        View analyticsNotice = dialogView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }
        
        // The OK button has a null listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(themeContext)
                .setTitle(title)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * Reads versionName from this app's own package entry through PackageManager.
     * NameNotFoundException maps to an empty string instead of propagating.
     */
    private static String getVersionName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
