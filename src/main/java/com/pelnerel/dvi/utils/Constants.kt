/*
 * Gathers constants used across the app: notification channel names and descriptions, date and
 * time patterns, string keys for stored and passed values, storage path fragments and a custom
 * intent action.
 */
package com.pelnerel.dvi.utils

object Constants {
    const val VERBOSE_NOTIFICATION_CHANNEL_DESCRIPTION =
        "Notification channel for uploading assessments"

    const val UPDATE_NOTIFICATION_CHANNEL_DESCRIPTION =
        "Notification channel for updating app updates"

    const val VERBOSE_NOTIFICATION_CHANNEL_NAME = "UploadingChannel"
    const val UPDATE_NOTIFICATION_CHANNEL_NAME = "AutoUpdates"
    const val CHANNEL_ID = "1"
    const val AUTO_UPDATE_TIME = "updateTime"

    /**
     * TIME_FORMAT is 12-hour with an AM/PM marker, while DATE_TIME_FORMAT uses 24-hour HH and an
     * abbreviated month name, so the two show the hour of the same moment in different styles.
     */
    const val TIME_FORMAT: String = "hh:mm a"
    const val DATE_FORMAT: String = "dd/MM/yyyy"
    /**
     * Underscores replace the slashes of DATE_FORMAT because '/' would split a file name into
     * directories.
     */
    const val FILE_DATE_FORMAT = "dd_MM_yyyy"
    const val DATE_TIME_FORMAT: String = "dd/MMM/yyyy HH:mm:ss"
    const val SearchVehicleTag = "searchVehicle"
    const val UPDATE_VEHICLE = "updateVehicle"

    const val prefName = "dvi-prefs"
    const val divisionName = "divisionKey"
    const val allDivision = "allDivision"
    const val isSessionDone = "sessionDone"
    const val signatureEvent = -111
    const val IsMechanic = "isMechanic"
    const val PERMISSION_VIEW = "viewPermission"

    const val USER_LOGGED_IN = "USER_LOGGED_IN"
    const val USER_COMPANY = "USER_COMPANY"
    const val USER_PASS = "USER_PASS"
    const val USER_TOKEN = "user-token"
    const val USER_AWS_ACCESS = "user-aws-key"
    const val USER_AWS_SECRET = "user-aws-token"
    const val User_Id = "User_Id"
    const val User_Pid = "User_pid"
    const val User_Name = "User_Name"

    const val VEHICLE_ID = "vehicle_id"
    const val VEHICLE_NAME = "vehicle_name"
    const val VEHICLE_NUMBER = "vehicle_number"

    const val FORM_INDEX = "form_index"
    const val FORM_ID = "form_id"
    const val FORM_NAME = "form_name"
    const val FORM_VERSION = "form_version"

    const val APP_PATH = "trackitmanager"
    /**
     * Both path fragments end in '/' so a file name can be appended directly.
     */
    const val ZIP_PATH = "DVI/ZIP/"
    const val ATTACHMENTS_PATH = "DVI/Attachments/"

    const val prefNewAssessment = "New Assessment"
    const val dbName = "DVI_Database"

    const val appType = "DailyVehicleInspectionApp"

    const val REQUEST_SIGN = 1000

    const val ACTION_INSTALL_APP = "com.pelnerel.dvi.ACTION_INSTALL_APP"
}
