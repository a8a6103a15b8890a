/*
 * Queues one analytics event for background upload. sendRestReport stamps a map the caller has
 * filled with device, app and time attributes, copies it into WorkManager input data and enqueues
 * a one-time NewRelicReporter job that runs only while a network is connected. The public string
 * constants are the attribute keys and the status and error values callers put into that map. The
 * returned work id lets callers follow the job through WorkManager.
 */
package sr.pago.sdk.insights;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.time.Instant;
import java.util.HashMap;
import java.util.UUID;

public final class NewRelicReport {


    /**
     * Written only by sendRestReport, which sets it after every other attribute, so it replaces
     * any value a caller stored under the same key.
     */
    private static final String TIMESTAMP = "timestamp";

    /**
     * Attribute keys callers use when filling the report map passed to sendRestReport.
     */
    public static final String TIP = "tip";
    public static final String READER_TYPE = "readerType";
    public static final String READER_FIRMWARE = "readerFirmware";
    public static final String READER_STATUS = "readerStatus";
    public static final String AMOUNT = "amount";
    public static final String STATUS = "status";
    public static final String LOCATION = "location";
    public static final String READER_USB_CONNECTED = "readerIsUsbConnected";
    public static final String READER_HARDWARE = "readerHardware";
    public static final String LOCATION_MODE = "locationMode";
    public static final String READER_BATTERY_PERCENTAGE = "readerBatteryPercentage";
    public static final String REFERENCE = "reference";
    public static final String READER_CHARGING = "readerIsCharging";
    public static final String PAYMENT_ERROR = "makePaymentFailError";

    /* Payment status */
    public static final String SUCCESS = "SUCCESS";
    public static final String NO_GOOGLE_PLAY_SERVICES = "NO_GOOGLE_PLAY_SERVICES";
    public static final String INVALID_AMOUNT = "INVALID_AMOUNT";
    public static final String INVALID_LOCATION_MODE = "INVALID_LOCATION_MODE";
    public static final String REFERENCE_REQUIRED = "REFERENCE_REQUIRED";
    public static final String READER_NOT_CONNECTED = "READER_NOT_CONNECTED";
    public static final String READER_NOT_LINKED = "READER_NOT_LINKED";
    public static final String TRANSACTION_INTERRUPTED = "TRANSACTION_INTERRUPTED";
    public static final String CARD_READ = "CARD_READ";
    public static final String CARD_REMOVED = "CARD_REMOVED";
    public static final String NO_CARD_DETECTED = "NO_CARD_DETECTED";
    public static final String READER_TIMEOUT = "READER_TIMEOUT";
    public static final String CARD_WITH_CHIP = "CARD_WITH_CHIP";
    public static final String CARD_REQUIRED_PIN = "CARD_REQUIRED_PIN";
    public static final String READER_BUSY = "READER_BUSY";
    public static final String UNKNOWN = "UNKNOWN";

    /* Payment errors */
    public static final String MSR_NOT_ALLOWED = "MSR_NOT_ALLOWED";
    public static final String READER_UNKNOWN = "READER_UNKNOWN";
    public static final String NO_INTERNET_CONNECTION = "NO_INTERNET_CONNECTION";
    public static final String TIMEOUT = "TIMEOUT";
    public static final String INVALID_CARD = "INVALID_CARD";
    public static final String AMOUNT_LESS_THAN_MINIMUM = "AMOUNT_LESS_THAN_MINIMUM";
    public static final String DEVICE_ERROR = "DEVICE_ERROR";
    public static final String CARD_NOT_SUPPORTED = "CARD_NOT_SUPPORTED";
    public static final String TERMINATED = "TERMINATED";
    public static final String CARD_DECLINED = "CARD_DECLINED";
    public static final String CARD_WITHOUT_CHIP = "CARD_WITHOUT_CHIP";
    public static final String CMD_NOT_AVAILABLE = "CMD_NOT_AVAILABLE";
    public static final String INPUT_INVALID = "INPUT_INVALID";
    public static final String DEVICE_BUSY = "DEVICE_BUSY";
    public static final String COMM_ERROR = "COMM_ERROR";
    public static final String CANCELED = "CANCELED";
    public static final String ICC_ONLINE_TIMEOUT = "ICC_ONLINE_TIMEOUT";
    public static final String INVALID_CMD = "INVALID_CMD";
    public static final String COMMUNICATION_ERROR = "COMMUNICATION_ERROR";
    public static final String ONLINE_PROCESS_TIMEOUT = "ONLINE_PROCESS_TIMEOUT";
    public static final String TRANSACTION_CANCELED = "TRANSACTION_CANCELED";

    /**
     * Changes the caller's map: the fixed attributes below are added in place and replace any
     * entries the caller stored under the same keys. An empty map counts as nothing to report, so
     * no work is enqueued and null is returned; otherwise the id of the enqueued request is
     * returned.
     */
    public static UUID sendRestReport(@NonNull Context context, @NonNull ActionName actionName, @NonNull HashMap<String, Object> report) {
        if(!report.isEmpty()) {
            // Adding off-bundle attributes
            report.put("eventType", "EventsAnalyticsSandbox");
            report.put("name", actionName.toString());
            report.put("osName", "Android");
            report.put("osVersion", Build.VERSION.SDK_INT);
            report.put("deviceModel", Build.MODEL);
            report.put("deviceManufacturer", Build.MANUFACTURER);
            report.put("appName", context.getPackageName());
            report.put("appBuild", 1);
            report.put("appVersion", "1.0");
            long unixTime;
            // Instant needs API 26, so older devices derive seconds from the millisecond clock.
            // Both branches give whole seconds since the epoch; for example, 12,345 ms becomes 12
            // by integer division.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                unixTime = System.currentTimeMillis() / 1000L;
            } else {
                unixTime = Instant.now().getEpochSecond();
            }
            // Every value is in the map before it is copied into Data, and those values must be
            // types Data accepts, such as strings, numbers and booleans. The request is then
            // limited to a connected network, so the upload waits until one is available.
            report.put(TIMESTAMP, unixTime);


            // Building data
            Data data = new Data.Builder()
                    .putAll(report)
                    .build();

            // Constraints
            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // Creating work request
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NewRelicReporter.class)
                    .setConstraints(constraints)
                    .setInputData(data)
                    .build();

            // Enqueue work request
            WorkManager.getInstance().enqueue(request);
            // The worker reads the map back with getInputData, and this id lets a caller look up
            // the job's state through WorkManager.
            return request.getId();
        }

        // Reached only for an empty report.
        return null;
    }

    /**
     * Each constant's name becomes the report's name attribute through toString; for example,
     * Payment is sent as "Payment".
     */
    public enum ActionName {
        Payment,
    }
}
