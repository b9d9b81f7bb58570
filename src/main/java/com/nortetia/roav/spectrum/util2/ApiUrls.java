/*
 * Holds endpoint URLs built once at class load by appending fixed paths to base URLs from
 * AppConfig.
 */
package com.nortetia.roav.spectrum.util2;

import com.nortetia.roav.spectrum.util.AppConfig;

public class ApiUrls {
    /**
     * The paths have no leading slash, so each base must end with one; feedbackUrl uses a separate
     * base.
     */
    public static final String appLogReportUrl = AppConfig.roavCamUrl + "v1/roav/appLog/app_log_report";
    public static final String feedbackUrl     = AppConfig.feedbackUrl + "v1/feedback/report";

    public static final String termsOfServiceUrl = AppConfig.roavCamUrl + "v1/roav/terms/terms_of_service_of_f4";
    public static final String privacyPolicyUrl  = AppConfig.roavCamUrl + "v1/roav/terms/privacy_policy_of_f4";
    public static final String upgradeUrl        = AppConfig.roavCamUrl + "v1/roav/upgrade/app/fetch-app-upgrade";

}
